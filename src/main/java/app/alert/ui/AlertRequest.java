/*
 * Posts a JSON body through Volley and delivers the parsed JSON reply to the given listener, or
 * the failure to the error listener; only the headers differ from the base request.
 */
package app.alert.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tornenor.forexalarm.Setting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JsonObjectRequest with optional gzip Accept-Encoding header.
 */
public final class AlertRequest extends JsonObjectRequest {

    public AlertRequest(String url, JSONObject body,
                 Response.Listener<JSONObject> listener,
                 Response.ErrorListener errorListener) {
        super(Method.POST, url, body, listener, errorListener);
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Setting.useZip is read each time Volley asks for headers. When it is off, the request
        // adds no headers of its own.
        if(Setting.useZip) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept-Encoding", "gzip");
            return headers;
        }
        return Collections.emptyMap();
    }
}
