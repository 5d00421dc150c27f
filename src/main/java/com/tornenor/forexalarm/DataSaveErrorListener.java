package com.tornenor.forexalarm;

import tasks.FailureListener;

public final class DataSaveErrorListener implements FailureListener {
    public DataSaveErrorListener() {
    }

    /**
     * Ends the failure here; the exception is neither reported nor rethrown.
     */
    @Override
    public final void onFailure(Exception exc) {
        String str = Setting.tag;
    }
}
