package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tornenor.forexalarm.service.AlarmReceiver;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import state.AppState;
import stubserver.AppServer;

/** Job: the main screen opens, fetches its remote config, registers the user and shows its lists. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void closeScreens() {
        TestHost.closeAll();
    }

    /** A new install: the screen's own timer fetches the config, then get_u finds no user and reg_u registers one. */
    @Test
    public void newInstallFetchesConfigAndRegistersTheUser() throws Exception {
        String device = TestHost.setDevice("a1b2c3d4e5f60708");
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue("user registered", TestHost.waitFor(() -> Setting.newUserId > 0, 30000));

        assertEquals(TestHost.server.baseUrl() + "api/", AlarmReceiver.apiBase);
        assertEquals(AppServer.SECRET_KEY, Setting.secretKey);
        JSONObject stored = TestHost.post("get_u", new JSONObject().put("t", 1).put("u", device)).getJSONArray("u").getJSONObject(0);
        assertEquals(Setting.newUserId, stored.getInt("user_id"));
        assertEquals(Setting.newUserId, TestHost.prefs().getInt("newUserID", 0));

        // The screen shows the start tab (cloud price by default) with its list bound.
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        assertEquals(3, tabs.getMenu().size());
        assertEquals(R.id.cloud_price, tabs.getSelectedItemId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.priceAlertView).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.alarmListView)).getAdapter().getItemCount());
        assertTrue(((TextView) activity.findViewById(R.id.price_usage)).getText().toString().startsWith("Alert Used: 0/"));
    }

    /** A device the server knows: get_u by device id gives its user back (no new one) and its alerts are listed. */
    @Test
    public void knownDeviceGetsItsUserAndListsBack() throws Exception {
        String device = TestHost.setDevice("5e1f0a2b3c4d5e6f");
        int id = TestHost.post("reg_u", new JSONObject().put("t", 0).put("u", new JSONObject().put("device_id", device)
                .put("firtLaunch", System.currentTimeMillis() - 86400000L))).getInt("id");
        TestHost.post("reg_price", new JSONObject().put("t", 0).put("u", id).put("d", device).put("l", new JSONObject()
                .put("symbol", "GBPUSD").put("alert_mode", 1).put("sound_up", "").put("sound_down", "").put("cate", 1)
                .put("data", new JSONObject().put("da", new JSONObject().put("target", 1.2).put("act", 1).put("note", ""))
                        .put("ua", new JSONObject().put("target", 1.3).put("act", 1).put("note", "")))));
        long indiId = TestHost.post("reg", new JSONObject().put("t", 0).put("u", id).put("d", device).put("l", new JSONObject()
                .put("symbol", "XAUUSD").put("tf", "H1").put("state", 1).put("data", new JSONArray()).put("note", "")
                .put("sound", "").put("active", 1).put("num", 0).put("eval", 0))).getLong("id");

        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        TestHost.fetchConfig(activity);
        RecyclerView list = activity.findViewById(R.id.alarmListView);
        assertTrue(TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 5000));
        assertEquals(id, Setting.newUserId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("GBPUSD", ((TextView) list.getChildAt(0).findViewById(R.id.priceLabel)).getText().toString());

        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.indicator_alert);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.alarmIndiListView)).getAdapter().getItemCount());
        assertTrue(Setting.indiAlarmList.getJSONObject("XAUUSD").has("" + indiId));
    }

    /** The config's first key makes the screen resume again; once paused, no refresh timer may keep it "in the foreground". */
    @Test
    public void pausedScreenStopsItsRefresh() {
        TestHost.setDevice("9a8b7c6d5e4f3a2b");
        ActivityController<MainActivity> screen = TestHost.screen(new Intent(Intent.ACTION_MAIN));
        TestHost.fetchConfig(screen.get());
        assertTrue(TestHost.waitFor(() -> Setting.secretKey.length() > 10, 5000));
        screen.pause();
        assertFalse(AppState.isForeground);
        assertFalse("a refresh timer outlived the pause", TestHost.waitFor(() -> AppState.isForeground, 4500));
    }

    /** The first key arrives while the screen is paused (its delayed resume call runs then); closed after that, no timer may go on. */
    @Test
    public void screenClosedAfterTheKeyArrivedWhilePausedStopsItsRefresh() {
        TestHost.setDevice("1b2c3d4e5f607182");
        ActivityController<MainActivity> screen = TestHost.screen(new Intent(Intent.ACTION_MAIN));
        screen.pause();
        TestHost.fetchConfig(screen.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.stop().destroy();
        assertFalse(AppState.isForeground);
        assertFalse("a refresh timer outlived the screen", TestHost.waitFor(() -> AppState.isForeground, 4500));
    }
}
