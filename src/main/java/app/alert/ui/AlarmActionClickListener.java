/*
 * Cancel handler for the delete dialog: pending action 1 hides the list's progress overlay, action
 * 3 restores the main content, and any other action does nothing.
 */
package app.alert.ui;

import android.content.DialogInterface;

import com.tornenor.forexalarm.MainActivity;

public final class AlarmActionClickListener implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		if (DeleteAlertDialog.pendingAction == 1) {
			AlarmListFragment.instance.hideProgress();
		} else if (DeleteAlertDialog.pendingAction == 3) {
			MainActivity.instance.showMainContent();
		}
	}
}
