/*
 * Shows a dialog telling the user a hack or cheat was banned. Confirming it through
 * FinishAppClickListener or cancelling it both finish the activity and remove its task.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.R;

public class CheatLockDialog extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.cheat_content))
                .setTitle("Hack/cheat banned !")
                .setPositiveButton(R.string.ok, new FinishAppClickListener(this));
        return builder.create();
    }

    /**
     * Back press or an outside tap cancels rather than clicks, so this path closes the task as
     * well.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        getActivity().finishAndRemoveTask();
    }
}
