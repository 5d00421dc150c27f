/*
 * OK-button listener for CheatLockDialog that finishes the host activity and removes its task,
 * matching what cancelling that dialog does.
 */
package app.alert.ui;

import android.content.DialogInterface;

public final class FinishAppClickListener implements DialogInterface.OnClickListener {
    public final CheatLockDialog dialog;
    public FinishAppClickListener(CheatLockDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.getActivity().finishAndRemoveTask();
    }
}
