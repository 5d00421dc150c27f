package com.tornenor.forexalarm.service;

import e1.Response;
import e1.VolleyError;

/**
 * Failed requests are dropped with no logging, no retry and no user feedback.
 */
public final class ErrorLogListener implements Response.ErrorListener
{
	@Override
	public final void onErrorResponse(VolleyError error)
	{
		/* Errors are ignored */
	}
}
