/*
 * Dialog button handler with no action, so pressing the button only closes the dialog.
 */
package app.alert.ui;

import android.content.DialogInterface;

public final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {  }
}
