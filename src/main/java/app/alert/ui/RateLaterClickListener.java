/*
 * Handles "rate later" by logging the choice and storing the current wall-clock time in
 * milliseconds as lastRate, both in memory and under "lastrate" in preferences.
 */
package app.alert.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.Setting;

public final class RateLaterClickListener implements DialogInterface.OnClickListener {

	public final RateDialogFragment fragment;

	public void onClick(DialogInterface dialog, int which) {
		try {
			Bundle bundle = new Bundle();

			// Logging failures are ignored, so the timestamp below is still saved.
			MainActivity.instance.analytics.logEvent("dialog_late_rate", bundle);
		} catch (Exception e) {}

		Setting.lastRate = System.currentTimeMillis();
		SharedPreferences sharedPref = this.fragment.getActivity().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putLong("lastrate", Setting.lastRate);
		// commit is synchronous, so the value is on disk when onClick returns.
		editor.commit();


	}

	public RateLaterClickListener(RateDialogFragment fragment) {
		this.fragment = fragment;
	}
}
