/*
 * Handles the server reply to a lock-state request. A reply whose "s" is 1 clears the order-update
 * and device-lock flags, stores them along with the read time, and records the lock state for
 * analytics. Any other reply only toasts when errors are shown.
 */
package com.tornenor.forexalarm;

import android.content.SharedPreferences;

import app.alert.ui.IndiAlertDetailFragment;

import org.json.JSONObject;

public final class LockStateResponseListener implements com.android.volley.Response.Listener{
	public final MainActivity.OrderSyncTask activity;

	public LockStateResponseListener(MainActivity.OrderSyncTask activity){
		this.activity = activity;
	}

	@Override
	public void onResponse(Object paramObject){
		JSONObject jSONObject = (JSONObject) paramObject;
		int syncState = IndiAlertDetailFragment.syncState;
		if(jSONObject.optInt("s", 0) == 1){
			Setting.updateOrder = Setting.isLockDevice = Boolean.FALSE;
			MainActivity mainActivity = activity.mainActivity;
			SharedPreferences prefs = mainActivity.getSharedPreferences("forex_alarm_data", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("updateOder", Setting.updateOrder);
			editor.putBoolean("isLockDevice", Setting.isLockDevice);

			// Uses the latest server time, and falls back to the device clock when that time is
			// zero or negative.
			long j = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();
			String tag = Setting.tag;

			editor.putLong("lastReadOrder", j);
			editor.commit();
			// isLockDevice was set false above, so this always records "lock_off".
			mainActivity.analytics.setUserProperty("device_lock",Setting.isLockDevice?"lock_on":"lock_off");
		}else if(Setting.showErr){
			util.StringUtil.showToast(activity.mainActivity, "Request error 7", 1);
		}
	}
}
