package com.tornenor.forexalarm;

import android.os.Bundle;
import android.view.View;

public final class TelegramHelpClickListener implements View.OnClickListener {
    public TelegramHelpClickListener() {
    }

    @Override
    public final void onClick(View view) {
        try {
            // Uses index 1 of help.tg as the link and index 2 as an int, with defaults when
            // absent; a missing help or tg opens nothing.
            MainActivity.instance.openLink(Setting.indiData.getJSONObject("help").getJSONArray("tg").optString(1, "https://t.me/s/sample_channel/11"), Setting.indiData.getJSONObject("help").getJSONArray("tg").optInt(2, 0));
            Bundle bundle = new Bundle();
            String key = "go_tele_group";
            MainActivity.instance.analytics.logEvent(key, bundle);
        } catch (Exception unused) {
        }
    }
}
