/*
 * OK handler of CheatBannedFragment. When Setting.fakeComeback is positive, it saves the ban end
 * time both to Setting.cheatCombackTime and to the forex_alarm_data preferences, then shows
 * CheatBannedDialog. If fakeComeback is zero or negative, the tap does nothing.
 */
package app.alert.ui;

import android.content.DialogInterface;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.Setting;

public final class CheatOkClick implements DialogInterface.OnClickListener {
    public final CheatBannedFragment fragment;

    public CheatOkClick(CheatBannedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (Setting.fakeComeback > 0) {
            try {
                SharedPreferences.Editor edit = this.fragment.getActivity().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                long serverTime = Setting.getBackupServerTime(this.fragment.getActivity());
                // the ban ends fakeComeback minutes after the current server time
                Setting.cheatCombackTime = (Setting.fakeComeback * 60000L) + serverTime;
                // commit() writes synchronously, so the time is stored before the dialog appears.
                // For example, fakeComeback 30 stores serverTime plus 1,800,000 ms.
                edit.putLong("cheatCombackTime", Setting.cheatCombackTime);
                edit.commit();
            } catch (Exception ignored) {
            }
            DialogFragment newFragment = new CheatBannedDialog();
            // Not cancelable, so back presses and taps outside do not dismiss it.
            newFragment.setCancelable(false);
            newFragment.show(this.fragment.getActivity().getSupportFragmentManager(), "Cheat comeback");
        }
    }
}
