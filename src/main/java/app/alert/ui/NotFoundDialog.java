/*
 * Shows the not_found message under the auto-start title with a single OK button. That button's
 * listener does nothing, so pressing it only closes the dialog.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.tornenor.forexalarm.R;

public class NotFoundDialog extends androidx.fragment.app.DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.not_found)
                .setTitle(R.string.auto_title)
                .setPositiveButton(R.string.ok, new NotFoundOkListener());
        return builder.create();
    }
}
