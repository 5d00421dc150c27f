/*
 * Reports a failed user sync as a toast, and only when Setting.showErr is on.
 */
package com.tornenor.forexalarm;

public final class UserSyncErrorListener implements com.android.volley.Response.ErrorListener{
	public final MainActivity.UserSyncTask activity;

	public UserSyncErrorListener(MainActivity.UserSyncTask activity){
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error){
		if(Setting.showErr){
			com.android.volley.NetworkResponse networkResponse = error.networkResponse;
			// HTTP 429 gets the rate-limit message; any other failure, including one with no
			// response at all, gets the numbered error.
			if(networkResponse != null && networkResponse.statusCode == 429){
				util.StringUtil.showToast(activity.mainActivity, "Too many requests, please try again later.", 1);
			}else{
				util.StringUtil.showToast(activity.mainActivity, "Request error 2.", 1);
			}
		}
	}
}
