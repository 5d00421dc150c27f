/*
 * Receives push messages and applies any settings they carry to shared static fields and saved
 * preferences. It hands alarm work to AlarmReceiver by broadcast. In onMessageReceived, a
 * "symbolup" payload updates the symbol list and settings and broadcasts at once, while an "mt" of
 * "ind" or "price" forwards a message body. A notification payload that is not one of those is
 * shown through showNotification. The instance fields carry state from onMessageReceived to
 * onDestroy, which sends a fallback broadcast to AlarmReceiver when no symbol-update broadcast was
 * sent for the last message. onNewToken saves a changed registration token and sets
 * Setting.updateFcmToken.
 */
package com.tornenor.forexalarm.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;

import com.google.firebase.messaging.RemoteMessage;

import network.RequestQueueFactory;

import org.json.JSONArray;

import androidx.core.app.NotificationCompat;

public class FcmService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Shows a notification that reopens MainActivity, with its body in expanded big-text style.
     * The notification id is always 401, so each call replaces the previous notification. An empty
     * title becomes the auto_title string. Every exception is swallowed, including the one a null
     * title throws at the length check, and then nothing is shown.
     */
    public static void showNotification(Context context, String title, String body) {
        try {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            // If MainActivity is already in the task, CLEAR_TOP closes the activities above it
            // rather than stacking another copy on top.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. FLAG_IMMUTABLE is
            // required when targeting Android 12 and later.
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.tornenor.forexalarmFcmNoti");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            if (title.length() <= 0)
                title = context.getString(R.string.auto_title);
            builder.setContentTitle(title);
            builder.setAutoCancel(true);
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            builder.setContentIntent(intent);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from Android 8.0. The channel is created once, with
            // high importance, and then reused. On those versions the builder's channel id must
            // match it, or the notification is not posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mNotificationManager.getNotificationChannel("com.tornenor.forexalarmFcmNoti") == null) {
                    NotificationChannel channel = new NotificationChannel("com.tornenor.forexalarmFcmNoti", "Server Notification", NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(channel);
                }
            }

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(body);
            builder.setStyle(bigTextStyle);
            mNotificationManager.notify(401, builder.build());
        } catch (Exception ex) {
        }
    }

    /**
     * Last indicator or price text. It is static so the broadcasts and onDestroy read the same
     * value.
     */
    public static String messageBody = "";
    /**
     * -9 is the default state sent to AlarmReceiver as "noalarm"; a symbol update sets -11.
     */
    public int alarmState = -9;
    /**
     * hasSymbolUpdate marks that a broadcast was already sent for the current message, so
     * onDestroy skips its own. indiMessage and priceMessage tell which forwarded kind the message
     * was. allowAbort is cleared by a "noabort" key and is not set back to true in this class, so
     * it stays false for later messages handled by the same instance.
     */
    public boolean hasSymbolUpdate = false, indiMessage = false, priceMessage = false, allowAbort = true;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Reset for each message, so onDestroy reacts only to the most recent one.
        alarmState = -9;
        hasSymbolUpdate = false;
        try {
            indiMessage = false;
            priceMessage = false;
            if (remoteMessage.getData().size() > 0) {
                if (remoteMessage.getData().containsKey("symbolup")) {
                    alarmState = -11;
                    hasSymbolUpdate = true;
                    // A malformed array throws a JSONException that jumps to the outer catch. That
                    // skips every later key, broadcast and notification for this message.
                    SchedulingService.symbolUpList = new JSONArray(remoteMessage.getData().getOrDefault("symbolup", null).toString());
                    if (remoteMessage.getData().containsKey("fixdelayF"))
                        Setting.fixdelayF = Long.parseLong(remoteMessage.getData().getOrDefault("fixdelayF", null).toString());
                    if (remoteMessage.getData().containsKey("fixdelay"))
                        Setting.fixdelay = Long.parseLong(remoteMessage.getData().getOrDefault("fixdelay", null).toString());
                    // Keys are applied in this order. A secret key from "n_h_k" or "b_k_k"
                    // therefore overwrites one from "skey", and "b_k_k" wins when both are
                    // present.
                    if (remoteMessage.getData().containsKey("skey")) {
                        Setting.secretKey = remoteMessage.getData().getOrDefault("skey", null).toString();
                    }
                    if (remoteMessage.getData().containsKey("n_h_k")) {
                        // commit writes synchronously, so the URL and key are on disk before
                        // handling continues.
                        SharedPreferences sharedPreferences = getSharedPreferences("forex_alarm_data", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("fxurl", remoteMessage.getData().getOrDefault("n_h_k", null).toString());
                        Setting.secretKey = "FX_SECRET_KEY_1";
                        editor.putString("secretKey", Setting.secretKey);
                        editor.commit();
                        editor.commit();
                    }
                    if (remoteMessage.getData().containsKey("b_k_k")) {
                        SharedPreferences sharedPreferences = getSharedPreferences("forex_alarm_data", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("oourl", remoteMessage.getData().getOrDefault("b_k_k", null).toString());
                        Setting.secretKey = "OO_SECRET_KEY_1";
                        editor.putString("secretKey", Setting.secretKey);
                        editor.commit();
                        editor.commit();
                    }
                    if (remoteMessage.getData().containsKey("ffs")) {
                        Setting.forceFreeServerId = Long.parseLong(remoteMessage.getData().getOrDefault("ffs", null).toString());
                    }
                    if (remoteMessage.getData().containsKey("fs")) {
                        Setting.forceServer = Long.parseLong(remoteMessage.getData().getOrDefault("fs", null).toString());
                    }
                    if (remoteMessage.getData().containsKey("frt")) {
                        SchedulingService.forceRefresh = true;
                    }
                    if (remoteMessage.getData().containsKey("ibt")) {
                        SchedulingService.lastBroadcastTime = System.currentTimeMillis();
                    }
                    if (remoteMessage.getData().containsKey("fxost")) {
                        Setting.fxOffSetTime = Long.parseLong(remoteMessage.getData().getOrDefault("fxost", null).toString());
                    }
                    if (remoteMessage.getData().containsKey("mks")) {
                        AlarmReceiver.marketStateOverride = Integer.parseInt(remoteMessage.getData().getOrDefault("mks", null).toString());
                    }
                    // serverTime only moves forward. With serverTime at 1000, an "st" of 900 is
                    // ignored and an "st" of 1200 replaces it.
                    if (remoteMessage.getData().containsKey("st"))
                        if (Long.parseLong(remoteMessage.getData().getOrDefault("st", null).toString()) > RequestQueueFactory.serverTime)
                            RequestQueueFactory.serverTime = Long.parseLong(remoteMessage.getData().getOrDefault("st", null).toString());

                    // Broadcasts noalarm -11 now and sets hasSymbolUpdate, so onDestroy does not
                    // send a second broadcast for this message.
                    Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
                    intent.putExtra("noalarm", alarmState);
                    sendBroadcast(intent);
                    hasSymbolUpdate = true;
                }
                if (remoteMessage.getData().containsKey("upsub")) {
                    // Has its own try, so a failed user-info fetch does not stop handling of the
                    // remaining keys.
                    try {
                        AlarmReceiver.fetchUserInfo(getApplicationContext());
                    } catch (Exception ex) {
                    }
                }
                if (remoteMessage.getData().containsKey("noabort")) {
                    allowAbort = false;
                }

                if (remoteMessage.getData().containsKey("mt")
                        && remoteMessage.getData().getOrDefault("mt", null).toString().equals("ind")) {
                    indiMessage = true;
                    // A missing "minfo" makes toString throw, so neither messageBody nor the
                    // broadcast is updated.
                    messageBody = remoteMessage.getData().getOrDefault("minfo", null).toString();
                    if (indiMessage) {
                        Intent intentInd = new Intent(getApplicationContext(), AlarmReceiver.class);
                        intentInd.putExtra("indimess", 1);
                        intentInd.putExtra("body", FcmService.messageBody);
                        intentInd.putExtra("allowAbort", allowAbort);
                        sendBroadcast(intentInd);
                    }
                }
                if (remoteMessage.getData().containsKey("mt")
                        && remoteMessage.getData().getOrDefault("mt", null).toString().equals("price")) {
                    priceMessage = true;
                    messageBody = remoteMessage.getData().getOrDefault("minfo", null).toString();
                    if (priceMessage) {
                        Intent intentInd = new Intent(getApplicationContext(), AlarmReceiver.class);
                        intentInd.putExtra("pricemess", 1);
                        intentInd.putExtra("body", FcmService.messageBody);
                        intentInd.putExtra("allowAbort", allowAbort);
                        sendBroadcast(intentInd);
                    }
                }
            }
            // A notification payload is shown only when the message was not forwarded as an
            // indicator or price message, and not when its title or body is "RatesSync". A null
            // title or body throws here and is swallowed.
            if (remoteMessage.getNotification() != null && !indiMessage && !priceMessage) {
                if (!remoteMessage.getNotification().getTitle().equals("RatesSync") && !remoteMessage.getNotification().getBody().equals("RatesSync")) {
                    FcmService.showNotification(this, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
                }
            }
            // Because the flags are cleared here, onDestroy finds them true only when an exception
            // skipped these lines.
            indiMessage = false;
            priceMessage = false;
        } catch (Exception ex) {
        }
    }

    @Override
    public void onNewToken(String token) {
        // Acts only on a token that differs from the stored one. The flag and the token are
        // committed together, so after a restart updateFcmToken is still saved as true.
        if (!token.equals(Setting.fcmToken)) {
            Setting.fcmToken = token;
            Setting.updateFcmToken = true;
            SharedPreferences sharedPreferences = getSharedPreferences("forex_alarm_data", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("updateFcmToken", Setting.updateFcmToken);
            editor.putString("fcmToken", Setting.fcmToken);
            editor.commit();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Runs only if no symbol-update broadcast was sent for the last message. It records
            // lastPushTime and sends alarmState, which is -9 unless changed, to AlarmReceiver. It
            // adds an indicator or price body only if a flag survived onMessageReceived.
            if (!hasSymbolUpdate) {
                Setting.lastPushTime = System.currentTimeMillis();
                Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
                intent.putExtra("noalarm", alarmState);
                if (indiMessage) {
                    intent.putExtra("indimess", 1);
                    intent.putExtra("body", FcmService.messageBody);
                    intent.putExtra("allowAbort", allowAbort);
                }
                if (priceMessage) {
                    intent.putExtra("pricemess", 1);
                    intent.putExtra("body", FcmService.messageBody);
                    intent.putExtra("allowAbort", allowAbort);
                }
                sendBroadcast(intent);
                hasSymbolUpdate = true;
                indiMessage = false;
                priceMessage = false;
            }
        } catch (Exception ex) {
        }
        // Called outside the try, so the parent teardown runs even if the broadcast fails.
        super.onDestroy();
    }
}
