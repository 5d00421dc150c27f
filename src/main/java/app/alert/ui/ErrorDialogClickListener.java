package app.alert.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    public final ErrorDialog dialog;

    public ErrorDialogClickListener(ErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Code 1 is the "allow Notifications" notice: OK opens this app's notification settings.
        // Other codes (server messages) only close the dialog.
        if (ErrorDialog.code == 1) {
            ErrorDialog.code = 0;
            try {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, dialog.getActivity().getPackageName());
                dialog.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }
}
