/*
 * Builds a Volley JSON POST request whose headers depend on the shared Setting.useZip flag. When
 * the flag is set, the request asks for a gzip response through Accept-Encoding; otherwise it
 * sends no extra headers. The flag is read each time getHeaders is called, not when the request is
 * built.
 */
package com.tornenor.forexalarm;

import java.util.Collections;
import java.util.Map;

import com.android.volley.Response;
import org.json.JSONObject;
import com.android.volley.toolbox.JsonObjectRequest;
import util.StringUtil;

public final class GzipPostRequest extends JsonObjectRequest {
    public GzipPostRequest(String url, JSONObject body, Response.Listener listener, Response.ErrorListener errorListener) {
        // The JSON body is handed unchanged to the base request.
        super(Method.POST, url, body, listener, errorListener);
    }

    @Override
    public final Map<String, String> getHeaders() {
        if (Setting.useZip) {
            return StringUtil.mapOf("Accept-Encoding", "gzip");
        }
        return Collections.emptyMap();
    }
}
