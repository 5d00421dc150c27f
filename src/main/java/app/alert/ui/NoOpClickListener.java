/*
 * Empty button handler; AlertDialog still dismisses the dialog after the click.
 */
package app.alert.ui;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
