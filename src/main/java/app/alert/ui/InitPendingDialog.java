/*
 * Tells the user that initial configuration is still running, using a fixed HTML-formatted English
 * message and title. The single OK button does nothing beyond the dialog's default dismissal.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.tornenor.forexalarm.R;

import html.HtmlUtil;

public class InitPendingDialog extends androidx.fragment.app.DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The text is hard-coded here rather than taken from string resources, so it is not
        // localized.
        builder.setMessage(HtmlUtil.fromHtml("Please wait a few seconds for the process to complete. If this problem persists please check your internet connection and make sure don't use VPN, don't change System time or force close app then reopen app again."))
                .setTitle("Initial configuration is being processed")
                .setPositiveButton(R.string.ok, new NoOpClickListener());
        return builder.create();
    }
}
