/*
 * Handles push extras delivered as a broadcast and applies the same configuration keys as
 * FcmService. It then decides whether to abort the broadcast and whether to forward it to
 * AlarmReceiver. onReceive walks every extra, classifying the message through local flags and a
 * noalarm code (-9 plain, -10 for sync or market-open text, -11 for a symbol update) and writing
 * settings as keys appear. Afterwards it aborts for sync, symbol-update and indicator or price
 * messages. It forwards a combined intent to AlarmReceiver unless "noabort" was present.
 * FcmService also writes symbolUpList, forceRefresh and lastBroadcastTime.
 */
package com.tornenor.forexalarm.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.tornenor.forexalarm.Setting;

import java.util.Arrays;

import network.RequestQueueFactory;

import org.json.JSONArray;

public class SchedulingService extends BroadcastReceiver {
    public static long lastBroadcastTime;

    /**
     * indiMode tells "ind" from "price" once isIndiMess is set. It and forceRefresh are reset at
     * the start of each onReceive.
     */
    public static boolean indiMode = false, forceRefresh = false;
    public static JSONArray symbolUpList;

    @Override
    public void onReceive(Context context, Intent intent) {
        String messageBody = "";
        boolean isIndiMess = false;
        indiMode = false;
        boolean allowAbort = true;
        forceRefresh = false;
        int noalarm = -9;

        try {
            if (intent.getExtras() == null)
                allowAbort = true;
            // Bundle key order is not specified. A null value throws at the text check below,
            // which is outside the per-key try; that ends the loop and skips the abort step, while
            // the forward at the end still runs.
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);

                // -10 never replaces -11, and a later "symbolup" lifts -10 to -11, so a symbol
                // update wins whichever key comes first. Text under the "message" key is not
                // checked.
                if (value.toString().indexOf("Rates Sync") >= 0 || value.toString().indexOf("Market Open") >= 0) {
                    if (!key.equals("message")) {
                        if (noalarm != -11)
                            noalarm = -10;
                    }
                }
                // Each key has its own try, so a bad value such as a non-numeric "fixdelay" skips
                // only that key.
                try {
                    if (key.equals("mt") && value.toString().equals("ind")) {
                        isIndiMess = true;
                        SchedulingService.indiMode = true;
                        isIndiMess = true;
                    }
                    if (key.equals("mt") && value.toString().equals("price")) {
                        isIndiMess = true;
                    }
                    if (key.equals("noabort")) {
                        // trim the notification drawer to the newest entries
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                StatusBarNotification[] toastDrawerList = manager.getActiveNotifications();
                                if (toastDrawerList.length > Setting.maxNotiDraw) {
                                    // Sorted newest first, the loop cancels from the oldest end
                                    // down to index maxNotiDraw. With 7 active and maxNotiDraw 5,
                                    // indices 6 and 5 are cancelled and the 5 newest stay.
                                    Arrays.sort(toastDrawerList, new PostTimeComparator());
                                    for (int i = toastDrawerList.length - 1; i >= Setting.maxNotiDraw; i--) {
                                        try {
                                            manager.cancel(toastDrawerList[i].getTag(), toastDrawerList[i].getId());
                                        } catch (Exception ex2) {
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }

                        // A "noabort" message is then neither aborted for indicator or price
                        // reasons nor forwarded below.
                        allowAbort = false;
                    }
                    if (key.equals("upsub")) {
                        try {
                            AlarmReceiver.fetchUserInfo(context);
                        } catch (Exception ex) {
                        }
                    }
                    if (key.equals("minfo")) {
                        messageBody = value.toString();
                    }
                    // Unlike FcmService, this path also records lastPushTime for a symbol update.
                    if (key.equals("symbolup")) {
                        noalarm = -11;
                        symbolUpList = new JSONArray(value.toString());
                        Setting.lastPushTime = System.currentTimeMillis();
                        noalarm = -11;
                    }
                    if (key.equals("fixdelayF")) {
                        Setting.fixdelayF = Long.parseLong(value.toString());
                    }
                    if (key.equals("fixdelay")) {
                        Setting.fixdelay = Long.parseLong(value.toString());
                    }
                    if (key.equals("skey")) {
                        Setting.secretKey = value.toString();
                    }
                    // Keys are applied in bundle order. When "skey", "n_h_k" and "b_k_k" appear
                    // together, the secret key left in Setting depends on that order.
                    if (key.equals("n_h_k")) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("forex_alarm_data", context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("fxurl", value.toString());
                        Setting.secretKey = "FX_SECRET_KEY_2";
                        editor.putString("secretKey", Setting.secretKey);
                        editor.commit();
                    }
                    if (key.equals("b_k_k")) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("forex_alarm_data", context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("oourl", value.toString());
                        Setting.secretKey = "OO_SECRET_KEY_2";
                        editor.putString("secretKey", Setting.secretKey);
                        editor.commit();
                    }
                    if (key.equals("ffs")) {
                        Setting.forceFreeServerId = Long.parseLong(value.toString());
                    }
                    if (key.equals("fs")) {
                        Setting.forceServer = Long.parseLong(value.toString());
                    }
                    if (key.equals("frt")) {
                        forceRefresh = true;
                    }
                    if (key.equals("fxost")) {
                        Setting.fxOffSetTime = Long.parseLong(value.toString());
                    }
                    if (key.equals("mks")) {
                        AlarmReceiver.marketStateOverride = Integer.parseInt(value.toString());
                    }
                    if (key.equals("st")) {
                        if (Long.parseLong(value.toString()) > RequestQueueFactory.serverTime)
                            RequestQueueFactory.serverTime = Long.parseLong(value.toString());
                    }
                    if (key.equals("ibt")) {
                        lastBroadcastTime = System.currentTimeMillis();
                    }
                } catch (Exception e3) {
                }
            }
            try {
                // Example: a "price" message without "noabort" has isIndiMess and allowAbort both
                // true, so it is aborted and then forwarded with pricemess 1. The same message
                // with "noabort" is neither aborted nor forwarded.
                if (noalarm == -10 || noalarm == -11 || (isIndiMess && allowAbort)) {
                    super.abortBroadcast();
                }
            } catch (Exception e2) {
            }

        } catch (Exception e) {
        }

        // Runs even when parsing failed above. It carries noalarm and, for indicator or price
        // messages, the body and the abort flag.
        try {
            Intent intentInd = new Intent(context, AlarmReceiver.class);
            intentInd.putExtra("noalarm", noalarm);
            if (isIndiMess) {
                if (SchedulingService.indiMode) {
                    intentInd.putExtra("indimess", 1);
                } else {
                    intentInd.putExtra("pricemess", 1);
                }
                intentInd.putExtra("allowAbort", allowAbort);
                intentInd.putExtra("body", messageBody);
            }
            if (allowAbort)
                context.sendBroadcast(intentInd);
        } catch (Exception ex) {
        }
    }
}
