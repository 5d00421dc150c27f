/*
 * Builds the prompt that asks the user to let the app keep running. The text starts as the generic
 * auto-start message. On devices whose manufacturer string contains the checked name, the title
 * changes and the body is chosen by probing which of three battery settings screens the package
 * manager can resolve. OK opens the settings through AutoStartOkListener, and Cancel records the
 * refusal through AutoStartCancelListener.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;

import html.HtmlUtil;

public class AutoStartDialog extends androidx.fragment.app.DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String body = MainActivity.instance.getString(R.string.auto_start);
        String _title = MainActivity.instance.getString(R.string.auto_title);

        // Samsung devices: pick the message matching the battery settings screen that exists
        if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            try {
                // The title is swapped before any probing, so it stays swapped even when a probe
                // throws and the catch picks the body.
                _title = MainActivity.instance.getString(R.string.ss_sleep_title);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(
                        "com.samsung.android.lool",
                        "com.samsung.android.sm.battery.ui.setting.AppRestrictionActivity"));

                // resolveActivity returns null when no activity matches the explicit component, so
                // a non-null result means that screen exists. The screens are tried in a fixed
                // order and the first match wins.
                if (MainActivity.instance.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    body = MainActivity.instance.getString(R.string.ss_sleep_body_11);
                } else {
                    intent = new Intent();
                    intent.setComponent(new ComponentName(
                            "com.samsung.android.lool",
                            "com.samsung.android.sm.battery.ui.setting.UnmonitoredAppsActivity"));

                    if (MainActivity.instance.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        body = MainActivity.instance.getString(R.string.ss_sleep_body_10);
                    } else {
                        intent = new Intent();
                        intent.setComponent(new ComponentName(
                                "com.samsung.android.lool",
                                "com.samsung.android.sm.ui.battery.BatteryActivity"));

                        if (MainActivity.instance.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            body = MainActivity.instance.getString(R.string.ss_sleep_body_8);
                        } else {
                            // Reached only when none of the three screens resolved.
                            body = MainActivity.instance.getString(R.string.ss_sleep_body_9);
                        }
                    }
                }
            } catch (Exception ignored) {
                // Any probe failure falls back to the same body used for the third screen.
                body = MainActivity.instance.getString(R.string.ss_sleep_body_8);
            }
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The body is parsed as HTML, so markup in the string resources is rendered.
        builder.setMessage(HtmlUtil.fromHtml(body))
                .setTitle(_title)
                .setPositiveButton(R.string.ok, new AutoStartOkListener(this))
                .setNegativeButton(R.string.cancel, new AutoStartCancelListener());
        return builder.create();
    }
}
