/*
 * Advances the detail fragment's tutorial once its dialog is actually on screen, so the step
 * appears over a visible dialog.
 */
package app.alert.ui;

import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final IndiAlertDetailFragment owner;

    public DialogShowListener(IndiAlertDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.owner.showTutorialStep();
    }
}
