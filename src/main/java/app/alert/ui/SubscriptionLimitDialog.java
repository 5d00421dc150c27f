/*
 * Subscription prompt whose text depends on limitType, which the caller sets before show. Type 1
 * states the quota limit, type 2 fills used_indi_limit with limit, and type 0 picks the
 * trial-ended or the no-account text. Its one button runs SubscriptionOkClick.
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

public class SubscriptionLimitDialog extends DialogFragment {
    /**
     * These are plain fields, not arguments, so they go back to 0 if the system recreates the
     * fragment.
     */
    public int limitType = 0;
    public int limit = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String limitContent = "";
        if (limitType == 1) {
            limitContent = "Limit % alerts in your subscription.Please remove the limit exceeded alarm or subscribe to a higher plan.".replace("%", "" + limit);
        } else if (limitType == 2) {
            limitContent = getContext().getString(R.string.used_indi_limit).replace("%", "" + limit);
        } else if (limitType == 0) {
            // If server time is positive and later than a positive fullReward, the message is the
            // trial-end text with fullReward's date. If server time is positive but that test
            // fails, it is no_account_content. If server time is 0 or less, the message stays
            // empty.
            if (Setting.getBackupServerTime(MainActivity.instance) > 0 && Setting.getBackupServerTime(MainActivity.instance) > Setting.fullReward && Setting.fullReward > 0) {
                limitContent = getString(R.string.end_trial_content).replace("%", MainActivity.instance.formatDate(Setting.fullReward));
            } else if (Setting.getBackupServerTime(MainActivity.instance) > 0) {
                limitContent = getString(R.string.no_account_content);
            }
        }
        builder.setMessage(HtmlUtil.fromHtml(limitContent)).setTitle(R.string.header_subscriptions).setPositiveButton(R.string.header_subscriptions, new SubscriptionOkClick());
        return builder.create();
    }
}
