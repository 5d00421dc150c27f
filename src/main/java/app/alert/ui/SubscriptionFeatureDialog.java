package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;

public class SubscriptionFeatureDialog extends DialogFragment {

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String msg = getString(R.string.feature_for_subscriptions);

		// The tag must appear in lockSymbol and be longer than one character to get the symbol-specific
		// text. Unlike SubscriptionInfoDialog, the text is not parsed as HTML.
		if (Setting.lockSymbol.indexOf(getTag()) >= 0 && getTag().length() > 1) {
			msg = getString(R.string.symbol_for_subscriptions).replace("%", getTag());
		}

		builder.setMessage(msg)
				.setTitle(R.string.header_subscriptions)
				.setPositiveButton(R.string.header_subscriptions,
						new ExitConfirmClickListener(this));
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
