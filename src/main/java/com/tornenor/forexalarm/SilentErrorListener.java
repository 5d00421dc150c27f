package com.tornenor.forexalarm;

import network.Response;
import network.ResponseError;

/**
 * Network errors passed here are dropped, with no retry or user feedback.
 */
public final class SilentErrorListener implements Response.ErrorListener {
    public SilentErrorListener() {
    }

    @Override
    public final void onError(ResponseError error) {
    }
}
