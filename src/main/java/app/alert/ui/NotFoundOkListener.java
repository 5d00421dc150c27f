/*
 * Empty OK handler for NotFoundDialog; the click only triggers the dialog's default dismissal.
 */
package app.alert.ui;

import android.content.DialogInterface;

public final class NotFoundOkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
