/*
 * Handles the positive button of the battery optimization prompt. On API 23 and later it asks the
 * system to exempt the app from battery optimization, logs the choice and updates the prompt
 * counters in the "forex_alarm_data" preferences. If anything in that path throws, it opens the
 * general optimization settings list instead and does the same bookkeeping. On older API levels
 * the click does nothing.
 */
package app.alert.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.Setting;

public final class BatteryOptimizationListener implements DialogInterface.OnClickListener {
    public final BatteryOptimizationDialog fragment;

    public BatteryOptimizationListener(BatteryOptimizationDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The PowerManager check and both settings actions exist only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent();
                String packageName = MainActivity.instance.getPackageName();
                // The request screen opens only when the app is not yet exempt. An already exempt
                // app is still logged and counted below.
                if (!((PowerManager) MainActivity.instance.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(packageName)) {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The request action needs the app given as a package: URI built from this
                    // app's package name.
                    intent.setData(Uri.parse(new StringBuilder().append("package:").append(packageName).toString()));
                    this.fragment.startActivity(intent);
                }
                MainActivity.instance.analytics.setUserProperty("user_enter_op_battery", "op_pin_on");
                Bundle bundle = new Bundle();
                MainActivity.instance.analytics.logEvent("enter_op_battery", bundle);
                SharedPreferences sharedpreferences = MainActivity.instance.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                // Same counter update as BatteryOptimizationCancelListener: the count goes up, the
                // toast count returns to 0, the flag is set, and all three are saved with a
                // synchronous commit.
                Setting.showOpPinCount++;
                Setting.showOpPinToastCount = 0;
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("showOpPin", true);
                editor.putInt("showOpPinCount", Setting.showOpPinCount);
                editor.putInt("showOpPinToastCount", Setting.showOpPinToastCount);
                editor.commit();
            } catch (Exception ignored) {
                // Fallback for when the request path fails, for example when no activity handles
                // the request intent. The general list lets the user exempt the app by hand.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    this.fragment.startActivity(intent);
                    MainActivity.instance.analytics.setUserProperty("user_enter_op_battery", "op_pin_on");
                    Bundle bundle = new Bundle();
                    MainActivity.instance.analytics.logEvent("enter_op_battery", bundle);
                    SharedPreferences sharedpreferences = MainActivity.instance.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                    Setting.showOpPinCount++;
                    Setting.showOpPinToastCount = 0;
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean("showOpPin", true);
                    editor.putInt("showOpPinCount", Setting.showOpPinCount);
                    editor.putInt("showOpPinToastCount", Setting.showOpPinToastCount);
                    editor.commit();
                } catch (Exception ignored2) {
                }
            }
        }
    }
}
