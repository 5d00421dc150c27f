/*
 * Tells the user the app is no longer supported. When the running package equals
 * Setting.updatePackageName, the message asks for an update; otherwise it asks the user to install
 * the new app. OK opens the store page through PlayStoreClickListener. Cancel and dismissing
 * without a button both finish the activity and remove its task.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;

public class OutdatedVersionDialog extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getPackageName().equals(Setting.updatePackageName)? "This app version is stop support from now.Please update App to use.": "This app is stop support from now.Please install new App to use.")
                .setTitle(R.string.auto_title)
                .setPositiveButton(R.string.ok, new PlayStoreClickListener(this))
                .setNegativeButton(R.string.cancel, new ExitClickListener(this));
        return builder.create();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        getActivity().finishAndRemoveTask();
    }
}
