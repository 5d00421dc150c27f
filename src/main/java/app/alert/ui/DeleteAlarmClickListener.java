/*
 * Confirm handler for DeleteAlertDialog that acts on the static pendingAction. Action 0 removes a
 * local alarm by index. Action 1 sends the stored alert through
 * AlarmListFragment.sendAlarmRequest. Action 3 hides MainActivity's loading view and resends a
 * copy of the alert as type 3 through AddAlarmActivity.
 */
package app.alert.ui;

import android.content.DialogInterface;

import com.tornenor.forexalarm.AddAlarmActivity;
import com.tornenor.forexalarm.MainActivity;

import org.json.JSONObject;

public final class DeleteAlarmClickListener implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		// Action 0 with a negative index falls into the else branch and does nothing.
		if (DeleteAlertDialog.pendingAction == 0 && DeleteAlertDialog.pendingIndex >= 0) {
			try {
				MainActivity.instance.removeAlarm(DeleteAlertDialog.pendingIndex);
			} catch (Exception e) {}
		} else {
			try {
				if (DeleteAlertDialog.pendingAction == 1) {
					AlarmListFragment.instance.sendAlarmRequest(
							DeleteAlertDialog.pendingAlert.getInt("type"),
							DeleteAlertDialog.pendingAlert.getJSONObject("alert"),
							null,
							DeleteAlertDialog.pendingAlert.getLong("id"),
							DeleteAlertDialog.pendingAlert.getString("symbol"),
							DeleteAlertDialog.pendingAlert.getInt("pos"));
				} else if (DeleteAlertDialog.pendingAction == 3) {
					MainActivity.instance.hideLoading();
					AddAlarmActivity.sendAlarmRequest(
							new JSONObject(DeleteAlertDialog.pendingAlert.toString()),
							3,
							0,
							false);
				}
			} catch (Exception e) {}
		}
	}
}
