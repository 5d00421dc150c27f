/*
 * History button handler. It puts the row's alert in the static AlertHistoryFragment.alertData,
 * then opens that fragment only if the alert's his array has at least one entry. Otherwise it
 * shows a long toast.
 */
package app.alert.ui;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.MainActivity;

public final class IndiHistoryClick implements View.OnClickListener {
    public final IndicatorAlertAdapter adapter;
    public final IndicatorAlertAdapter.IndicatorAlertHolder holder;

    public IndiHistoryClick(IndicatorAlertAdapter adapter, IndicatorAlertAdapter.IndicatorAlertHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        try {
            DialogFragment newFragment = new AlertHistoryFragment();
            // This is assigned before the check, so alertData is replaced by this row even when
            // only the toast appears.
            AlertHistoryFragment.alertData = this.adapter.alerts.getJSONObject(this.holder.getAdapterPosition());
            if (AlertHistoryFragment.alertData == null || AlertHistoryFragment.alertData.optJSONArray("his") == null || AlertHistoryFragment.alertData.optJSONArray("his").length() <= 0) {
                Toast.makeText(MainActivity.instance.getApplicationContext(), "Not have trigger alert history now !", Toast.LENGTH_LONG).show();
            } else {
                newFragment.show(MainActivity.instance.getSupportFragmentManager(), "his_view");
            }
        } catch (Exception ignored) {
        }
    }
}
