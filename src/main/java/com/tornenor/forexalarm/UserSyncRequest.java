/*
 * A POST JSON request (method 1 in Volley) whose only extra header asks for gzip responses, and
 * only while Setting.useZip is on.
 */
package com.tornenor.forexalarm;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public final class UserSyncRequest extends com.android.volley.toolbox.JsonObjectRequest{
	public UserSyncRequest(String url, JSONObject object, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener){
		super(1, url, object, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders(){
		if(Setting.useZip){
			return util.StringUtil.mapOf("Accept-Encoding", "gzip");
		}else{
			return Collections.emptyMap();
		}
	}
}
