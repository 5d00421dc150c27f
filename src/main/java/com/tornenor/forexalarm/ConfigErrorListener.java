/*
 * Receives a task failure and discards it; the exception is not logged, rethrown or shown.
 */
package com.tornenor.forexalarm;

import com.google.android.gms.tasks.OnFailureListener;

public final class ConfigErrorListener implements OnFailureListener {
    public ConfigErrorListener() {
    }

    @Override
    public final void onFailure(Exception exc) {
        String str = Setting.tag;
    }
}
