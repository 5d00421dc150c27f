/*
 * Verifies a subscription purchase token with the server and keeps the paid state in Setting and
 * in the "forex_alarm_data" preferences. checkSubscription builds a POST body of the API key and a
 * "sub" object, then sends it through one static Volley queue created on first use. A static
 * timestamp limits sends to one per 15 minutes unless the call is forced. Both a reply with "v" of
 * 2 and a network error reset that timestamp.
 */
package com.tornenor.forexalarm;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tornenor.forexalarm.service.AlarmReceiver;

import app.alert.ui.IndiAlertDetailFragment;
import state.AppState;

import org.json.JSONObject;

public final class SubscriptionChecker{
	// Token check
	public static long lastVerifyTime = 0;
	public boolean hasGoldMonthly = false, hasGoldMonthly1 = false, hasIndicatorMonthly1 = false, hasIndicatorMonthly2 = false, hasIndicatorMonthly3 = false, hasGoldYearly = false, hasGoldYearly1 = false, hasIndicatorYearly1 = false, hasIndicatorYearly2 = false, hasIndicatorYearly3 = false;
	public boolean checkInProgress;
	public JSONObject pendingParams;
	public MainActivity activity;
	public static RequestQueue requestQueue;

	public final PurchaseListener purchaseListener;

	public SubscriptionChecker(MainActivity activity){
		this.pendingParams = new JSONObject();
		this.purchaseListener = new PurchaseListener();
		this.activity = activity;
	}

	/**
	 * Returns the match's position within its half of the array: with four values, a match at
	 * index 3 gives 3 % 2 = 1. An empty array or no match gives -1.
	 */
	public int indexOf(String str, String[] values){
		int i = values.length / 2;
		for (int index = 0; index < values.length; ++index)
			if (values[index].equals(str)) return index % i;
		return -1;
	}

	/**
	 * s is the purchase token that is sent, and b forces a send inside the 15-minute window.
	 * Nothing happens unless all four Setting preconditions hold.
	 */
	public void checkSubscription(String s, boolean b){
		if(Setting.checkSubs && Setting.newUserId > 0 && Setting.firstLaunch > 0 && Setting.secretKey.length() > 10){
			AppState.init(MainActivity.instance.getApplicationContext());
			// Without a usable server URL, no request is made and checkSubsStatus is stored as 2,
			// as on a network error.
			if(AlarmReceiver.serverUrl.length() > 10){
				if (SubscriptionChecker.requestQueue == null) {
					SubscriptionChecker.requestQueue = Volley.newRequestQueue(activity);
				}
				final JSONObject jSONObject = new JSONObject();
				// A failure while filling the body is swallowed, and the request is still sent
				// with whatever was put.
				try{
					JSONObject jSONObject2 = new JSONObject();
					jSONObject2.put("user_id", Setting.newUserId);
					jSONObject2.put("device_id", Settings.Secure.getString(activity.getContentResolver(), "android_id"));
					jSONObject2.put("token", s);
					jSONObject2.put("sku", Setting.lastSku);
					jSONObject.put("k", AlarmReceiver.apiKey);
					jSONObject.put("sub", jSONObject2);

				}catch(Exception e){
				}
				// Verify at most once every 15 minutes unless forced
				if (b || System.currentTimeMillis() - lastVerifyTime > 900000) {
					// Both stamps are set before sending, so a second call made while this one is
					// in flight is also held back.
					Setting.lastCheckToken = System.currentTimeMillis();
					lastVerifyTime = System.currentTimeMillis();
					Request<JSONObject> jsonObjectRequest = new VerifySubscriptionRequest(util.StringUtil.appendAndBuild(new StringBuilder(), AlarmReceiver.apiBase, "verify"), jSONObject,
							new Response.Listener<JSONObject>(){
								@Override
								public void onResponse(JSONObject response){
									JSONObject object=(JSONObject)response;
									int syncState = IndiAlertDetailFragment.syncState;
									// A reply whose "s" is not 1 changes and stores nothing.
									if(object.optInt("s",0)==1){
										Setting.checkSubsStatus=0;
										// With "v" of 1, the user is marked paid with expiry "e"
										// and an optional tag. With 0 or 4, the user is marked
										// unpaid, and 4 also toasts. With 2, both stamps are
										// cleared so the next call verifies again. With 3, the
										// expiry is stored and isPaid lapses only after a day of
										// grace. Any other value leaves isPaid as it was.
										if(object.optInt("v",0)==1){
											Setting.subExpTime=object.optLong("e",0);
											Setting.isPaid=true;
											if(object.has("tag")){
												Setting.tag=object.optString("tag");
											}
										}else if(object.optInt("v",0)==0){
											Setting.isPaid=false;
										}else if(object.optInt("v",0)==4){
											Setting.isPaid=false;
											util.StringUtil.showToast(SubscriptionChecker.this.activity,"Limit one device per Subscription",1);
										}else if(object.optInt("v",0)==2){
											Setting.lastCheckToken = 0;
											SubscriptionChecker.lastVerifyTime = 0;
										}else if(object.optInt("v",0)==3){
											// Takes the later of the device clock and the backup
											// server time. With expiry at T, a now of T plus 25
											// hours is past the 24-hour grace and clears isPaid;
											// at T plus 23 hours isPaid is left alone.
											long nowSub = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(SubscriptionChecker.this.activity));
											Setting.subExpTime = object.optLong("e", 0);
											if(nowSub - Setting.subExpTime > 24*3600*1000){
												Setting.isPaid=false;
											}
										}
										SharedPreferences prefs = SubscriptionChecker.this.activity.getSharedPreferences("forex_alarm_data", 0);
										prefs.edit();
										SharedPreferences.Editor editor = prefs.edit();
										editor.putInt("checkSubsStatus", Setting.checkSubsStatus);
										editor.putLong("lastCheckToken", Setting.lastCheckToken);
										editor.putLong("subExpTime", Setting.subExpTime);
										if(object.has("tag")){
											editor.putString("tag", Setting.tag);
										}
										editor.putBoolean("isPaid", Setting.isPaid);
										editor.commit();
										Setting.savePrivateData(SubscriptionChecker.this.activity);
										String tag=Setting.tag;
									}
								}
							}
							,
									new Response.ErrorListener(){
										@Override
										public void onErrorResponse(VolleyError error){
											// A network failure sets status 2 and clears both
											// stamps, so the next call is not throttled.
											SharedPreferences prefs=SubscriptionChecker.this.activity.getSharedPreferences("forex_alarm_data",0);
											prefs.edit();
											Setting.checkSubsStatus=2;
											SharedPreferences.Editor editor=prefs.edit();
											editor.putInt("checkSubsStatus",Setting.checkSubsStatus);
											Setting.lastCheckToken=0;
											SubscriptionChecker.lastVerifyTime=0;
											editor.putLong("lastCheckToken",Setting.lastCheckToken);
											editor.commit();
											String tag=Setting.tag;
										}
									});
					jsonObjectRequest.setShouldCache(false);
					Request<JSONObject> request;
					RequestQueue requestQueue;
					requestQueue = SubscriptionChecker.requestQueue;
					request = jsonObjectRequest;
					// A 15-second timeout with no retries; caching is turned off above, so each
					// check reaches the server.
					jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000,0, 2F));
					requestQueue.add(request);
				}
			}else{
				SharedPreferences prefs=this.activity.getSharedPreferences("forex_alarm_data",0);
				prefs.edit();
				Setting.checkSubsStatus=2;
				SharedPreferences.Editor editor=prefs.edit();
				editor.putInt("checkSubsStatus",Setting.checkSubsStatus);
				editor.commit();
			}
		}
	}

	public PurchaseListener getPurchaseListener(){
		return this.purchaseListener;
	}

	/**
	 * Gives BillingManager the checker it reports purchases to.
	 */
	public final class PurchaseListener implements app.billing.BillingManager.PurchaseListener {
		public final SubscriptionChecker checker = SubscriptionChecker.this;
	}
}
