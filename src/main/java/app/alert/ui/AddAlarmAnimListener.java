/*
 * Restores the add-alarm screen once its loading animation finishes, by removing the progress
 * overlay and showing the action bar again.
 */
package app.alert.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.tornenor.forexalarm.AddAlarmActivity;

public final class AddAlarmAnimListener extends AnimatorListenerAdapter {
    public final AddAlarmActivity activity;

    public AddAlarmAnimListener(AddAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // GONE, not INVISIBLE, so the overlay no longer takes up layout space.
        this.activity.progressOverlay.setVisibility(View.GONE);
        this.activity.getSupportActionBar().show();
    }
}
