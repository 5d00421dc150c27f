/*
 * Checks how the app handles pushes under Robolectric. Each test first makes sure one indicator
 * alert and one price alert exist on the server and in the app's synced lists. It then sends a
 * message either straight into FcmService.onMessageReceived or as an ordered c2dm broadcast, and
 * checks the posted notifications, the stored alert history, Setting fields and shared
 * preferences. Setting and AlarmReceiver keep static state that the app and the tests share, so
 * paid() and free() overwrite the subscription fields a test relies on before it pushes anything.
 */
package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.tornenor.forexalarm.service.AlarmReceiver;
import com.tornenor.forexalarm.service.FcmService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push: FCM data and notification messages reach the app through FcmService and, as an ordered
 * c2dm broadcast, through SchedulingService; alerts become notifications, pushed settings and
 * prices are applied.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The broadcast action that FCM messages arrive under, so an ordered broadcast with it reaches
     * the app's receiver as a real push would.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /** An indicator alert on EURUSD and a cloud price alert on XAUUSD, as the app registers them. */
    private static final String INDI_ITEM = "{\"symbol\":\"EURUSD\",\"tf\":\"H1\",\"state\":1,\"data\":[],\"note\":\"\",\"sound\":\"\",\"active\":1,\"num\":1}";
    /**
     * The cloud price alert has a 2000 target under da and a 2050 target under ua; the
     * ordered-broadcast test pushes a 2051.2 hit titled "above 2050" against it.
     */
    private static final String PRICE_ITEM = "{\"symbol\":\"XAUUSD\",\"alert_mode\":1,\"sound_up\":\"\",\"sound_down\":\"\",\"cate\":1,"
            + "\"data\":{\"da\":{\"target\":2000,\"act\":1,\"note\":\"\"},\"ua\":{\"target\":2050,\"act\":1,\"note\":\"\"}}}";

    /**
     * Per-test state; JUnit builds a new PushTest instance for every test, so these are refilled
     * in start().
     */
    private Application app;
    private MainActivity activity;
    private FcmService fcm;
    /** The user's alerts on the server (registered once for the test JVM's user). */
    private static long indiId, priceId;

    @Before
    public void start() throws Exception {
        // Launches the main screen and requires a registered user, because Setting.newUserId is
        // the owner sent with each server request below.
        activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(TestHost.registered(activity));
        app = RuntimeEnvironment.getApplication();
        // The user's alerts on the server, and the app's own sync of them.
        JSONObject owner = new JSONObject().put("t", 0).put("u", Setting.newUserId).put("d", "" + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        // Each request parses a fresh copy of owner, so adding "l" for one alert kind never leaks
        // into the other request.
        if (indiId == 0) indiId = TestHost.post("reg", new JSONObject(owner.toString()).put("l", new JSONObject(INDI_ITEM))).getLong("id");
        if (priceId == 0) priceId = TestHost.post("reg_price", new JSONObject(owner.toString()).put("l", new JSONObject(PRICE_ITEM))).getLong("id");
        // Forces a sync of both lists. The wait below holds until Setting.subInfo has the price id
        // and Setting.indiAlarmList has the indicator id under EURUSD, so the pushes match alerts
        // the app already knows.
        activity.requestIndiAlarms(0, true);
        activity.requestPriceAlarms(0, true);
        assertTrue(TestHost.waitFor(() -> Setting.subInfo.has("" + priceId) && Setting.indiAlarmList.optJSONObject("EURUSD") != null
                && Setting.indiAlarmList.optJSONObject("EURUSD").has("" + indiId), 5000));
        // create() runs the service's onCreate, and the tests then call its callbacks directly
        // instead of going through Firebase.
        fcm = Robolectric.buildService(FcmService.class).create().get();
    }

    @After
    public void closeScreens() {
        // Closes the screens this test opened, so the next test's launch starts from a clean host.
        TestHost.closeAll();
    }

    /** Test-only paid state: a subscription SKU with its quota (TestHost.plan), valid for 30 days. */
    private static void paid() throws Exception {
        // The chained assignment sets both fullReward and subExpTime to now + 30 × 86,400,000 =
        // 2,592,000,000 ms.
        Setting.isPaid = true;
        TestHost.plan(new JSONArray("[5,5,5,5,5]"));
        Setting.fullReward = Setting.subExpTime = System.currentTimeMillis() + 30 * 86400000L;
    }

    private static void free() {
        // Clears every field paid() sets or relies on, so a free-user test does not inherit a
        // subscription from an earlier test in the same JVM.
        Setting.isPaid = false;
        Setting.lastSku = "none";
        Setting.useQuota = new JSONObject();
        Setting.quotaDB = new JSONArray();
    }

    /**
     * Returns the first posted notification whose channel id starts with the prefix, or null.
     * Matching by prefix means any channel whose id begins with the given text counts.
     */
    private Notification posted(String channelPrefix) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.getChannelId().startsWith(channelPrefix)) return n;
        }
        return null;
    }

    /**
     * Same prefix match as posted(), but it counts matches, so a duplicate post can be detected.
     */
    private int count(String channelPrefix) {
        int c = 0;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.getChannelId().startsWith(channelPrefix)) c++;
        }
        return c;
    }

    /**
     * Prefers the expanded big-style text and falls back to the plain text; String.valueOf gives
     * the text "null" when neither is set.
     */
    private static String text(Notification n) {
        CharSequence big = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
        return String.valueOf(big != null ? big : n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Takes alternating keys and values. For example, data("mt", "ind", "minfo", x) adds mt=ind
     * and minfo=x. An odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static RemoteMessage data(String... keyValues) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("424242@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) b.addData(keyValues[i], keyValues[i + 1]);
        return b.build();
    }

    @Test
    public void indicatorAlertPushedThroughFcmIsNotified() throws Exception {
        paid();
        // id ties the hit to the registered indicator alert; the bar value is what the test later
        // expects as the first entry of the stored history.
        String minfo = "{\"id\":" + indiId + ",\"bar\":1700000000000,\"p\":1.0842,\"k\":[3],\"tag\":\"i501\",\"title\":\"EURUSD H1 RSI\",\"body\":\"RSI crossed 70\"}";
        fcm.onMessageReceived(data("mt", "ind", "minfo", minfo));
        // The wait's result is not asserted here; the assertNotNull below reports the failure.
        TestHost.waitFor(() -> posted("com.tornenor.forexalarm_indi") != null, 3000);

        Notification n = posted("com.tornenor.forexalarm_indi");
        assertNotNull(n);
        assertEquals("EURUSD H1 RSI", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("RSI crossed 70", text(n));
        // The saved intent is what a tap on the notification would open; its extras must identify
        // the alert's kind, symbol and server id.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("indicator", open.getStringExtra("name"));
        assertEquals("EURUSD", open.getStringExtra("symbol"));
        assertEquals(indiId, open.getLongExtra("id", 0));
        // The hit is kept first in the alert's stored history.
        JSONArray his = new JSONObject(TestHost.prefs().getString("indi_alarm_list", "{}")).getJSONObject("EURUSD").getJSONObject("" + indiId).getJSONArray("his");
        assertEquals(1700000000000L, his.getJSONArray(0).getLong(0));

        // The same hit delivered again is not notified twice.
        fcm.onMessageReceived(data("mt", "ind", "minfo", minfo));
        // Drains pending main-looper work so a second notification, if one were posted, would be
        // visible to count().
        TestHost.idle();
        assertEquals(1, count("com.tornenor.forexalarm_indi"));
    }

    @Test
    public void freeUserOverTheIndicatorLimitIsWarnedInsteadOfAlerted() throws Exception {
        free();
        // The warning also reloads the indicator alerts from the server once that is due; the
        // sound the user chose for the symbol stays.
        Setting.timeToDeacticeUser = 1;
        // Puts a chosen sound on EURUSD's state so the test can check that the reload does not
        // overwrite it.
        Setting.indiAlarmState.put("EURUSD", new JSONObject().put("active", 1).put("sound", "content://media/internal/audio/media/7"));
        fcm.onMessageReceived(data("mt", "ind", "minfo", "{\"id\":" + indiId + ",\"bar\":1700000360000,\"p\":1.09,\"k\":[1],\"tag\":\"i502\",\"title\":\"t\",\"body\":\"b\"}"));
        TestHost.idle();
        // The free user gets no indicator notification, only the warning on the FcmNoti channel.
        assertNull(posted("com.tornenor.forexalarm_indi"));
        Notification warning = posted("com.tornenor.forexalarmFcmNoti");
        assertNotNull(warning);
        assertTrue(text(warning), text(warning).contains("exceeded the allowed number of indicators"));
        assertTrue(TestHost.waitFor(() -> Setting.timeToDeacticeUser > System.currentTimeMillis() + 86400000L, 5000));
        assertEquals("content://media/internal/audio/media/7", Setting.indiAlarmState.getJSONObject("EURUSD").getString("sound"));
    }

    @Test
    public void priceAlertArrivesAsOrderedC2dmBroadcast() throws Exception {
        paid();
        // Firebase's own receiver listens after the app's (lower priority).
        final int[] reachedFirebase = {0};
        IntentFilter filter = new IntentFilter(RECEIVE);
        // Priority 0 sits below the app's receiver, so this one is reached only if the app does
        // not abort the ordered broadcast.
        filter.setPriority(0);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reachedFirebase[0]++;
            }
        }, filter);

        // from and google.message_id mimic the extras a real FCM delivery carries; the first
        // element of his is what the stored price history must hold afterwards.
        Intent push = new Intent(RECEIVE).putExtra("from", "424242").putExtra("google.message_id", "0:1")
                .putExtra("mt", "price").putExtra("minfo", "{\"id\":" + priceId + ",\"tag\":\"p" + priceId + "\",\"his\":[1700000000,2051.2,1],\"title\":\"XAUUSD above 2050\",\"body\":\"XAUUSD 2051.2\"}");
        app.sendOrderedBroadcast(push, null);
        TestHost.waitFor(() -> posted("com.tornenor.forexalarm_priceup") != null, 3000);

        Notification n = posted("com.tornenor.forexalarm_priceup");
        assertNotNull(n);
        assertEquals("XAUUSD 2051.2", text(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("cloud_price", open.getStringExtra("name"));
        assertEquals(priceId, open.getLongExtra("id", 0));
        assertEquals(1700000000L, new JSONObject(TestHost.prefs().getString("price_alert", "{}")).getJSONObject("" + priceId).getJSONArray("his").getJSONArray(0).getLong(0));
        // Zero deliveries means the app's receiver aborted the broadcast after showing the
        // notification.
        assertEquals("the app handled the push and aborted it", 0, reachedFirebase[0]);

        // noabort: the app leaves the message to Firebase (FcmService) and shows nothing itself.
        app.sendOrderedBroadcast(new Intent(RECEIVE).putExtra("mt", "price").putExtra("noabort", "1")
                .putExtra("minfo", "{\"id\":" + priceId + ",\"tag\":\"q" + priceId + "\",\"his\":[1700000600,1999.0,2],\"title\":\"XAUUSD below 2000\",\"body\":\"XAUUSD 1999\"}"), null);
        TestHost.idle();
        assertEquals(1, reachedFirebase[0]);
        assertNull(posted("com.tornenor.forexalarm_pricedown"));
    }

    @Test
    public void pushedSettingsAndPricesAreApplied() throws Exception {
        free();
        // A server time one minute ahead, so the assertion can tell the pushed value apart from
        // the local clock.
        long st = System.currentTimeMillis() + 60000;
        // One pushed EURUSD rate of 1.1111, with its time in seconds.
        String up = "[{\"s\":\"EURUSD\",\"e\":\"fxb\",\"p\":1.1111,\"t\":" + (System.currentTimeMillis() / 1000) + "}]";
        // Through the c2dm broadcast, which the app's receiver takes first.
        app.sendOrderedBroadcast(new Intent(RECEIVE).putExtra("symbolup", up).putExtra("fixdelayF", "900").putExtra("fixdelay", "2000")
                .putExtra("fs", "0").putExtra("ffs", "0").putExtra("fxost", "-500").putExtra("mks", "1").putExtra("st", "" + st)
                .putExtra("n_h_k", "https://fx.example.invalid/").putExtra("b_k_k", "https://oo.example.invalid/"), null);
        TestHost.idle();
        // Each extra maps onto a field, as the asserts check: fixdelayF and fixdelay keep their
        // names, fs sets forceServer, ffs sets forceFreeServerId, fxost sets fxOffSetTime, mks
        // sets marketStateOverride, st sets the latest server time, and n_h_k and b_k_k are stored
        // as fxurl and oourl.
        assertEquals(900L, Setting.fixdelayF);
        assertEquals(2000L, Setting.fixdelay);
        assertEquals(0L, Setting.forceServer);
        assertEquals(0L, Setting.forceFreeServerId);
        assertEquals(-500L, Setting.fxOffSetTime);
        assertEquals(1, AlarmReceiver.marketStateOverride);
        assertEquals(st, Setting.getLatestServerTime());
        assertEquals("https://fx.example.invalid/", TestHost.prefs().getString("fxurl", ""));
        assertEquals("https://oo.example.invalid/", TestHost.prefs().getString("oourl", ""));
        // A free user's receiver leaves pushed prices aside.
        assertFalse(AlarmReceiver.spotRates.getJSONObject("EURUSD").optBoolean("fcm"));

        // Through FcmService, for a paid user.
        paid();
        // The same rate sent again, now to a paid user, with st raised by 1000 ms so the asserts
        // can tell it was applied again.
        fcm.onMessageReceived(data("symbolup", up, "fs", "1", "st", "" + (st + 1000), "skey", "pushed-secret-0001"));
        assertEquals(1L, Setting.forceServer);
        assertEquals("pushed-secret-0001", Setting.secretKey);
        assertEquals(st + 1000, Setting.getLatestServerTime());
        assertTrue(TestHost.waitFor(() -> AlarmReceiver.spotRates.optJSONObject("EURUSD").optBoolean("fcm"), 3000));
        // A delta of 1e-9 compares the double rate without needing an exact binary match.
        assertEquals(1.1111, AlarmReceiver.spotRates.getJSONObject("EURUSD").getDouble("rate"), 1e-9);
    }

    @Test
    public void upsubReloadsThePaidStateFromTheServer() throws Exception {
        free();
        // 7 × 86,400,000 = 604,800,000 ms from now, the expiry written into the server's user
        // record.
        long until = System.currentTimeMillis() + 7 * 86400000L;
        // Test-only: the server's user record gets a subscription.
        TestHost.post("reg_u", new JSONObject().put("t", 1).put("id", Setting.newUserId).put("u", new JSONObject().put("fullReward", until).put("lastSku", "gold_monthly")));
        // upsub carries no subscription data itself; the wait expects the app to fetch the user
        // record and adopt its fullReward and lastSku.
        fcm.onMessageReceived(data("upsub", "1"));
        assertTrue(TestHost.waitFor(() -> Setting.isPaid, 3000));
        assertEquals("gold_monthly", Setting.lastSku);
        assertEquals(until, TestHost.prefs().getLong("fullReward", 0));

        // The subscription ends on the server: the next upsub drops the paid state and warns.
        TestHost.post("reg_u", new JSONObject().put("t", 1).put("id", Setting.newUserId).put("u", new JSONObject().put("fullReward", 0).put("expire", 1).put("lastSku", "none")));
        fcm.onMessageReceived(data("upsub", "1"));
        assertTrue(TestHost.waitFor(() -> !Setting.isPaid, 3000));
        assertEquals("none", Setting.lastSku);
        assertFalse(TestHost.prefs().getBoolean("isPaid", true));
        assertNotNull(posted("com.tornenor.forexalarmFcmNoti"));
    }

    @Test
    public void notificationMessageIsShownUnlessItIsARatesSync() {
        Bundle sync = new Bundle();
        // gcm.n.e set to 1, with a title and body under gcm.n keys, makes RemoteMessage carry a
        // notification payload rather than data only.
        sync.putString("gcm.n.e", "1");
        sync.putString("gcm.n.title", "RatesSync");
        sync.putString("gcm.n.body", "RatesSync");
        fcm.onMessageReceived(new RemoteMessage(sync));
        // A notification whose title is RatesSync is expected to be dropped silently.
        assertNull(posted("com.tornenor.forexalarmFcmNoti"));

        Bundle news = new Bundle();
        news.putString("gcm.n.e", "1");
        news.putString("gcm.n.title", "Server maintenance");
        news.putString("gcm.n.body", "Alerts resume at 02:00 GMT");
        fcm.onMessageReceived(new RemoteMessage(news));
        Notification n = posted("com.tornenor.forexalarmFcmNoti");
        assertNotNull(n);
        assertEquals("Server maintenance", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Alerts resume at 02:00 GMT", text(n));
    }

    @Test
    public void newTokenIsStoredAndSentWithTheUserSync() throws Exception {
        // nanoTime makes the token unique, so a value left over from another test cannot satisfy
        // the asserts.
        String token = "token-" + System.nanoTime();
        fcm.onNewToken(token);
        assertEquals(token, TestHost.prefs().getString("fcmToken", ""));
        // onNewToken only stores the token and flags it; sending it waits for the next user sync,
        // which clears the flag.
        assertTrue(TestHost.prefs().getBoolean("updateFcmToken", false));
        activity.registerUser();
        assertTrue(TestHost.waitFor(() -> !Setting.updateFcmToken, 3000));
        JSONObject user = TestHost.user();
        assertEquals(token, user.getString("fcmToken"));
    }
}
