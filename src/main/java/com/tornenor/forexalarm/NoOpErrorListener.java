/*
 * A Volley error listener with an empty callback, so failed requests that use it end silently.
 */
package com.tornenor.forexalarm;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NoOpErrorListener implements Response.ErrorListener {
    public NoOpErrorListener() {
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
