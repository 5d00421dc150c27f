package com.tornenor.forexalarm;

import android.os.Bundle;
import android.view.View;

public final class DerivClickListener implements View.OnClickListener {
    public DerivClickListener() {
    }

    @Override
    public final void onClick(View view) {
        try {
            // The link carries Setting.deviceId as the payload value; a null id is appended as the
            // text null.
            String str = "https://track.deriv.com/TRACKING_ID/1/?payload=" + Setting.deviceId;
            MainActivity.instance.openInBrowser(str);
            Bundle bundle = new Bundle();
            String key = "go_binary";
            MainActivity.instance.analytics.logEvent(key, bundle);
        } catch (Exception unused) {
        }
    }
}
