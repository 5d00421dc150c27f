/*
 * Opens a fixed campaign link in the browser on tap, then records an analytics event with an empty
 * bundle; any exception ends the handler silently.
 */
package com.tornenor.forexalarm;

import android.os.Bundle;
import android.view.View;

public final class IcMarketsClickListener implements View.OnClickListener {
    public IcMarketsClickListener() {
    }

    @Override
    public final void onClick(View view) {
        try {
            MainActivity.instance.openInBrowser("https://www.icmarkets.com/?camp=CAMPAIGN_ID");
            Bundle bundle = new Bundle();
            MainActivity.instance.analytics.logEvent("go_icmarket", bundle);
        } catch (Exception unused) {
        }
    }
}
