/*
 * Dialog for the indicator detail panel. A back press first hides the owner's help web view if it
 * is showing, and only otherwise closes the dialog normally.
 */
package app.alert.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public final class PanelDialog extends Dialog {

    public final IndiAlertDetailFragment owner;

    public PanelDialog(IndiAlertDetailFragment owner, Context context, int theme) {
        super(context, theme);
        this.owner = owner;
    }

    @Override
    public final void onBackPressed() {
        if (this.owner.helpWebView.getVisibility() == View.VISIBLE) {
            // INVISIBLE keeps the view's layout space. A second back press then dismisses the
            // dialog.
            this.owner.helpWebView.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
