/*
 * Builds a dialog whose text is the static message rendered as HTML, so callers must set message
 * before the dialog is created. Its OK button goes to an ErrorDialogClickListener bound to this
 * fragment.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.R;

import html.HtmlUtil;

public class ErrorDialog extends DialogFragment {
    public static String message = "";
    public static int code = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(HtmlUtil.fromHtml(message))
                .setTitle("Something Wrong!")
                .setPositiveButton(R.string.ok, new ErrorDialogClickListener(this));
        return builder.create();

    }


}
