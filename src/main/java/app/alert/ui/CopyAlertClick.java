/*
 * Copy button handler. If the user has paid or is still in the free period, and both counts are
 * below the quota, it opens the editor with a copy of the row's alert that has no id. Otherwise it
 * shows SubscriptionLimitDialog: type 1 when the quota blocks the copy, type 0 when there is no
 * access. Any JSON error is swallowed, so a failed lookup does nothing.
 */
package app.alert.ui;

import android.view.View;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.Setting;

import org.json.JSONObject;

public final class CopyAlertClick implements View.OnClickListener {
    public final IndicatorAlertAdapter adapter;
    public final IndicatorAlertAdapter.IndicatorAlertHolder holder;

    public CopyAlertClick(IndicatorAlertAdapter adapter, IndicatorAlertAdapter.IndicatorAlertHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        try {
            long now = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(MainActivity.instance));
            if (Setting.isPaid || now <= Setting.freeStopTimeValue) {
                int groupLimit = 0;
                int symbolLimit = 0;
                // When lastSku is not in useQuota, both limits stay 0 and the strict < test below
                // fails for any count of 0 or more.
                if (Setting.useQuota.has(Setting.lastSku)) {
                    groupLimit = MainActivity.getDailyLimit(1);
                    symbolLimit = MainActivity.getDailyLimit(2);
                }
                // a copy adds one more alert, so there must be room below the limits
                if (MainActivity.countAlarmGroups() < groupLimit && MainActivity.countSymbols() < symbolLimit) {
                    // Parsing the toString() output builds a separate object, so removing id does
                    // not change the row stored in adapter.alerts.
                    JSONObject copyData = new JSONObject(this.adapter.alerts.getJSONObject(this.holder.getAdapterPosition()).toString());
                    copyData.remove("id");
                    MainActivity.instance.showIndiUpdate(copyData);
                    return;
                }
                SubscriptionLimitDialog newFragment1 = new SubscriptionLimitDialog();
                newFragment1.limitType = 1;
                newFragment1.limit = groupLimit;
                newFragment1.show(MainActivity.instance.getSupportFragmentManager(), "ask puchase");
                return;
            }
            SubscriptionLimitDialog newFragment = new SubscriptionLimitDialog();
            newFragment.limitType = 0;
            newFragment.show(MainActivity.instance.getSupportFragmentManager(), "ask puchase");
        } catch (Exception ignored) {
        }
    }
}
