/*
 * Builds the rating prompt with "rate now" and "later" buttons. A cancel button is added only once
 * more than Setting.timeAbleCancelRate milliseconds have passed since Setting.firstLaunch.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;

public class RateDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.rateContent)
                .setTitle(R.string.rateUS)
                .setPositiveButton(R.string.rateNow, new RateNowListener(this))
                .setNegativeButton(R.string.rateLater, new RateLaterClickListener(this));
        // Both sides are in milliseconds and the comparison is strict, so elapsed time exactly
        // equal to the limit still hides the cancel button.
        if (System.currentTimeMillis() - Setting.firstLaunch > Setting.timeAbleCancelRate) {
            builder.setNeutralButton(R.string.cancel, new RateCancelListener(this));
        }
        return builder.create();
    }

}
