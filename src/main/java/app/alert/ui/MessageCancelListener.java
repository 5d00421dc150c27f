/*
 * Handles Cancel on the server message dialog. It marks the shown message as seen and logs it,
 * like MessageOkListener but without any follow-up action.
 */
package app.alert.ui;

import android.content.DialogInterface;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.Setting;

public final class MessageCancelListener implements DialogInterface.OnClickListener {
    public final MessageDialog fragment;

    public MessageCancelListener(MessageDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            SharedPreferences.Editor editor = this.fragment.getActivity().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
            // The message id comes from MainActivity.cachedSymbols[0] and is appended to the
            // comma-separated seen list. Example: messList "" and id 7 give ",7". A non-numeric id
            // throws and skips the save.
            Setting.messId = Integer.parseInt(MainActivity.cachedSymbols[0]);
            Setting.messList += "," + Setting.messId;
            editor.putInt("messID", Setting.messId);
            editor.putString("messLIST", Setting.messList);
            Setting.updateMess = true;
            editor.putBoolean("updateMess", true);
            editor.commit();
        } catch (Exception ignored) {
        }
        try {
            // Runs in its own try, so an analytics failure cannot undo the saved state, and a
            // failed save still logs the last known messId.
            MainActivity.instance.analytics.setUserProperty("mess_id", Setting.messId + "");
            Bundle parameters = new Bundle();
            parameters.putString("mess_id", Setting.messId + "");
            MainActivity.instance.analytics.logEvent("new_mess", parameters);
        } catch (Exception ignored) {
        }
    }
}
