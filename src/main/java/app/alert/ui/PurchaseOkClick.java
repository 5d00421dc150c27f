/*
 * Positive-button handler that calls MainActivity.instance.refreshOther(); it ignores both the
 * dialog and the button index.
 */
package app.alert.ui;

import android.content.DialogInterface;

import com.tornenor.forexalarm.MainActivity;

public final class PurchaseOkClick implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.instance.refreshOther();
    }
}
