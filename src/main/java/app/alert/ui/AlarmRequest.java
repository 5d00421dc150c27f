/*
 * Sends a JSON body as a Volley POST, adding a gzip Accept-Encoding header only when
 * Setting.useZip is on and no headers otherwise.
 */
package app.alert.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tornenor.forexalarm.Setting;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

import util.StringUtil;

public final class AlarmRequest extends JsonObjectRequest {

	@Override
	public final Map<String, String> getHeaders() {
		// Read each time Volley asks for headers, not fixed when the request is built.
		if (Setting.useZip) {
			return StringUtil.mapOf("Accept-Encoding", "gzip");
		}
		return Collections.emptyMap();
	}

	public AlarmRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, body, listener, errorListener);
	}
}
