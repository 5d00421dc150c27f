/*
 * Handles taps on a row's second on/off switch. In new mode it sets "active" on the second entry
 * of that row's local alarm pair, saves the list and, when switching on, wakes AlarmReceiver.
 * Otherwise it sends the cloud alert's "ua" state to the server.
 */
package com.tornenor.forexalarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.tornenor.forexalarm.service.AlarmReceiver;

import org.json.JSONObject;

public final class SecondAlarmToggleListener implements View.OnClickListener{
	public final AlarmAdapter.AlarmViewHolder holder;
	public final AlarmAdapter adapter;

	public SecondAlarmToggleListener(AlarmAdapter adapter, AlarmAdapter.AlarmViewHolder holder){
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View view){
		if(adapter.newMode){
			try{
				// Index 1 of the row's array is the second alarm; a row with fewer than two
				// entries is skipped, but the list is still saved.
				MainActivity.alarmList.getJSONArray(holder.getAdapterPosition()).getJSONObject(1).put("active", holder.secondEnabledSwitch.isChecked());
			}catch(Exception ignored){
			}
			SharedPreferences.Editor editor = view.getContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
			editor.putString("list_alarm", MainActivity.alarmList.toString());
			editor.commit();
			// All three holders get the same reference, so later edits through any one of them are
			// seen by the others.
			AlarmReceiver.alarmList = MainActivity.alarmList;
			AddAlarmActivity.alarmList = MainActivity.alarmList;
			adapter.items = MainActivity.alarmList;
			if(holder.secondEnabledSwitch.isChecked()){
				final Intent intent = new Intent(view.getContext(), AlarmReceiver.class);
				intent.putExtra("noalarm", -1);
				view.getContext().sendBroadcast(intent);
			}
		}else{
			try{
				JSONObject alert;
				// Parsing the string form makes a separate copy, so the adapter's row is not
				// changed before the request is sent.
				alert = new JSONObject(adapter.items.getJSONObject(holder.getAdapterPosition()).toString());
				alert.getJSONObject("data").getJSONObject("ua").put("act", this.holder.secondEnabledSwitch.isChecked() ? 1 : 0);
				MainActivity.cloudPriceAlertId = alert.optLong("id", 0L);
				MainActivity.instance.hideLoading();
				AddAlarmActivity.sendAlarmRequest(alert, 1, 0, false);
			}catch(Exception ignored){
			}
		}
	}
}
