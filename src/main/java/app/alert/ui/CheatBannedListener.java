package app.alert.ui;

import android.content.DialogInterface;

public final class CheatBannedListener implements DialogInterface.OnClickListener {
    public final CheatBannedDialog dialog;

    public CheatBannedListener(CheatBannedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The ban is still running: OK ends and removes the task until the user comes back.
        dialog.getActivity().finishAndRemoveTask();
    }
}
