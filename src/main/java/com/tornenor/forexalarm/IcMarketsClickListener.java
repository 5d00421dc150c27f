package com.tornenor.forexalarm;

import android.os.Bundle;
import android.view.View;

public final class IcMarketsClickListener implements View.OnClickListener {
    public IcMarketsClickListener() {
    }

    @Override
    public final void onClick(View view) {
        // Opens the fixed campaign link, then logs the analytics event; if opening throws, the
        // event is not logged.
        try {
            MainActivity.instance.openInBrowser("https://www.icmarkets.com/?camp=CAMPAIGN_ID");
            Bundle bundle = new Bundle();
            String key = "go_icmarket";
            MainActivity.instance.analytics.logEvent(key, bundle);
        } catch (Exception unused) {
        }
    }
}
