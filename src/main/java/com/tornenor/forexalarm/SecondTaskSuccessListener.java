package com.tornenor.forexalarm;

import tasks.SuccessListener;

public final class SecondTaskSuccessListener implements SuccessListener {
    public SecondTaskSuccessListener() {
    }

    @Override
    public final void onSuccess(Object obj) {
        // The cast requires a Void result; any other non-null type throws ClassCastException.
        Void result = (Void) obj;
    }
}
