package app.alert.ui;

import android.app.Dialog;
import android.content.Context;

public final class OverlayDialog extends Dialog {
    public final ConditionFragment owner;

    public OverlayDialog(ConditionFragment owner, Context context, int theme) {
        super(context, theme);
        this.owner = owner;
    }

    @Override
    public final void onBackPressed() {
        // Back first hides a visible web view (0 is View.VISIBLE, 4 is View.INVISIBLE). Only a
        // later press dismisses.
        if (this.owner.webView.getVisibility() == 0) {
            this.owner.webView.setVisibility(4);
        } else {
            super.onBackPressed();
        }
    }
}
