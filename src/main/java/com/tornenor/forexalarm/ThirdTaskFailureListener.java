package com.tornenor.forexalarm;

import tasks.FailureListener;

public final class ThirdTaskFailureListener implements FailureListener {
    public ThirdTaskFailureListener() {
    }

    /**
     * Ends the failure here; the exception is not reported or rethrown.
     */
    @Override
    public final void onFailure(Exception exc) {
        String str = Setting.tag;
    }
}
