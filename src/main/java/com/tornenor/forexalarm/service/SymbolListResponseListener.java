/*
 * Handles the server's symbol list reply. A status "s" above 100 only shows a rate-limited
 * permission toast. Otherwise each entry under "d" updates or creates its price record in
 * AlarmReceiver.binanceRates. A full sync also rebuilds Setting.symbolInfoMap, keeping only
 * symbols whose time "t" is within 24 hours of the latest server time. When a full sync finds more
 * than 50 such symbols, the symbol list and info map are persisted and a reload is signalled.
 */
package com.tornenor.forexalarm.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.tornenor.forexalarm.AddAlarmActivity;
import com.tornenor.forexalarm.Setting;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SymbolListResponseListener implements Response.Listener
{
	/*Global fields*/
	private final boolean fullSync;

	@Override
	public final void onResponse(Object o)
	{
		JSONObject response = (JSONObject) o;
		try
		{
			if(response.optInt("s") > 100)
			{
				/*Warn at most once every two minutes*/
				if((System.currentTimeMillis() - AlarmReceiver.lastToastTime) > 2 * 60 * 1000)
				{
					AlarmReceiver.lastToastTime = System.currentTimeMillis();
					Toast.makeText(AlarmReceiver.context, "You do not have permissions to access the server (" + response.optInt("s") + "), please reopen the app or wait a moment if you have just purchased.", Toast.LENGTH_LONG).show();
				}
				return;
			}
			//
			JSONObject jo_d = response.getJSONObject("d");
			SharedPreferences prefs = AlarmReceiver.context.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
			JSONArray changedList = new JSONArray();
			//
			Setting.symbolInfoNew = prefs.getString("symbolInfo_new", "{}");
			Setting.symbolInfoMap = new JSONObject(Setting.symbolInfoNew);
			//
			JSONArray jo_d_names = jo_d.names();
			int jo_d_len = jo_d_names.length();
			//
			for(int i = 0; i < jo_d_len; i++)
			{
				try
				{
					JSONObject jo = jo_d.getJSONObject(jo_d_names.optString(i));
					//
					if(fullSync)
					{
						// For example, an entry whose "t" is 30 hours off the server time is
						// removed from the info map and left out of changedList. Kept entries
						// store "ft" (default 20) and "os" (default the symbol itself).
						if(Math.abs(Setting.getLatestServerTime() - jo.optLong("t", 0)) < 24 * 60 * 60 * 1000)
						{
							changedList.put(jo.optString("s", ""));
							//
							JSONObject jo_info = new JSONObject();
							jo_info.put("ft", jo.optInt("ft", 20));
							jo_info.put("os", jo.optString("os", jo.optString("s", "")));
							//
							Setting.symbolInfoMap.put(jo.optString("s", ""), jo_info);
						}
						else
						{
							if(Setting.symbolInfoMap.has(jo.optString("s", "")))
							{
								Setting.symbolInfoMap.remove(jo.optString("s", ""));
							}
						}
					}
					//
					if(AlarmReceiver.binanceRates.isNull(jo.optString("s", "")))
					{
						JSONObject tmpVal = new JSONObject();
						tmpVal.put("name", jo.optString("s", ""));
						tmpVal.put("rate", jo.optDouble("p", 0.0));
						//
						tmpVal.put("time", Setting.getLatestServerTime());
						tmpVal.put("info", "");
						tmpVal.put("decs", "");
						tmpVal.put("up", true);
						//
						tmpVal.put("cate", "Binance.com");
						//
						tmpVal.put("lt", Setting.getLatestServerTime());
						tmpVal.put("tg", 0);
						tmpVal.put("lnoti", 0);
						//
						AlarmReceiver.binanceRates.put(jo.optString("s", ""), tmpVal);
					}
					else
					{
						JSONObject tmpRate = AlarmReceiver.binanceRates.getJSONObject(jo.optString("s", ""));
						//
						tmpRate.put("rate", jo.optDouble("p", 0.0));
						tmpRate.put("time", Setting.getLatestServerTime());
						//
						tmpRate.put("lt", Setting.getLatestServerTime());
						tmpRate.put("up", true);
					}
				}
				catch(JSONException ex) {/* Ignored */}
			}
			//
			if(fullSync && changedList.length() > 50)
			{
				SharedPreferences pre = AlarmReceiver.context.getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pre.edit();
				//
				JSONObject all_symbol_list = new JSONObject(pre.getString("all_symbol_list", Setting.priceSymbols));
				all_symbol_list.put("Binance-EX", changedList);
				//
				editor.putString("all_symbol_list", all_symbol_list.toString());
				// commit writes synchronously, so the data is stored before the reload flags below
				// change.
				editor.commit();
				//
				SharedPreferences.Editor editor2 = prefs.edit();
				Setting.symbolInfoNew = Setting.symbolInfoMap.toString();
				editor2.putString("symbolInfo_new", Setting.symbolInfoNew);
				editor2.commit();
				//
				if(app.alert.ui.IndiAlertDetailFragment.syncState == 1)
				{
					app.alert.ui.IndiAlertDetailFragment.syncState = 2;
				}
				else
				{
					AddAlarmActivity.pendingReload = fullSync;
				}
			}
		}
		catch(Exception ex) {/* Ignored */}
	}

	public SymbolListResponseListener(final boolean fullSync)
	{
		this.fullSync = fullSync;
	}
}
