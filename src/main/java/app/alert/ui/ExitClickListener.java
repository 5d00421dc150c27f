/*
 * Cancel-button listener for OutdatedVersionDialog that finishes the dialog's host activity and
 * removes its task, the same outcome as cancelling that dialog.
 */
package app.alert.ui;

import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final OutdatedVersionDialog dialog;

    public ExitClickListener(OutdatedVersionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.getActivity().finishAndRemoveTask();
    }
}
