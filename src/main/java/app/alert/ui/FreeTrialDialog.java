/*
 * Shows the free trial notice, picking the newer text when Setting.delayPurchase is positive. It
 * fills the placeholders with blue-highlighted values and renders the result as HTML. OK is
 * handled by TrialStartClickListener, which logs the trial start.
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
import util.StringUtil;

public class FreeTrialDialog extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String content = getString(Setting.delayPurchase > 0 ? R.string.free_trial_content_new : R.string.free_trial_content);
        // lockDuration is in milliseconds; dividing by 86400000 gives whole days, truncated, so
        // 259200000 shows as 3 and 300000000 also shows as 3.
        content = content.replace("%1", StringUtil.newBuilder("<font color='#007BFF'>").append((int) (Setting.lockDuration / 86400000)).append("</font>").toString());
        // fullReward is shown as a date formatted by the main activity instance, which must exist
        // when this dialog is built.
        content = content.replace("%2", StringUtil.newBuilder("<font color='#007BFF'>").append(MainActivity.instance.formatDate(Setting.fullReward)).append("</font>").toString());

        builder.setMessage(HtmlUtil.fromHtml(content))
                .setTitle(R.string.free_trial_title)
                .setPositiveButton(R.string.ok, new TrialStartClickListener());
        return builder.create();
    }
}
