/*
 * Handles the "later" button of the battery optimization prompt. It logs the refusal to analytics
 * and updates the prompt counters in memory and in the "forex_alarm_data" preferences.
 */
package app.alert.ui;

import android.content.DialogInterface;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.Setting;

public final class BatteryOptimizationCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            MainActivity.instance.analytics.setUserProperty("user_enter_op_battery", "op_pin_off");
            Bundle bundle = new Bundle();
            MainActivity.instance.analytics.logEvent("cancel_enter_op_battery", bundle);
            SharedPreferences sharedpreferences = MainActivity.instance.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
            // Counts one more answer to the prompt and resets the toast count to 0.
            // BatteryOptimizationListener writes the same three keys.
            Setting.showOpPinCount++;
            Setting.showOpPinToastCount = 0;
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("showOpPin", true);
            editor.putInt("showOpPinCount", Setting.showOpPinCount);
            editor.putInt("showOpPinToastCount", Setting.showOpPinToastCount);
            // commit writes synchronously. Any exception earlier in the block skips the rest,
            // including this save.
            editor.commit();
        } catch (Exception ignored) {
        }
    }
}
