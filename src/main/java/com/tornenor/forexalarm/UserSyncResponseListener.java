/*
 * Applies the server's reply to a user sync. On success it enables indicator alerts, stores the
 * user id, read time, sync state, reward and tag, then commits and saves private data. If the
 * reply carries "sm", its text is shown in a dialog. Any other reply only toasts when errors are
 * shown.
 */
package com.tornenor.forexalarm;

import android.content.SharedPreferences;

import app.alert.ui.ErrorDialog;
import app.alert.ui.IndiAlertDetailFragment;

import org.json.JSONObject;

public final class UserSyncResponseListener implements com.android.volley.Response.Listener{
	public final MainActivity.UserSyncTask activity;

	public UserSyncResponseListener(MainActivity.UserSyncTask activity){
		this.activity = activity;
	}

	@Override
	public void onResponse(Object response){
		JSONObject object = (JSONObject)response;
		int syncState = IndiAlertDetailFragment.syncState;
		final JSONObject result = object;
		final MainActivity mainActivity;
		if(result.optInt("s", 0) == 1){
			MainActivity.indicatorAlertEnabled = true;
			Setting.updateUser = Boolean.FALSE;
			mainActivity = activity.mainActivity;
			SharedPreferences prefs = mainActivity.getSharedPreferences("forex_alarm_data", 0);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("updateUser", Setting.updateUser);

			Setting.lastReadDoc = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();
			// A reply without "id" stores 0, and SubscriptionChecker then skips verification
			// because it needs a positive id.
			Setting.newUserId = result.optInt("id", 0);
			editor.putInt("newUserID", Setting.newUserId);
			Setting.syncIndiAlert = 2;
			editor.putInt("syncIndiAlert", 2);

			editor.putLong("lastReadDoc", Setting.lastReadDoc);
			if(result.has("fullReward")){
				// fullReward is replaced only when the reply sends it, but it is always written
				// back, keeping the old value otherwise.
				Setting.fullReward = result.optLong("fullReward", 0);
			}
			editor.putLong("fullReward", Setting.fullReward);
			if(result.has("tag")){
				Setting.tag = result.optString("tag");
				editor.putString("tag", Setting.tag);
			}
			editor.commit();
			Setting.savePrivateData(activity.mainActivity.getApplicationContext());
			if(result.has("sm")){
				androidx.fragment.app.DialogFragment dialog = new ErrorDialog();
				// The message goes through a static field on ErrorDialog before show, since the
				// dialog is built without arguments.
				ErrorDialog.message = result.optString("sm");
				dialog.show(MainActivity.instance.getSupportFragmentManager(), "warn");
			}
		}else if(Setting.showErr){
			util.StringUtil.showToast(activity.mainActivity, "Request error 1", 1);
		}
	}
}
