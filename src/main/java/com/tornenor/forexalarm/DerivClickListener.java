/*
 * Opens a tracking link in the browser with Setting.deviceId appended as its payload parameter,
 * then logs an analytics event; exceptions are swallowed.
 */
package com.tornenor.forexalarm;

import android.os.Bundle;
import android.view.View;

public final class DerivClickListener implements View.OnClickListener {
    public DerivClickListener() {
    }

    @Override
    public final void onClick(View view) {
        try {
            MainActivity.instance.openInBrowser("https://track.deriv.com/TRACKING_ID/1/?payload=" + Setting.deviceId);
            Bundle bundle = new Bundle();
            MainActivity.instance.analytics.logEvent("go_binary", bundle);
        } catch (Exception unused) {
        }
    }
}
