/*
 * Opens a fixed referral registration page in the browser on tap, then logs an analytics event
 * with an empty bundle; exceptions from either step are swallowed.
 */
package com.tornenor.forexalarm;

import android.os.Bundle;
import android.view.View;

public final class BinanceRegisterListener implements View.OnClickListener {
    public BinanceRegisterListener() {
    }

    @Override
    public final void onClick(View view) {
        try {
            MainActivity.instance.openInBrowser("https://www.binance.com/en/register?ref=REFERRAL_ID");
            Bundle bundle = new Bundle();
            MainActivity.instance.analytics.logEvent("go_binance", bundle);
        } catch (Exception unused) {
        }
    }
}
