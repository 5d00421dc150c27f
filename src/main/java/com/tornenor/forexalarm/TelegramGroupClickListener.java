/*
 * Opens the help link at index 1 of Setting.indiData's help.tg array, with a fixed fallback URL,
 * and passes index 2 (default 0) to openLink, then logs an analytics event. If the help object or
 * array is missing, nothing happens.
 */
package com.tornenor.forexalarm;

import android.os.Bundle;
import android.view.View;

public final class TelegramGroupClickListener implements View.OnClickListener {
    public TelegramGroupClickListener() {
    }

    @Override
    public final void onClick(View view) {
        try {
            MainActivity.instance.openLink(Setting.indiData.getJSONObject("help").getJSONArray("tg").optString(1, "https://t.me/s/sample_channel/11"), Setting.indiData.getJSONObject("help").getJSONArray("tg").optInt(2, 0));
            Bundle bundle = new Bundle();
            MainActivity.instance.analytics.logEvent("go_tele_group", bundle);
        } catch (Exception unused) {
        }
    }
}
