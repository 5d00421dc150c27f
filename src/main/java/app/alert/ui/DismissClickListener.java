/*
 * Button listener with an empty body; AlertDialog buttons close their dialog on their own after a
 * click.
 */
package app.alert.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
