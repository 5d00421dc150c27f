package com.tornenor.forexalarm.service;

import util.StringUtil;

import com.tornenor.forexalarm.Setting;

import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST request with a JSON body, plus optional gzip negotiation.
 */
public final class JsonPostRequest extends JsonObjectRequest
{
	/**
	 * Constructor. Creates new JsonPostRequest.
	 * @param url Valid URL
	 * @param j_request Valid JSONObject
	 * @param listener Valid Listener
	 * @param errorListener Valid ErrorListener
	 */
    public JsonPostRequest(final String url, final JSONObject j_request, final Response.Listener listener, final Response.ErrorListener errorListener)
	{
		// j_request becomes the body.
		super(Request.Method.POST, url, j_request, listener, errorListener);
    }

	@Override
	public final Map<String, String> getHeaders()
	{
		// Sends gzip Accept-Encoding only while Setting.useZip is set, and otherwise sends no
		// headers.
		return Setting.useZip ? StringUtil.mapOf("Accept-Encoding", "gzip") : Collections.emptyMap();
    }
}
