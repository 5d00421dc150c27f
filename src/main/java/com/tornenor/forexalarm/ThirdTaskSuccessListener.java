package com.tornenor.forexalarm;

import tasks.SuccessListener;

public final class ThirdTaskSuccessListener implements SuccessListener {
    public ThirdTaskSuccessListener() {
    }

    @Override
    public final void onSuccess(Object obj) {
        // The cast requires a Void result; any other non-null type throws ClassCastException.
        Void result = (Void) obj;
    }
}
