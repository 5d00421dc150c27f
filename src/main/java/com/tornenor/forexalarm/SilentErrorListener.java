package com.tornenor.forexalarm;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Network errors passed here are dropped, with no retry or user feedback.
 */
public final class SilentErrorListener implements Response.ErrorListener {
    public SilentErrorListener() {
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
