/*
 * Shows the battery optimization prompt. The positive button asks the system to exempt the app,
 * the negative one defers, and both buttons update the same prompt counters.
 */
package app.alert.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.tornenor.forexalarm.R;

public class BatteryOptimizationDialog extends androidx.fragment.app.DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.pin_wl_content)
                .setTitle(R.string.pin_wl_title)
                .setPositiveButton(R.string.noOpPin, new BatteryOptimizationListener(this))
                .setNegativeButton(R.string.rateLater, new BatteryOptimizationCancelListener());
        return builder.create();
    }
}
