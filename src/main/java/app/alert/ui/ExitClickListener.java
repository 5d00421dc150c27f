package app.alert.ui;

import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final OutdatedVersionDialog dialog;

    public ExitClickListener(OutdatedVersionDialog OutdatedVersionDialog) {
        dialog = OutdatedVersionDialog;
    }

    @Override
    public final void onClick(DialogInterface DialogInterface, int dialogInterfaceI) {
        // The cancel button ends the whole task, not just the dialog.
        dialog.getActivity().finishAndRemoveTask();
    }
}
