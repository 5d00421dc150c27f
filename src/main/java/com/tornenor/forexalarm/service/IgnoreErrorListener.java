package com.tornenor.forexalarm.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley error listener that drops every error, for requests whose failure needs no handling.
 */
public final class IgnoreErrorListener implements Response.ErrorListener
{
	@Override
	public final void onErrorResponse(VolleyError error)
	{
		/* Errors are ignored */
	}
}
