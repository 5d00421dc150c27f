/*
 * On OK, records Setting.fullReward as the end_trial user property and logs a start_trial event
 * carrying it as end_time. Analytics errors are swallowed, so the click always completes.
 */
package app.alert.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.Setting;

public final class TrialStartClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            MainActivity.instance.analytics.setUserProperty("end_trial", Setting.fullReward + "");
            Bundle params = new Bundle();
            params.putLong("end_time", Setting.fullReward);
            MainActivity.instance.analytics.logEvent("start_trial", params);
        } catch (Exception ex) {
        }
    }
}
