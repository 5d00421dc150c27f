/*
 * Shows a plain dialog with the server_sync message under the auto_title title. Its single OK
 * button is handled by a NoOpClickListener, and this class sets no reaction to cancelling.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.R;

public class ServerSyncDialog extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.server_sync)
                .setTitle(R.string.auto_title)
                .setPositiveButton(R.string.ok, new NoOpClickListener());
        return builder.create();
    }
}
