/*
 * Builds the second ban notice, which CheatOkClick opens after it stores the ban end time. The
 * message reads the static Setting.fakeComeback, so a value of 30 gives "Please comeback after 30
 * minutes".
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;

public class CheatBannedDialog extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(new StringBuilder().append("Please comeback after ").append(Setting.fakeComeback).append(" minutes").toString()).setTitle("Hack/cheat banned !").setPositiveButton(R.string.ok, new CheatBannedListener(this));
        return builder.create();
    }
}
