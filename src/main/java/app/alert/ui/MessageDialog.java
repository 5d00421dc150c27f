/*
 * Shows a message whose id, mode, title and body come from MainActivity.cachedSymbols indices 0 to
 * 3. OK goes to MessageOkListener. Cancel is added only when the mode at index 1 is above 0, and
 * goes to MessageCancelListener.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;

import html.HtmlUtil;

public class MessageDialog extends androidx.fragment.app.DialogFragment {

    @Override
    public final void onCancel(DialogInterface dialog) {
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs after the dialog exists. The movement method makes links in the HTML body
        // clickable.
        try {
            ((TextView) getDialog().findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception ignored) {
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        try {
            // Both escaped "\n" sequences and real newlines become <br>, because HTML parsing
            // would otherwise drop the line breaks.
            builder.setMessage(HtmlUtil.fromHtml(MainActivity.cachedSymbols[3].replace("\\n", "<br>").replace("\n", "<br>")))
                    .setTitle(MainActivity.cachedSymbols[2])
                    .setPositiveButton(R.string.ok, new MessageOkListener(this));

            if (Integer.parseInt(MainActivity.cachedSymbols[1]) > 0) {
                builder.setNegativeButton(R.string.cancel, new MessageCancelListener(this));
            }
        } catch (Exception e) {
            dismiss();
        }
        return builder.create();
    }
}
