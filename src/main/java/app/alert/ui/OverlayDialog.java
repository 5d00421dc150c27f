/*
 * Dialog used with a ConditionFragment, passed in as owner, so that the back key can reach the
 * fragment's webView. The theme argument goes straight to the Dialog constructor.
 */
package app.alert.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public final class OverlayDialog extends Dialog {
    public final ConditionFragment owner;

    public OverlayDialog(ConditionFragment owner, Context context, int theme) {
        super(context, theme);
        this.owner = owner;
    }

    @Override
    public final void onBackPressed() {
        // Back first hides a visible web view. Only a later press dismisses.
        if (this.owner.webView.getVisibility() == View.VISIBLE) {
            this.owner.webView.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
