/*
 * Handles the auto-start prompt's cancel button by recording the refusal as an analytics user
 * property.
 */
package app.alert.ui;

import android.content.DialogInterface;

import com.tornenor.forexalarm.MainActivity;

public final class AutoStartCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any failure while logging is swallowed, so the click never crashes.
        try {
            MainActivity.instance.analytics.setUserProperty("user_set_auto_start", "auto_off");
        } catch (Exception ignored) {
        }
    }
}
