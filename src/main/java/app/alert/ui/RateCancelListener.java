/*
 * Handles the rating dialog's cancel button. It logs an analytics event, then marks the app as
 * rated both in Setting and in the "forex_alarm_data" preferences, so the flag lasts across
 * restarts.
 */
package app.alert.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.Setting;

public final class RateCancelListener implements DialogInterface.OnClickListener {
    public final RateDialogFragment fragment;

    public RateCancelListener(RateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Bundle itemName = new Bundle();
            // A failure while logging the event is ignored, so the rated flag is still saved.
            MainActivity.instance.analytics.logEvent("dialog_cancel_rate", itemName);
        } catch (Exception ignored) {}
        Setting.ratedApp = true;
        SharedPreferences sp = fragment.getActivity().getSharedPreferences("forex_alarm_data", /*mode = */Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ratedapp", true);
        // commit writes synchronously, so the flag is on disk before the handler returns.
        editor.commit();
    }

}
