/*
 * Yes/no confirmation for deleting an alarm; the positive button runs DeleteAlarmClickListener and
 * the negative button runs AlarmActionClickListener, and both read the static fields below.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.R;

import org.json.JSONObject;

public class DeleteAlertDialog extends DialogFragment {
	/**
	 * Static, so the values outlive the dialog; every caller must overwrite them before showing
	 * it.
	 */
	public static int pendingIndex = -1;
	public static JSONObject pendingAlert = null;
	public static int pendingAction;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Are you sure ?")
				.setTitle("Delete Alarm")
				.setPositiveButton(R.string.ok, new DeleteAlarmClickListener())
				.setNegativeButton(R.string.cancel, new AlarmActionClickListener());
		return builder.create();
	}
}
