package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;

// app.alert.ui.SubscriptionFeatureDialog
public class SubscriptionFeatureDialog extends DialogFragment {

	@Override
	public final Dialog h0() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m());
		String msg = B(R.string.feature_for_subscriptions);

		// H must appear in lockSymbol and be longer than one character to get the symbol-specific
		// text. Unlike SubscriptionInfoDialog, the text is not parsed as HTML.
		if (Setting.lockSymbol.indexOf(H) >= 0 && H.length() > 1) {
			msg = B(R.string.symbol_for_subscriptions).replace("%", H);
		}

		builder.setMessage(msg)
				.setTitle(R.string.header_subscriptions)
				.setPositiveButton(R.string.header_subscriptions,
						new ExitConfirmClickListener(this));
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
