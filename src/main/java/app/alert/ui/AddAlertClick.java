/*
 * Handles a tap on an indicator alert row. If the user has paid or is still inside the free
 * period, it opens that alert in MainActivity.showIndiUpdate, unless the alarm group or symbol
 * count is over the quota. In every other case it shows SubscriptionLimitDialog. The row is looked
 * up by the holder's adapter position at click time, not at bind time.
 */
package app.alert.ui;

import android.view.View;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.Setting;

public final class AddAlertClick implements View.OnClickListener {
    public final IndicatorAlertAdapter adapter;
    public final IndicatorAlertAdapter.IndicatorAlertHolder holder;

    public AddAlertClick(IndicatorAlertAdapter adapter, IndicatorAlertAdapter.IndicatorAlertHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Taking the later of the device clock and the backup server time means that setting
            // the device clock back never makes now smaller than the stored server time.
            long now = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(MainActivity.instance));
            if (Setting.isPaid || now <= Setting.freeStopTimeValue) {
                // Both limits stay 0 unless lastSku is in useQuota, so then a single existing
                // group or symbol is enough to show the limit dialog.
                int groupLimit = 0;
                int symbolLimit = 0;
                if (Setting.useQuota.has(Setting.lastSku)) {
                    groupLimit = MainActivity.getDailyLimit(1);
                    symbolLimit = MainActivity.getDailyLimit(2);
                }
                if (MainActivity.countAlarmGroups() > groupLimit || MainActivity.countSymbols() > symbolLimit) {
                    SubscriptionLimitDialog newFragment1 = new SubscriptionLimitDialog();
                    newFragment1.limitType = 1;
                    newFragment1.limit = groupLimit;
                    newFragment1.show(MainActivity.instance.getSupportFragmentManager(), "ask puchase");
                    return;
                }
                MainActivity.instance.showIndiUpdate(this.adapter.alerts.getJSONObject(this.holder.getAdapterPosition()));
                return;
            }
            SubscriptionLimitDialog newFragment = new SubscriptionLimitDialog();
            newFragment.limitType = 0;
            newFragment.show(MainActivity.instance.getSupportFragmentManager(), "ask puchase");
        } catch (Exception ignored) {
        }
    }
}
