/*
 * Handles OK on the server message dialog. It first marks the message from
 * MainActivity.cachedSymbols[0] as seen and logs it, then acts on the mode in cachedSymbols[1].
 * Mode 1 marks the app as rated and opens its store page, and mode 2 asks MainActivity to refresh.
 * Each action is also gated on Setting.cheatCounter.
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

public final class MessageOkListener implements DialogInterface.OnClickListener {
    public final MessageDialog fragment;

    public MessageOkListener(MessageDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        try {
            SharedPreferences.Editor edit = this.fragment.getActivity().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
            // Same bookkeeping as MessageCancelListener: the id is saved, ",id" is appended to
            // messList, updateMess is set, and all of it is committed synchronously.
            Setting.messId = Integer.parseInt(MainActivity.cachedSymbols[0]);
            Setting.messList += "," + Setting.messId;
            edit.putInt("messID", Setting.messId);
            edit.putString("messLIST", Setting.messList);
            Setting.updateMess = true;
            edit.putBoolean("updateMess", true);
            edit.commit();
        } catch (Exception ignored) {
        }
        try {
            MainActivity.instance.analytics.setUserProperty("mess_id", Setting.messId + "");
            Bundle parameters = new Bundle();
            parameters.putString("mess_id", Setting.messId + "");
            MainActivity.instance.analytics.logEvent("new_mess", parameters);
        } catch (Exception ignored) {
        }
        // Mode 1 runs unless cheatCounter is 1. Example: cheatCounter 0 opens the store page,
        // while 1 only marks the message as seen.
        if (Integer.parseInt(MainActivity.cachedSymbols[1]) == 1) {
            int cheatCounter = Setting.cheatCounter;
            if (cheatCounter != 1) {
                try {
                    Bundle parameters = new Bundle();
                    MainActivity.instance.analytics.logEvent("dialog_enter_rate_reward", parameters);
                } catch (Exception ignored) {
                }
                // The rated and update flags are saved before leaving the app, so they persist
                // even if no store app is found.
                Setting.ratedApp = true;
                SharedPreferences.Editor edit2 = this.fragment.getActivity().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                edit2.putBoolean("ratedapp", true);
                Setting.updateMess = true;
                edit2.putBoolean("updateMess", true);
                edit2.commit();
                androidx.fragment.app.FragmentActivity activity = this.fragment.getActivity();
                // Builds a market: URI for this package. When no app handles it, a toast is shown
                // instead of crashing.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, " unable to find google play app", Toast.LENGTH_LONG).show();
                }
            }
        }
        if (Integer.parseInt(MainActivity.cachedSymbols[1]) == 2) {
            int cheatCounter = Setting.cheatCounter;
            // Mode 2 runs only when cheatCounter is neither 1 nor 2.
            if (cheatCounter != 1 && cheatCounter != 2) {
                MainActivity.instance.refreshOther();
            }
        }
    }
}
