/*
 * Handles the rate-now button. It logs an analytics event, saves the rated flag and an
 * updateFcmToken flag in Setting and in the "forex_alarm_data" preferences, then opens the app's
 * store page through a market: URI built from the package name.
 */
package app.alert.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.Setting;

public final class RateNowListener implements DialogInterface.OnClickListener {
    public final RateDialogFragment fragment;

    public RateNowListener(RateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Bundle itemName = new Bundle();
            MainActivity.instance.analytics.logEvent("dialog_enter_rate", itemName);
        } catch (Exception ignored) {}
        Setting.ratedApp = true;
        SharedPreferences sp = fragment.getActivity().getSharedPreferences("forex_alarm_data", /*mode = */Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ratedapp", true);
        // Set in memory and staged in preferences together with the rated flag, so the single
        // commit below writes both.
        Setting.updateFcmToken = true;
        editor.putBoolean("updateFcmToken", true);
        editor.commit();
        Context context = fragment.getActivity();
        // Opening the market: URI needs an app that handles it. Without one, startActivity throws
        // ActivityNotFoundException and a toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "" + " unable to find google play app", Toast.LENGTH_LONG).show();
        }
    }

}
