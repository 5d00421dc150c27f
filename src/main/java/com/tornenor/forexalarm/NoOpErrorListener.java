package com.tornenor.forexalarm;

import network.Response;
import network.ResponseError;

/**
 * Network errors passed here are dropped, with no retry or user feedback.
 */
public final class NoOpErrorListener implements Response.ErrorListener {
    public NoOpErrorListener() {
    }

    @Override
    public final void onError(ResponseError error) {
    }
}
