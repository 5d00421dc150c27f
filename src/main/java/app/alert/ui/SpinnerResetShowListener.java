/*
 * When ConditionFragment's dialog is shown, starts its tutorial only if both the type and item
 * spinners are at position 0; any exception, such as a spinner not yet set, is ignored.
 */
package app.alert.ui;

import android.content.DialogInterface;

public final class SpinnerResetShowListener implements DialogInterface.OnShowListener {

	public final ConditionFragment fragment;

	@Override
	public void onShow(DialogInterface dialog) {
		try {
			if (this.fragment.typeSpinner.getSelectedItemPosition() == 0 && this.fragment.itemSpinner.getSelectedItemPosition() == 0) {
				this.fragment.showTutorial();
			}
		} catch (Exception e) {}
	}

	public SpinnerResetShowListener(ConditionFragment fragment) {
		this.fragment = fragment;
	}
}
