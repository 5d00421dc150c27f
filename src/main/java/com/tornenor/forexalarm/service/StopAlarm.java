/*
 * Turns off an alarm entry when a stop action is broadcast, saves the change and shares the
 * updated list with MainActivity and AlarmReceiver. An entry is found either by its stored id
 * (local_id) or by list position plus symbol, target rate and optional condition. The in-memory
 * list is used when it has entries; otherwise the saved "list_alarm" JSON is read. Afterwards it
 * cancels the notification numbered index + 1 and stops any speech that is playing.
 */
package com.tornenor.forexalarm.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.Setting;

import org.json.JSONArray;
import org.json.JSONObject;

public class StopAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String symbol = intent.getStringExtra("name");
        int index = intent.getIntExtra("index", -1);
        long local_id = intent.getLongExtra("local_id", 0);
        double rate = intent.getDoubleExtra("target", 0);
        int cond = intent.getIntExtra("cond", -1);
        // Nothing runs unless an index or a positive local id was supplied, since the defaults are
        // -1 and 0. A local id takes precedence over the index.
        if (index >= 0 || local_id > 0) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences("forex_alarm_data", context.MODE_PRIVATE);
                JSONArray alarmList = MainActivity.alarmList;
                // A null or empty in-memory list falls back to the saved JSON. Unreadable saved
                // data leaves an empty list, and then no entry is changed.
                if (alarmList == null || alarmList.length() == 0) {
                    alarmList = new JSONArray();
                    try {
                        String dataVal = sharedPreferences.getString("list_alarm", null);
                        if (dataVal != null)
                            alarmList = new JSONArray(dataVal);
                    } catch (Exception ex) {
                    }
                }
                if (alarmList.length() > 0) {
                    // Each list item is an array whose first and second objects carry ids; the
                    // default -2 never matches a positive local id. The first match is
                    // deactivated, saved and published, and the search stops. An item with fewer
                    // than two objects throws and ends the search.
                    if (local_id > 0) {
                        try {
                            for (int i = 0; i < alarmList.length(); i++) {
                                if (alarmList.getJSONArray(i).getJSONObject(0).optLong("id", -2) == local_id) {
                                    alarmList.getJSONArray(i).getJSONObject(0).put("active", false);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("list_alarm", alarmList.toString());
                                    editor.commit(); // commit changes

                                    MainActivity.isPriceDataLoaded = true;
                                    MainActivity.alarmList = alarmList;
                                    AlarmReceiver.alarmList = alarmList;

                                    break;
                                }
                                if (alarmList.getJSONArray(i).getJSONObject(1).optLong("id", -2) == local_id) {
                                    alarmList.getJSONArray(i).getJSONObject(1).put("active", false);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("list_alarm", alarmList.toString());
                                    editor.commit(); // commit changes

                                    MainActivity.isPriceDataLoaded = true;
                                    MainActivity.alarmList = alarmList;
                                    AlarmReceiver.alarmList = alarmList;

                                    break;
                                }
                            }
                        } catch (Exception ex) {
                        }
                    } else {
                        // An index past the end is ignored. Every active object in that item with
                        // the same name and an exactly equal rate is deactivated, not just the
                        // first. A cond of 1 or more also requires an equal "cond" field: cond -1
                        // deactivates all matching objects, while cond 2 deactivates only those
                        // whose cond is 2.
                        if (index < alarmList.length()) {
                            JSONArray itemsArray = alarmList.getJSONArray(index);
                            for (int j = 0; j < itemsArray.length(); j++) {
                                JSONObject jsonItemObject = itemsArray.getJSONObject(j);
                                if (jsonItemObject.optBoolean("active", false)) {
                                    if (jsonItemObject.optString("name").equals(symbol)
                                            && jsonItemObject.optDouble("rate") == rate) {
                                        if (cond >= 1) {
                                            if (jsonItemObject.optDouble("cond") != cond)
                                                continue;
                                        } else {
                                            if (cond >= 1)
                                                continue;
                                        }
                                        jsonItemObject.put("active", false);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("list_alarm", alarmList.toString());

                                        // The navigation index is reset in memory and saved in the
                                        // same commit as the list.
                                        Setting.lastNavIndex = 0;
                                        editor.putInt("lastNavIndex", 0);

                                        editor.commit(); // commit changes

                                        MainActivity.isPriceDataLoaded = true;
                                        MainActivity.alarmList = alarmList;
                                        AlarmReceiver.alarmList = alarmList;

                                        MainActivity.focusIndicatorAlertId = index;
                                    }
                                }
                            }
                        }
                    }
                }

                try {
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification ids are index + 1. Index 3 cancels id 4; when only local_id was
                    // given, the default index -1 cancels id 0.
                    mNotificationManager.cancel(index + 1);
                } catch (Exception ex) {
                }
            } catch (Exception ex2) {
            }

            try {
                // Speech is stopped only when the voice mode is above 0 and the shared engine is
                // speaking.
                if (Setting.curVoiceMode > 0 && MySpeakService.tts != null && MySpeakService.tts.isSpeaking()) {
                    MySpeakService.tts.stop();
                }
            } catch (Exception ex) {
            }
        }
    }
}
