/*
 * Seeds SharedPreferences with an indicator alert list and a cloud alert list, then launches
 * MainActivity with the extras a notification carries and checks which fragment, tab or screen
 * comes up. storeAlerts writes indicator alerts keyed by symbol and then id, cloud alerts keyed by
 * id, each with a "his" array of hits; alert 502 is a copy of 501 with no hits. syncIndiAlert 2 is
 * what lets the indicator list open, and one test lowers it to 1. Screens are found by the tags
 * "his_view" and "indi_alert_view", and the chosen ids are also read from static fields of
 * AlarmListFragment and AlertHistoryFragment.
 */
package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.alert.ui.AlarmListFragment;
import app.alert.ui.AlertHistoryFragment;
import app.alert.ui.PriceHistoryFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: MainActivity started from a notification opens the alert's history, tab or the settings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationLaunchTest {
    @After
    public void closeScreens() {
        TestHost.closeAll();
    }

    private SharedPreferences prefs;
    /**
     * Read once so every stored hit shares one time: indicator hits store seconds (now / 1000),
     * cloud hits milliseconds.
     */
    private final long now = System.currentTimeMillis();

    /** Stored lists as the app keeps them: an indicator alert on XAUUSD and a cloud alert on EURUSD, each with one hit. */
    @Before
    public void storeAlerts() throws Exception {
        prefs = TestHost.prefs();
        // Each "his" entry is an array of time, price and a nested array; the one entry here makes
        // the history list one row long.
        JSONObject indi = new JSONObject().put("id", "501").put("symbol", "XAUUSD").put("tf", "H1").put("state", 1)
                .put("data", new JSONArray().put(new JSONObject().put("condStr", "RSI(14) > 70"))).put("note", "").put("sound", "")
                .put("active", 1).put("num", 1).put("eval", 0)
                .put("his", new JSONArray().put(new JSONArray().put(now / 1000).put(2031.5).put(new JSONArray().put(1))));
        // Parsing 501's JSON text gives a separate object, so setting id 502 and an empty history
        // leaves 501 unchanged.
        JSONObject indiNoHit = new JSONObject(indi.toString()).put("id", "502").put("his", new JSONArray());
        // A cloud alert with targets 1.05 and 1.15 and one hit at 1.1502.
        JSONObject cloud = new JSONObject().put("id", 777).put("symbol", "EURUSD").put("alert_mode", 1).put("cate", 1)
                .put("data", new JSONObject().put("da", new JSONObject().put("target", 1.05).put("act", 1)).put("ua", new JSONObject().put("target", 1.15).put("act", 1)))
                .put("his", new JSONArray().put(new JSONArray().put(now).put(1.1502).put(1)));
        // commit writes synchronously, so the lists are stored before the launches below read
        // them.
        prefs.edit().putInt("syncIndiAlert", 2)
                .putString("indi_alarm_list", new JSONObject().put("XAUUSD", new JSONObject().put("501", indi).put("502", indiNoHit)).toString())
                .putString("price_alert", new JSONObject().put("777", cloud).toString()).commit();
    }

    @Test
    public void indicatorNotificationOpensTheAlertListAndItsHistory() {
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN).putExtra("name", "indicator").putExtra("symbol", "XAUUSD").putExtra("id", 501L));
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment history = fm.findFragmentByTag("his_view");
        // isAdded shows the history fragment was actually attached, not just created.
        assertTrue(history instanceof AlertHistoryFragment && history.isAdded());
        Toolbar bar = history.getView().findViewById(R.id.indi_alert_view_toolbar);
        assertEquals("Alarm History: XAUUSD-H1", bar.getTitle().toString());
        assertEquals(1, ((RecyclerView) history.getView().findViewById(R.id.indi_symbol_list_his)).getAdapter().getItemCount());
        assertTrue(fm.findFragmentByTag("indi_alert_view") instanceof AlarmListFragment);
        // The alert list is opened under the history too, with the notification's symbol and id
        // left in AlarmListFragment's static fields.
        assertEquals("XAUUSD", AlarmListFragment.symbol);
        assertEquals(501L, AlarmListFragment.pendingAlarmId);
    }

    @Test
    public void cloudNotificationOpensItsHistoryOnTheCloudTab() {
        // Starting from tab 0 means a stored 1 afterwards proves the cloud notification switched
        // tabs and saved that choice.
        prefs.edit().putInt("lastNavIndex", 0).commit();
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN).putExtra("name", "cloud_price").putExtra("id", 777L));
        Fragment history = activity.getSupportFragmentManager().findFragmentByTag("his_view");
        assertTrue(history instanceof PriceHistoryFragment && history.isAdded());
        assertEquals("Alarm History: EURUSD", ((Toolbar) history.getView().findViewById(R.id.price_alert_view_toolbar)).getTitle().toString());
        assertEquals(1, ((RecyclerView) history.getView().findViewById(R.id.price_list_his)).getAdapter().getItemCount());
        assertEquals(1, prefs.getInt("lastNavIndex", -1));
        assertEquals(R.id.cloud_price, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    /** The FCM payload "minfo": with "k" it is an indicator alert, without it a cloud alert; no hits, no history. */
    @Test
    public void minfoPayloadPicksIndicatorOrCloudAndNeedsAHit() {
        // The "minfo" JSON holds "k", so id 501 is looked up among the indicator alerts, and
        // afterwards AlertHistoryFragment.lastDismissTime holds 501.
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN).putExtra("minfo", "{\"id\":501,\"k\":1}"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("his_view") instanceof AlertHistoryFragment);
        assertEquals(501L, AlertHistoryFragment.lastDismissTime);

        // Without "k", id 777 is found in the cloud list and its price history opens.
        activity = TestHost.launch(new Intent(Intent.ACTION_MAIN).putExtra("minfo", "{\"id\":777}"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("his_view") instanceof PriceHistoryFragment);

        // Alert 502 exists but has no hits, so neither the history nor the alert list opens and
        // lastDismissTime reads 0.
        activity = TestHost.launch(new Intent(Intent.ACTION_MAIN).putExtra("minfo", "{\"id\":502,\"k\":1}"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("his_view"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("indi_alert_view"));
        assertEquals(0L, AlertHistoryFragment.lastDismissTime);
    }

    /** Until the indicator list is synced the alert list is not opened; a toast asks to wait. */
    @Test
    public void unsyncedIndicatorListIsNotOpened() {
        // State 1 is below the 2 stored in setup, so the list counts as not yet synced.
        prefs.edit().putInt("syncIndiAlert", 1).commit();
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN).putExtra("name", "indicator").putExtra("symbol", "XAUUSD").putExtra("id", 501L));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("indi_alert_view"));
        assertTrue(ShadowToast.showedToast("Syncing your indicator alert list.Please wait a moment !"));
    }

    /** local_id (a local alarm's notification) opens the local tab; goSetting opens the settings screen once. */
    @Test
    public void localIdOpensLocalTabAndGoSettingOpensSettings() {
        // The local_id extra selects the local tab and saves index 0.
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN).putExtra("local_id", 1234L).putExtra("name", "EURUSD").putExtra("index", 0));
        assertEquals(0, prefs.getInt("lastNavIndex", -1));
        assertEquals(R.id.local_price, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());

        activity = TestHost.launch(new Intent(Intent.ACTION_MAIN).putExtra("goSetting", true));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Setting.class.getName(), started.getComponent().getClassName());
        // The lookup defaults to true, so this passes only if the intent still carries goSetting
        // set to false, which fits settings opening only once.
        assertFalse(activity.getIntent().getBooleanExtra("goSetting", true));
    }
}
