/*
 * Shows the first ban notice, using the cheat_content string. Its OK button runs CheatOkClick,
 * which stores a comeback time and then opens CheatBannedDialog.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.R;

public class CheatBannedFragment extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.cheat_content)).setTitle("Hack/cheat banned !").setPositiveButton(R.string.ok, new CheatOkClick(this));
        return builder.create();
    }
}
