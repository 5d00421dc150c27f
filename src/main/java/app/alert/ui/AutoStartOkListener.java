/*
 * Handles OK on the auto-start prompt: it opens the auto-start settings, then records the opt-in
 * as an analytics user property.
 */
package app.alert.ui;

import android.content.DialogInterface;

import com.tornenor.forexalarm.MainActivity;

public final class AutoStartOkListener implements DialogInterface.OnClickListener {
    public final AutoStartDialog fragment;

    public AutoStartOkListener(AutoStartDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Uses the fragment's context and the activity's shared fragment manager. It runs before
        // logging, so an analytics failure cannot stop it.
        MainActivity.openAutoStartSettings(this.fragment.getContext(), MainActivity.supportFragmentManager);
        try {
            MainActivity.instance.analytics.setUserProperty("user_set_auto_start", "auto_on");
        } catch (Exception ignored) {
        }
    }
}
