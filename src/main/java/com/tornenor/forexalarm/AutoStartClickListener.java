/*
 * Opens the auto-start settings page through MainActivity, using the fragment manager that Setting
 * stored statically, then records an analytics property and event. Any failure is silently
 * ignored, including a missing MainActivity instance.
 */
package com.tornenor.forexalarm;

import android.os.Bundle;
import android.view.View;

public final class AutoStartClickListener implements View.OnClickListener {



    @Override
    public final void onClick(View v) {
        try {
            MainActivity.openAutoStartSettings(MainActivity.instance.getApplicationContext(),Setting.fragmentManager);
            MainActivity.instance.analytics.setUserProperty("user_set_auto_start", "auto_on");
            Bundle bundle = new Bundle();
            MainActivity.instance.analytics.logEvent("enter_auto_start", bundle);
        } catch (Exception e) {
        }
    }
}
