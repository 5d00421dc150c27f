/*
 * Handles the on/off switch of an indicator alert. When onClick runs the switch has already
 * toggled, so isChecked() gives the requested state. Turning off skips every check. Turning on
 * needs payment or the free period, plus room under the quota. When turning on is refused, it
 * shows SubscriptionLimitDialog and calls loadAlarms with this alert's id. An accepted change
 * sends request type 2, with the condition ids and an active flag, through
 * AlarmListFragment.sendAlarmRequest.
 */
package app.alert.ui;

import android.view.View;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.Setting;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IndiToggleClick implements View.OnClickListener {
    public final IndicatorAlertAdapter adapter;
    public final IndicatorAlertAdapter.IndicatorAlertHolder holder;

    public IndiToggleClick(IndicatorAlertAdapter adapter, IndicatorAlertAdapter.IndicatorAlertHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        try {
            long now = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(MainActivity.instance));
            // Example: with isPaid false and now past freeStopTimeValue, switching off still
            // proceeds, while switching on falls through to the type 0 dialog below.
            if (!this.holder.toggleSwitch.isChecked() || Setting.isPaid || now <= Setting.freeStopTimeValue) {
                int groupLimit = 0;
                int symbolLimit = 0;
                if (this.holder.toggleSwitch.isChecked()) {
                    // Without the last sku in useQuota, both limits stay 0, so any
                    // existing group or symbol blocks switching on.
                    if (Setting.useQuota.has(Setting.lastSku)) {
                        groupLimit = MainActivity.getDailyLimit(1);
                        symbolLimit = MainActivity.getDailyLimit(2);
                    }
                    // The test is strict >. With limits 5 and 10, 5 groups and 10 symbols pass,
                    // but 6 groups are refused.
                    if (MainActivity.countAlarmGroups() > groupLimit || MainActivity.countSymbols() > symbolLimit) {
                        SubscriptionLimitDialog limitDialog = new SubscriptionLimitDialog();
                        limitDialog.limitType = 1;
                        limitDialog.limit = groupLimit;
                        limitDialog.show(MainActivity.instance.getSupportFragmentManager(), "ask puchase");
                        // A refusal sends no request; the list is reloaded with this alert's id
                        // instead.
                        AlarmListFragment.instance.loadAlarms(Long.parseLong(this.holder.alertId));
                        return;
                    }
                }
                AlarmListFragment.instance.showProgress();
                JSONObject topicObj = new JSONObject();
                JSONObject activeObj = new JSONObject();
                // Sent as 1 or 0, the same values onBindViewHolder reads from active to set the
                // switch.
                activeObj.put("active", (this.holder.toggleSwitch.isChecked()) ? 1 : 0);

                JSONArray data = adapter.alerts.getJSONObject(this.holder.getAdapterPosition()).getJSONArray("data");
                int k = 0;
                while (k < data.length()) {
                    // Uses the same id rule as IndiDeleteClick: ids longer than 2 characters, and
                    // id2 only for type 0 conditions.
                    if (data.getJSONObject(k).optString("id1", "").length() > 2) {
                        topicObj.put(data.getJSONObject(k).optString("id1", ""), 1);
                    }
                    if (data.getJSONObject(k).optInt("type", 0) == 0) {
                        if (data.getJSONObject(k).optString("id2", "").length() > 2) {
                            topicObj.put(data.getJSONObject(k).optString("id2", ""), 1);
                        }
                    }
                    k += 1;
                }
                AlarmListFragment.instance.sendAlarmRequest(2, topicObj, activeObj, Long.parseLong(this.holder.alertId), this.holder.symbol, this.holder.getAdapterPosition());
                // After an alert is switched on, if indiAlarmState has an entry for its symbol
                // with active 0, setIndicatorActive(symbol, 1, 0) is called. A missing active
                // counts as 1, so nothing is called then.
                if (this.holder.toggleSwitch.isChecked() && Setting.indiAlarmState.has(this.adapter.alerts.getJSONObject(this.holder.getAdapterPosition()).optString("symbol"))) {
                    if (Setting.indiAlarmState.getJSONObject(this.adapter.alerts.getJSONObject(this.holder.getAdapterPosition()).optString("symbol")).optInt("active", 1) == 0) {
                        MainActivity.instance.setIndicatorActive(this.adapter.alerts.getJSONObject(this.holder.getAdapterPosition()).optString("symbol"), 1, 0);
                    }
                }
                return;
            }
            // free period is over and no subscription
            SubscriptionLimitDialog newFragment1 = new SubscriptionLimitDialog();
            newFragment1.limitType = 0;
            newFragment1.show(MainActivity.instance.getSupportFragmentManager(), "ask puchase");
            AlarmListFragment.instance.loadAlarms(Long.parseLong(this.holder.alertId));
        } catch (Exception ignored) {
        }
    }
}
