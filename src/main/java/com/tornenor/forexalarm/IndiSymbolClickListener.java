/*
 * Handles a tap on a symbol row. Paid users, and all users while the free period lasts, get the
 * indicator alert screen for that symbol; all other users see a SubscriptionLimitDialog.
 */
package com.tornenor.forexalarm;

import android.view.View;

import app.alert.ui.SubscriptionLimitDialog;

public final class IndiSymbolClickListener implements View.OnClickListener {
    public final IndiSymbolAdapter.SymbolViewHolder holder;

    public IndiSymbolClickListener(IndiSymbolAdapter.SymbolViewHolder symbolViewHolder) {
        this.holder = symbolViewHolder;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Uses the later of the device clock and the backup server time, so the free period
            // ends at Setting.freeStopTimeValue by whichever clock is ahead.
            long max = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(MainActivity.instance));
            if (Setting.isPaid || max <= Setting.freeStopTimeValue) {
                MainActivity.instance.showIndiAlert(this.holder.symbol, -1L);
                return;
            }
            SubscriptionLimitDialog dialog = new SubscriptionLimitDialog();
            dialog.limitType = 0;
            MainActivity mainActivity = MainActivity.instance;
            dialog.show(mainActivity.getSupportFragmentManager(), "ask puchase");
        } catch (Exception unused) {
        }
    }
}
