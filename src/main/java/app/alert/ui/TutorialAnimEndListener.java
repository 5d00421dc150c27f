/*
 * Runs when the tutorial animation ends. It restores the main screen's action bar and bottom
 * navigation, hides the banner, may show the next tip, and moves the tutorial from step 0 to step
 * 1 in preferences.
 */
package app.alert.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.Setting;

public final class TutorialAnimEndListener extends AnimatorListenerAdapter {
    public final MainActivity activity;

    public TutorialAnimEndListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.activity.getSupportActionBar().show();
        this.activity.bottomNav.setVisibility(View.VISIBLE);
        this.activity.bottomNav.setEnabled(true);
        this.activity.bannerView.setVisibility(View.GONE);
        // The next tip appears only once the activity has loaded and a user id above 0 exists.
        if (this.activity.hasLoaded && Setting.newUserId > 0) {
            this.activity.showNextTip();
        }
        // Only step 0 is advanced, so a later step is never reset to 1.
        if (Setting.tutoStep == 0) {
            Setting.tutoStep = 1;
            SharedPreferences.Editor edit = this.activity.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
            edit.putInt("tutoStep", Setting.tutoStep);
            edit.commit();
        }
    }
}
