/*
 * Builds a one-button dialog that explains why exact alarm access is needed. Its OK button goes to
 * ExactAlarmPermissionListener, which opens the system page where the user can grant that access.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ExactAlarmDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("\"Local Price Alert\" feature required \"Exact Alarm\" permission to work exactly." +
                        "Please grant this permission.").setTitle("Required Permission!")
                .setPositiveButton("OK", new ExactAlarmPermissionListener(this));

        return builder.create();
    }

}
