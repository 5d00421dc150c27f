/*
 * Handles the OK button of ExactAlarmDialogFragment by opening the system screen where the user
 * can allow this app to schedule exact alarms.
 */
package app.alert.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.tornenor.forexalarm.MainActivity;

public final class ExactAlarmPermissionListener implements DialogInterface.OnClickListener {
    public final ExactAlarmDialogFragment fragment;

    public ExactAlarmPermissionListener(ExactAlarmDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * That settings action exists only from API level S. Any exception while starting it is
     * caught, and then nothing opens.
     */
    @TargetApi(Build.VERSION_CODES.S)
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent myIntent = new Intent();
            String packageName = MainActivity.instance.getPackageName();
            myIntent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            // The "package:" URI points the screen at this app's own entry.
            myIntent.setData(Uri.parse("package:" + packageName));
            fragment.startActivity(myIntent);
        } catch (Exception e) { }

    }

}
