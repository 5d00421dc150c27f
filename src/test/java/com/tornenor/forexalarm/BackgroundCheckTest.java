package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.tornenor.forexalarm.service.AlarmReceiver;
import com.tornenor.forexalarm.service.MySpeakService;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubserver.AppServer;

/**
 * Job: the background check. AlarmReceiver gets its broadcast with the app closed, fetches the
 * prices of the active alarms from the server, alerts, and schedules its next run; the alert's
 * Stop action switches the alarm off.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The app was installed, opened once (config, user) and closed. */
    @Before
    public void openedOnceAndClosed() {
        TestHost.fetchConfig(TestHost.launch(new Intent(Intent.ACTION_MAIN)));
        assertTrue(TestHost.waitFor(() -> Setting.newUserId > 0 && Setting.tag.length() > 0, 10000));
        TestHost.closeAll();
        notifications.cancelAll();
        // A later run in the app's process: the receiver keeps its alarm list and the time of its
        // last run (runs closer than 4 s are dropped) in static fields.
        AlarmReceiver.alarmList = null;
        AlarmReceiver.lastTaskTime = 0;
        // The market state the server pushes (FCM "mks" 1: open), so the check runs on any day.
        AlarmReceiver.marketStateOverride = 1;
        Setting.isPaid = false;
        Setting.curVoiceMode = 0;
        Setting.watchList = true;
    }

    private static JSONArray pair(String symbol, double below, double above, long id) throws Exception {
        return new JSONArray()
                .put(new JSONObject().put("name", symbol).put("cate", "Currencies").put("active", true).put("cond", 1)
                        .put("rate", below).put("note", "").put("sound", "").put("id", id).put("alert_mode", 1).put("lnoti", 0))
                .put(new JSONObject().put("name", symbol).put("cate", "Currencies").put("active", true).put("cond", 2)
                        .put("rate", above).put("note", "").put("sound", "").put("id", id + 1).put("alert_mode", 1).put("lnoti", 0));
    }

    private void store(JSONArray... pairs) {
        JSONArray list = new JSONArray();
        for (JSONArray p : pairs) list.put(p);
        TestHost.prefs().edit().putString("list_alarm", list.toString()).commit();
    }

    private JSONArray stored() throws Exception {
        return new JSONArray(TestHost.prefs().getString("list_alarm", "[]"));
    }

    private static Map<String, Double> prices(Object... symbolPrice) {
        Map<String, Double> m = new LinkedHashMap<>();
        for (int i = 0; i < symbolPrice.length; i += 2) m.put((String) symbolPrice[i], (Double) symbolPrice[i + 1]);
        return m;
    }

    /** The broadcast as the app and AlarmManager send it; waits until it has answered. */
    private void receive(int id) {
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("noalarm", -1));
        TestHost.waitFor(() -> notification(id) != null, 5000);
    }

    private Notification notification(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void pricesFetchedAlertedSpokenAndRescheduledThenStopped() throws Exception {
        store(pair("AUDCAD", 1.05, 1.25, 501));
        AppServer.setPrices(prices("AUDCAD", 1.0), Collections.emptyMap());
        Setting.curVoiceMode = 2; // voice and sound
        long start = System.currentTimeMillis();
        receive(1);

        Notification alarm = notification(1);
        assertNotNull("alarm notification", alarm);
        assertEquals("AUDCAD: 1.0\nAlarm <= 1.05", title(alarm));
        NotificationChannel channel = notifications.getNotificationChannel(alarm.getChannelId());
        assertEquals("com.tornenor.forexalarm_pricedownlp", channel.getId());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.sounddown), channel.getSound());
        assertEquals(AudioAttributes.USAGE_ALARM, channel.getAudioAttributes().getUsage());
        // The watch list summary, on its ongoing notification 0.
        Notification summary = notification(0);
        assertNotNull("summary notification", summary);
        assertEquals("AUDCAD: 1.0", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The speech work handed to MySpeakService.
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(MySpeakService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
        // The next run, an interval from now.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(next.triggerAtTime >= start + Setting.interval);

        // Stop switches that alarm off and removes its notification.
        assertEquals("Stop", alarm.actions[0].title.toString());
        alarm.actions[0].actionIntent.send();
        TestHost.idle();
        JSONArray list = stored();
        assertFalse(list.getJSONArray(0).getJSONObject(0).getBoolean("active"));
        assertTrue(list.getJSONArray(0).getJSONObject(1).getBoolean("active"));
        assertNull(notification(1));
    }

    @Test
    public void firstRunInANewProcessFillsAMissingCategory() throws Exception {
        AlarmReceiver.spotRates = null; // a new process: the symbol tables are not built yet
        JSONArray pair = pair("AUDCAD", 1.05, 1.25, 501);
        pair.getJSONObject(0).remove("cate");
        store(pair);
        AppServer.setPrices(prices("AUDCAD", 1.0), Collections.emptyMap());
        receive(1);
        assertEquals("Currencies", stored().getJSONArray(0).getJSONObject(0).getString("cate"));
    }

    @Test
    public void messagesArrivingWhileTheSpeechEngineStartsAreSpokenInOrder() {
        MySpeakService.tts = null;
        MySpeakService service = Robolectric.setupService(MySpeakService.class);
        service.onHandleWork(new Intent().putExtra("MESSAGE", "AUDCAD 1.0"));
        service.onHandleWork(new Intent().putExtra("MESSAGE", "NZDCAD 0.8"));
        ShadowTextToSpeech engine = shadowOf(MySpeakService.tts);
        assertTrue(engine.getSpokenTextList().isEmpty());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("AUDCAD 1.0", "NZDCAD 0.8"), engine.getSpokenTextList());
    }

    @Test
    public void freeUserChecksOnlyFreeAlarmsOfUnlockedSymbols() throws Exception {
        // Every alarm's ">=" side is crossed. XAUUSD is in lockSymbol; the free limit is 2 alarms.
        store(pair("XAUUSD", 1000, 2000, 10), pair("AUDCAD", 0.5, 0.9, 20), pair("NZDCAD", 0.5, 0.7, 30));
        AppServer.setPrices(prices("XAUUSD", 2100.0, "AUDCAD", 0.95, "NZDCAD", 0.8), Collections.emptyMap());
        receive(2);
        assertEquals("AUDCAD: 0.95\nAlarm >= 0.9", title(notification(2)));
        assertNull("locked symbol", notification(1));
        assertNull("past the free limit", notification(3));

        Setting.isPaid = true; // set by the test alone: the billing stand-in answers unpaid
        AlarmReceiver.lastTaskTime = 0;
        receive(3);
        assertEquals("XAUUSD: 2100.0\nAlarm >= 2000.0", title(notification(1)));
        assertEquals("NZDCAD: 0.8\nAlarm >= 0.7", title(notification(3)));
    }

    @Test
    public void settingsOffLeaveOutSummarySpeechAndStop() throws Exception {
        Setting.watchList = false;
        Setting.curVoiceMode = 0;
        Setting.alertOption = 1; // the Stop action for paid users only
        try {
            store(pair("AUDCAD", 1.05, 1.25, 501));
            AppServer.setPrices(prices("AUDCAD", 1.3), Collections.emptyMap());
            receive(1);
            assertEquals("AUDCAD: 1.3\nAlarm >= 1.25", title(notification(1)));
            assertEquals("com.tornenor.forexalarm_priceuplp", notification(1).getChannelId());
            assertNull(notification(1).actions);
            assertNull("no summary", notification(0));
            assertNull("no speech", ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1));
        } finally {
            Setting.alertOption = 2;
        }
    }

    @Test
    public void forcedBackupServerReadsTheRatesFeed() throws Exception {
        Setting.forceServer = 3; // the server's push "fs": the rates feed (defaultUrl)
        try {
            store(pair("AUDCAD", 1.05, 1.25, 501));
            AppServer.setPrices(prices("AUDCAD", 1.01), Collections.emptyMap());
            receive(1);
            assertEquals("AUDCAD: 1.01\nAlarm <= 1.05", title(notification(1)));
        } finally {
            Setting.forceServer = -1;
        }
    }
}
