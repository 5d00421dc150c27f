/*
 * A Volley JSON POST request that asks for a gzip-encoded reply only when Setting.useZip is on,
 * and otherwise adds no headers.
 */
package app.alert.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tornenor.forexalarm.Setting;

import util.StringUtil;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public final class GzipJsonRequest extends JsonObjectRequest {
    @Override
    public final Map<String, String> getHeaders() {
        // The flag is read each time headers are requested, so changing useZip affects requests
        // sent afterwards.
        return Setting.useZip? StringUtil.mapOf("Accept-Encoding", "gzip"): Collections.emptyMap();
    }

    public GzipJsonRequest(String url, JSONObject jsonObj, Response.Listener success, Response.ErrorListener fail) {
        super(Method.POST, url, jsonObj, success, fail);
    }
}
