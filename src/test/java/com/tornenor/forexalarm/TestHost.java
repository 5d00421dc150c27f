package com.tornenor.forexalarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import network.RequestQueueFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.AppServer;

/**
 * What Android and the app's server do around the app under Robolectric: the stub server runs for
 * the whole test JVM and the remote config points at it, the manifest's FirebaseInitProvider is
 * started as a device starts it, main screens are kept until closeAll() closes them (after each
 * test), and the main looper runs while replies come back. Below them, the small steps the job
 * tests share: the device id, a new account's settled start, the app's stored settings, requests
 * to the stub server as another client sends them (and the user's record), dialog buttons and
 * rows, and the test-only paid state.
 */
public final class TestHost {
    public static final AppServer server;
    private static final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    static {
        try {
            server = AppServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("forexalarm.config.url", server.configUrl());
    }

    private TestHost() {
    }

    /** Starts Firebase from the manifest's provider, once per application. */
    public static void startFirebase() {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tornenor.forexalarm.firebaseinitprovider");
        }
    }

    /** Opens the main screen as the launcher does, or with the given intent's extras; kept until closeAll(). */
    public static ActivityController<MainActivity> screen(Intent intent) {
        startFirebase();
        screens.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        return screens.get(screens.size() - 1);
    }

    /** The screen() opened, for tests that need no lifecycle steps of their own. */
    public static MainActivity launch(Intent intent) {
        return screen(intent).get();
    }

    /** Closes the screens still open, as leaving the app does (their refresh timers would run on into the next test). */
    public static void closeAll() {
        for (ActivityController<MainActivity> screen : screens) screen.close();
        screens.clear();
        idle();
    }

    /** Fetches the remote config as the main screen's timer does, and waits until it is applied. */
    public static void fetchConfig(MainActivity activity) {
        activity.fetchRemoteConfig();
        waitFor(() -> Setting.secretKey.length() > 10, 10000);
    }

    /** fetchConfig, then waits until the user is registered; returns whether it is. */
    public static boolean registered(MainActivity activity) {
        fetchConfig(activity);
        return waitFor(() -> Setting.newUserId > 0, 10000);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String setDevice(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return androidId;
    }

    /** The app's stored settings. */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
    }

    /** What a user who fetched the config, first opened the app two hours ago and finished the tutorial has stored. */
    static SharedPreferences.Editor keyedUser() {
        long now = System.currentTimeMillis();
        return prefs().edit().putString("secretKey", AppServer.SECRET_KEY).putLong("firstLaunch", now - 2 * 3600000L)
                .putLong("bkServerTime", now).putInt("tuto_price_tab", 9).putInt("tuto_indi_symbol_tab", 5);
    }

    /** Posts to the stub server as another client would (the key added) and returns its answer. */
    static JSONObject post(String name, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.put("k", AppServer.API_KEY).toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The user's record as the server answers get_u. */
    static JSONObject user() throws Exception {
        return post("get_u", new JSONObject().put("t", 0).put("u", Setting.newUserId)).getJSONArray("u").getJSONObject(0);
    }

    /** A new account (a device of its own), its start settled: its delayed refresh has run and the syncs it sent are answered. */
    static MainActivity newAccount() {
        setDevice(UUID.randomUUID().toString());
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(registered(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(waitFor(() -> inFlight(MainActivity.requestQueue) == 0, 10000));
        return main;
    }

    /** Requests of the queue not yet answered (a filter that cancels none visits each). */
    private static int inFlight(RequestQueue queue) {
        int[] count = {0};
        if (queue != null) queue.cancelAll(request -> count[0]++ < 0);
        return count[0];
    }

    static void press(DialogFragment dialog, int which) {
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        idle();
    }

    static String message(DialogFragment dialog) {
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The list's row at this position, once the list has been laid out (a frame later). */
    static <T extends RecyclerView.ViewHolder> T row(RecyclerView rows, int position) {
        for (int i = 0; i < 50 && rows.findViewHolderForAdapterPosition(position) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        @SuppressWarnings("unchecked") T holder = (T) rows.findViewHolderForAdapterPosition(position);
        return holder;
    }

    /** Test-only plan (the billing stand-in answers unpaid): gold_monthly with this quota. */
    static void plan(JSONArray quota) throws JSONException {
        Setting.lastSku = "gold_monthly";
        Setting.useQuota = new JSONObject().put("gold_monthly", quota);
        Setting.quotaDB = new JSONArray();
    }

    /** Test-only paid state: the server time a push brings, a reward running 30 days, the plan; the screen works out the rest. */
    static void paid(MainActivity main, JSONArray quota) throws JSONException {
        RequestQueueFactory.serverTime = System.currentTimeMillis();
        Setting.fullReward = RequestQueueFactory.serverTime + 30 * 86400000L;
        plan(quota);
        main.updatePaidStatus();
        assertTrue(Setting.isPaid);
    }
}
