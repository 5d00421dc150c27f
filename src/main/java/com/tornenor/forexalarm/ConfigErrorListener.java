package com.tornenor.forexalarm;

import tasks.FailureListener;

public final class ConfigErrorListener implements FailureListener {
    public ConfigErrorListener() {
    }

    /**
     * The failure stops here; the exception is not reported or rethrown.
     */
    @Override
    public final void onFailure(Exception exc) {
        String str = Setting.tag;
    }
}
