/*
 * Opens a fixed partner link in the browser on tap and logs an analytics event; if opening throws,
 * the event is skipped and nothing surfaces.
 */
package com.tornenor.forexalarm;

import android.os.Bundle;
import android.view.View;

public final class ExnessClickListener implements View.OnClickListener {
    public ExnessClickListener() {
    }

    @Override
    public final void onClick(View view) {
        try {
            MainActivity.instance.openInBrowser("https://one.exness.link/a/PARTNER_ID");
            Bundle bundle = new Bundle();
            MainActivity.instance.analytics.logEvent("go_exness", bundle);
        } catch (Exception unused) {
        }
    }
}
