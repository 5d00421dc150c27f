/*
 * Handles the server reply to an order sync. When "s" is 1, it clears the order-update and
 * device-lock flags and stores them with the read time. Any other reply only toasts when errors
 * are shown.
 */
package com.tornenor.forexalarm;

import android.content.SharedPreferences;

import app.alert.ui.IndiAlertDetailFragment;

import org.json.JSONObject;

public final class OrderSyncResponseListener implements com.android.volley.Response.Listener{
	public final MainActivity.OrderSyncTask activity;

	public OrderSyncResponseListener(MainActivity.OrderSyncTask activity){
		this.activity = activity;
	}

	@Override
	public void onResponse(Object response){
		JSONObject jsonObject = (JSONObject) response;
		int syncState = IndiAlertDetailFragment.syncState;
		// A reply without "s" counts as 0 and takes the error path.
		if(jsonObject.optInt("s", 0) == 1){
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
		}else if(Setting.showErr){
			util.StringUtil.showToast(activity.mainActivity, "Request error 5", 1);
		}
	}
}
