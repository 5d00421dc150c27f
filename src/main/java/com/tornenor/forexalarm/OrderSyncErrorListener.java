package com.tornenor.forexalarm;

/**
 * Shows a toast for a failed order sync, but only when Setting.showErr is set.
 */
public final class OrderSyncErrorListener implements e1.p_2.a_2{
	public final MainActivity.OrderSyncTask activity;

	public OrderSyncErrorListener(MainActivity.OrderSyncTask activity){
		this.activity = activity;
	}

	@Override
	public void a(e1.r_2 error){
		if(Setting.showErr){
			e1.l_2 networkResponse = error.k;
			// HTTP 429 gets its own message; a missing network response gets the generic one.
			if(networkResponse != null && networkResponse.a == 429){
				util.StringUtil.showToast(activity.mainActivity, "Too many requests, please try again later.", 1);
			}else {
				util.StringUtil.showToast(activity.mainActivity, "Request error 6", 1);
			}
		}
	}
}
