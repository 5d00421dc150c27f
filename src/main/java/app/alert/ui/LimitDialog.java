/*
 * Shows a dialog built from the limit strings. In the message, %0 becomes
 * Setting.maxDevicePerOrder, %1 the order ID and %2 the user ID prefixed with UID:. In the title,
 * % becomes the same limit.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;

import util.StringUtil;

public class LimitDialog extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.limit_content)
                .replace("%0", "" + Setting.maxDevicePerOrder)
                .replace("%1", Setting.oderID.replace("GPA.", ""))
                .replace("%2", StringUtil.newBuilder("UID:").append(Setting.newUserId).toString()))

                .setTitle(getString(R.string.limit_title).replace("%", "" + Setting.maxDevicePerOrder))
                .setPositiveButton(R.string.ok, new DismissClickListener());
        return builder.create();
    }
}
