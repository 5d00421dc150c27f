/*
 * Picks the subscription prompt text from Setting's free-tier and purchase fields and shows it,
 * parsed as HTML, with a purchase button handled by PurchaseOkClick.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;

import html.HtmlUtil;

public class SubscriptionInfoDialog extends DialogFragment {

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The free-alarm-limit text is the default kept when a free tier exists but neither the
		// symbol case nor the crypto case below matches.
		String msg = getString(R.string.limit_alarm).replace("%", "" + Setting.freeLimitAlarm);

		if (Setting.freeLimitAlarm != 0 || Setting.freeCrypto != 0) {
			// Only a tag that appears in lockSymbol and is longer than one character gets the
			// symbol-specific text.
			if (Setting.lockSymbol.indexOf(getTag()) >= 0 && getTag().length() > 1) {
				msg = getString(R.string.symbol_for_subscriptions).replace("%", getTag());
			} else if (Setting.freeCrypto > 0 && "crypto".equals(getTag())) {
				msg = getString(R.string.crypto_free).replace("%", "" + Setting.freeCrypto);
			}
		} else if (Setting.hasOnePurchase == false && Setting.fullReward != 0) {
			// With no purchase and a reward time set: a stored server time later than fullReward
			// means the trial ended, and its date is shown; a positive time not past it gives the
			// no-account text; a missing time gives stop_free_version.
			if (Setting.getBackupServerTime(MainActivity.instance) > 0
			&& Setting.getBackupServerTime(MainActivity.instance)
					> Setting.fullReward) {
				msg = getString(R.string.end_trial_content).replace(
						"%", MainActivity.instance.formatDate(Setting.fullReward));
			} else if (Setting.getBackupServerTime(MainActivity.instance) > 0) {
				msg = getString(R.string.no_account_content);
			} else {
				msg = getString(R.string.stop_free_version);
			}
		} else {
			msg = getString(R.string.stop_free_version);
		}

		builder.setMessage(HtmlUtil.fromHtml(msg))
				.setTitle(R.string.header_subscriptions)
				.setPositiveButton(R.string.header_subscriptions,
						new PurchaseOkClick());
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
