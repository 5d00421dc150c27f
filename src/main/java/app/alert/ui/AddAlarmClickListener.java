/*
 * Forwards add-button taps to MainActivity.handleAddAction with AlarmListFragment's current
 * symbol.
 */
package app.alert.ui;

import android.view.View;

import com.tornenor.forexalarm.MainActivity;

public final class AddAlarmClickListener implements View.OnClickListener {

	public void onClick(View view) {
		MainActivity.instance.handleAddAction(AlarmListFragment.symbol);
	}
}
