/*
 * Triggers AlarmListFragment.showNextTutorialTip once its dialog is shown, so the first tip
 * targets rows of a visible list.
 */
package app.alert.ui;

import android.content.DialogInterface;

public final class TutorialShowListener implements DialogInterface.OnShowListener {

	public final AlarmListFragment fragment;

	public TutorialShowListener(AlarmListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		this.fragment.showNextTutorialTip();
	}
}
