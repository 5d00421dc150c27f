/*
 * Handles a tap on a symbol's alarm on/off switch, checking subscription limits before
 * MainActivity stores the new state. An unpaid user past the free period, or a user over the group
 * or symbol quota, gets a SubscriptionLimitDialog and an indicator refresh instead. Otherwise a
 * toast, shown at most once a minute per direction, explains the new state, and setIndicatorActive
 * stores it. Any exception ends the handler without a message.
 */
package com.tornenor.forexalarm;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import app.alert.ui.SubscriptionLimitDialog;

public final class AlarmToggleClickListener implements View.OnClickListener {
    public final IndiSymbolAdapter.SymbolViewHolder holder;

    public AlarmToggleClickListener(IndiSymbolAdapter.SymbolViewHolder symbolViewHolder) {
        this.holder = symbolViewHolder;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Takes the later of the device clock and Setting.getBackupServerTime, so setting the
            // device clock back cannot move the check below the stored server value.
            long max = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(MainActivity.instance));
            if (this.holder.onOffSwitch.isChecked() && !Setting.isPaid && max > Setting.freeStopTimeValue) {
                SubscriptionLimitDialog dialog = new SubscriptionLimitDialog();
                dialog.limitType = 0;
                MainActivity mainActivity = MainActivity.instance;
                dialog.show(mainActivity.getSupportFragmentManager(), "ask puchase");
                mainActivity.refreshIndicatorAlerts(0L);
            } else {
                if (this.holder.onOffSwitch.isChecked()) {
                    // Both limits stay 0 unless the last SKU is in the quota set; in that case a
                    // single alarm group or symbol is enough to show the limit dialog.
                    int alarmLimit = 0;
                    int symbolLimit = 0;
                    if (Setting.useQuota.has(Setting.lastSku)) {
                        alarmLimit = MainActivity.getDailyLimit(1);
                        symbolLimit = MainActivity.getDailyLimit(2);
                    }
                    if (MainActivity.countAlarmGroups() > alarmLimit || MainActivity.countSymbols() > symbolLimit) {
                        SubscriptionLimitDialog dialog2 = new SubscriptionLimitDialog();
                        dialog2.limitType = 1;
                        dialog2.limit = alarmLimit;
                        MainActivity mainActivity2 = MainActivity.instance;
                        dialog2.show(mainActivity2.getSupportFragmentManager(), "ask puchase");
                        mainActivity2.refreshIndicatorAlerts(0L);
                        return;
                    }
                    // lastPriceTime limits this toast to once per minute, but the switch state is
                    // still stored on every tap that passes the limit checks.
                    if (System.currentTimeMillis() - MainActivity.lastPriceTime > DateUtils.MINUTE_IN_MILLIS) {
                        MainActivity.lastPriceTime = System.currentTimeMillis();
                        Toast.makeText(MainActivity.instance.getApplicationContext(), "Only receive notifications for activated alarms of this pair.", 1).show();
                    }
                } else if (System.currentTimeMillis() - MainActivity.lastPatternTime > DateUtils.MINUTE_IN_MILLIS) {
                    MainActivity.lastPatternTime = System.currentTimeMillis();
                    Toast.makeText(MainActivity.instance.getApplicationContext(), "Temporarily not receive notifications for this pair.", 1).show();
                }
                MainActivity.instance.hideLoading();
                // isChecked is read as the state to store, 1 for on and 0 for off, together with
                // the row's adapter position.
                MainActivity.instance.setIndicatorActive(this.holder.symbol, this.holder.onOffSwitch.isChecked() ? 1 : 0, this.holder.getAdapterPosition());
            }
        } catch (Exception unused) {
        }
    }
}
