/*
 * Hides MailAlertFragment's progress overlay as soon as the overlay's fade animation ends.
 */
package app.alert.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final MailAlertFragment fragment;

    public AnimationEndListener(MailAlertFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onAnimationEnd(Animator animation) {
        fragment.progressOverlay.setVisibility(View.GONE);
    }

}
