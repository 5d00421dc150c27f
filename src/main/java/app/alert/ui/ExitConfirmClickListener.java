/*
 * Positive button of SubscriptionFeatureDialog: it sets Setting.pendingFlag first, so the flag is
 * already set when back navigation on the host activity runs.
 */
package app.alert.ui;

import android.content.DialogInterface;

import com.tornenor.forexalarm.Setting;

public final class ExitConfirmClickListener implements DialogInterface.OnClickListener {

	public final SubscriptionFeatureDialog fragment;

	public void onClick(DialogInterface dialog, int which) {
		Setting.pendingFlag = true;
		this.fragment.getActivity().onBackPressed();
	}

	public ExitConfirmClickListener(SubscriptionFeatureDialog fragment) {
		this.fragment = fragment;
	}
}
