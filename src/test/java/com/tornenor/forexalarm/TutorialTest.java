/*
 * Checks that the tutorial shows its tips one at a time, on the main screen and in the indicator
 * alert dialogs. A tip is found as a direct child of a window's decor view whose class sits in the
 * tutorial package. A tap made of a down and an up event dismisses it. After each dismissal the
 * test reads the saved step from the app's stored settings and the one pending tip from the
 * screen's or fragment's list. The first test waits for registration on a fresh device. The second
 * creates a user and an indicator alert on the stub server before launch, then opens the list, the
 * editor and the condition editor in turn.
 */
package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import app.alert.ui.AlarmListFragment;
import app.alert.ui.ConditionFragment;
import app.alert.ui.IndiAlertDetailFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import target.CalloutInfo;

/** Job: tutorial tips, one at a time, on the main screen, the alert list, the alert editor and the condition editor. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    /**
     * JUnit runs this even after a failed assertion, so tips and screens of one test never reach
     * the next.
     */
    @After
    public void closeScreens() {
        TestHost.closeAll();
    }

    /**
     * The same stored settings TestHost and the app use; tests read tutorial step counters from
     * it.
     */
    private final SharedPreferences prefs = TestHost.prefs();

    /** The tip overlays TutorialManager put on a window (views that are no part of the layout). */
    private static ArrayList<View> overlays(Window window) {
        // Only direct children of the decor view are scanned; views nested in the content layout
        // are not visited.
        ArrayList<View> found = new ArrayList<>();
        ViewGroup decor = (ViewGroup) window.getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getClass().getName().startsWith("tutorial.")) found.add(decor.getChildAt(i));
        }
        return found;
    }

    /** Taps the one tip on the window away. */
    private static void dismissTip(Window window) {
        ArrayList<View> shown = overlays(window);
        assertEquals(1, shown.size());
        // A down and then an up event at (10, 10) make a tap; idling lets the dismissal save its
        // step and show the next tip.
        shown.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shown.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        TestHost.idle();
    }

    private static String tipText(ArrayList<CalloutInfo> tips) {
        // Exactly one pending tip is required, so every text check also asserts that tips come one
        // at a time.
        assertEquals(1, tips.size());
        return tips.get(0).text;
    }

    /** A registered user gets the main-screen tips one at a time; a dismissed tip is saved, a shown one comes back after a restart. */
    @Test
    public void mainScreenTipsOneAtATime() {
        // A fixed device id makes the stub server register this device as a new user.
        TestHost.setDevice("66ee55dd44cc33bb");
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        // Before the config is fetched and the user is registered, no tip is shown.
        assertEquals(0, overlays(activity.getWindow()).size());
        TestHost.fetchConfig(activity);
        assertTrue(TestHost.waitFor(() -> Setting.newUserId > 0 && activity.cachedAlarms.size() > 0, 8000));
        assertEquals(1, overlays(activity.getWindow()).size());
        assertEquals("Tap to manage Local Price Alert", tipText(activity.cachedAlarms));
        assertEquals(R.id.local_price, activity.cachedAlarms.get(0).view.getId());

        dismissTip(activity.getWindow());
        // Dismissing the first tip saves step 1 and brings up the cloud tab tip.
        assertEquals(1, prefs.getInt("tuto_price_tab", -1));
        assertEquals(1, overlays(activity.getWindow()).size());
        assertTrue(tipText(activity.cachedAlarms).startsWith("Tap to manage Cloud Price Alert"));

        // The first screen stays open; the new one reads step 1 and shows the cloud tip again
        // rather than the saved-away local tip.
        MainActivity restarted = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(tipText(restarted.cachedAlarms).startsWith("Tap to manage Cloud Price Alert"));
        assertEquals(1, overlays(restarted.getWindow()).size());
    }

    /** The alert list, the alert editor and the condition editor each show their tips one at a time and save the step on dismissal. */
    @Test
    public void dialogTipsOneAtATime() throws Exception {
        String device = TestHost.setDevice("77aa88bb99cc00dd");
        // The user is created on the server the way another client would create it, with
        // firtLaunch one day back; the returned id owns the XAUUSD H1 alert registered next.
        int id = TestHost.post("reg_u", new JSONObject().put("t", 0).put("u", new JSONObject().put("device_id", device)
                .put("firtLaunch", System.currentTimeMillis() - 86400000L))).getInt("id");
        TestHost.post("reg", new JSONObject().put("t", 0).put("u", id).put("d", device).put("l", new JSONObject()
                .put("symbol", "XAUUSD").put("tf", "H1").put("state", 1).put("data", new JSONArray()).put("note", "")
                .put("sound", "").put("active", 1).put("num", 0).put("eval", 0)));
        // Step 9 is the value keyedUser stores for a user who finished the tutorial, so the
        // main-screen tips stay away and only dialog tips appear.
        prefs.edit().putInt("tuto_price_tab", 9).putInt("tuto_indi_symbol_tab", 9).commit();
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        TestHost.fetchConfig(activity);
        // The indicator list comes from the server after the config fetch, so the test waits until
        // it holds XAUUSD.
        assertTrue(TestHost.waitFor(() -> Setting.indiAlarmList.has("XAUUSD"), 8000));
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.indicator_alert);
        RecyclerView symbols = activity.findViewById(R.id.alarmIndiListView);
        // Zero specs measure the list as UNSPECIFIED; the 1000 by 1000 layout binds its rows so
        // child 0 exists to click.
        symbols.measure(0, 0);
        symbols.layout(0, 0, 1000, 1000);

        // Paid state, set by the test alone: the list and the editor open for paid users.
        Setting.isPaid = true;
        // lastSku must match the key of useQuota for the quota array to apply.
        Setting.lastSku = "gold_monthly_1";
        Setting.useQuota = new JSONObject().put("gold_monthly_1", new JSONArray("[0,10,10,0,30]"));
        symbols.getChildAt(0).performClick();
        TestHost.idle();
        AlarmListFragment list = (AlarmListFragment) activity.getSupportFragmentManager().findFragmentByTag("indi_alert_view");
        String[] listTips = {"Tap inside this to update Alert", "Tap to Activate or Deactivate Alert", "Tap to see Alert history", "Tap to copy Alert setup to new pair", "Tap to delete Alert"};
        // Five list tips: after dismissing tip n (counting from 1), tuto_indi_alert_list holds n.
        for (int step = 0; step < listTips.length; step++) {
            assertEquals(listTips[step], tipText(list.items));
            dismissTip(list.getDialog().getWindow());
            assertEquals(step + 1, prefs.getInt("tuto_indi_alert_list", -1));
        }
        // Once the last list tip is gone, no tip overlay is left on the dialog.
        assertEquals(0, overlays(list.getDialog().getWindow()).size());

        // The add button opens the alert editor under the tag indi_symbol_view, which has tips of
        // its own.
        list.getView().findViewById(R.id.add).performClick();
        TestHost.idle();
        IndiAlertDetailFragment editor = (IndiAlertDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("indi_symbol_view");
        assertTrue(tipText(editor.tutorialSteps).startsWith("Tap to select market"));
        dismissTip(editor.getDialog().getWindow());
        assertEquals(1, prefs.getInt("tuto_indi_alert_detail", -1));
        assertEquals("Tap to select pair", tipText(editor.tutorialSteps));

        // The editor's add-condition button opens the condition editor under add_cond; its first
        // tip is dismissed the same way.
        editor.addConditionButton.performClick();
        TestHost.idle();
        ConditionFragment condition = (ConditionFragment) activity.getSupportFragmentManager().findFragmentByTag("add_cond");
        assertEquals("Tap to select Indicator or Pattern group", tipText(condition.tutorialList));
        dismissTip(condition.getDialog().getWindow());
        assertEquals(1, prefs.getInt("tuto_indi_alert_cond", -1));
        assertEquals("Tap to select Indicator/Pattern", tipText(condition.tutorialList));
    }
}
