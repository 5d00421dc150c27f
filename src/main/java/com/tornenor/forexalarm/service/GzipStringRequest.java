package com.tornenor.forexalarm.service;

import util.StringUtil;

import com.tornenor.forexalarm.Setting;

import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

public final class GzipStringRequest extends StringRequest
{
	/**
	 * Constructor. Creates new GzipStringRequest.
	 * @param url Valid URL
	 * @param listener Valid Listener
	 * @param errorListener Valid ErrorListener
	 */
	public GzipStringRequest(final String url, final Response.Listener listener, final Response.ErrorListener errorListener)
	{
		super(url, listener, errorListener);
	}

	@Override
	public final Map<String, String> getHeaders()
	{
		// The gzip Accept-Encoding pair is sent only while Setting.useZip is set, and the flag is
		// read on each call. Otherwise no headers are added.
		return Setting.useZip ? StringUtil.mapOf("Accept-Encoding", "gzip") : Collections.emptyMap();
    }
}
