/*
 * Plain Dialog with the given theme, used by AlarmListFragment.onCreateDialog.
 */
package app.alert.ui;

import android.app.Dialog;
import android.content.Context;

public final class StyledDialog extends Dialog {

	public StyledDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
