/*
 * Opens a fixed web page in the browser on tap and logs an analytics event; exceptions from either
 * call are swallowed.
 */
package com.tornenor.forexalarm;

import android.os.Bundle;
import android.view.View;

public final class Mql5ClickListener implements View.OnClickListener {
    public Mql5ClickListener() {
    }

    @Override
    public final void onClick(View view) {
        try {
            MainActivity.instance.openInBrowser("https://www.mql5.com/");
            Bundle bundle = new Bundle();
            MainActivity.instance.analytics.logEvent("go_mt5", bundle);
        } catch (Exception unused) {
        }
    }
}
