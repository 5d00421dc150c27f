/*
 * Drives the indicator tab through a main screen that TestHost sets up with a new account for each
 * test. Each test checks two sides: the app's static stores (Setting.indiAlarmList per symbol and
 * alert id, Setting.indiAlarmState per symbol, and IndiAlertDetailFragment.conditions for the
 * editor), and the server's own list read back through get_a. Saving through the UI needs paid()
 * to have been called first. Some tests register or delete alerts directly with reg (t 0 adds, t 3
 * deletes) to set up alerts the app did not make itself.
 */
package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;
import com.tornenor.forexalarm.service.AlarmReceiver;

import java.net.InetSocketAddress;

import app.alert.ui.AlarmListFragment;
import app.alert.ui.AlertHistoryFragment;
import app.alert.ui.ConditionFragment;
import app.alert.ui.IndiAlertDetailFragment;
import app.alert.ui.IndicatorAlertAdapter;
import app.alert.ui.IndicatorCondAdapter;
import app.alert.ui.IndicatorUsedAdapter;
import app.alert.ui.IndicatorUsedFragment;
import app.alert.ui.SubscriptionLimitDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import state.AppState;

/**
 * Indicator alerts: made in the indicator editor (IndiAlertDetailFragment) from conditions built in
 * ConditionFragment with the remote config's indi_data, registered on the app's server (reg, listed
 * by get_a) and shown per symbol on the indicator tab; in a symbol's list (AlarmListFragment) an
 * alert is switched, copied, deleted and its history shown; a symbol is switched (set_active) and
 * given its own sound; the indicators in use are listed. Saving needs a paid plan with room.
 */
@RunWith(RobolectricTestRunner.class)
public class IndicatorAlertTest {
    /** The first condition the editor offers, for the first indicator of the first group. */
    private static final String CONDITION = "Price(Close) Cross Over MA(20,SMA)";

    private MainActivity main;

    @Before
    public void openIndicatorTab() {
        // A fresh account per test keeps alerts saved by one test out of the server lists and
        // stores read by the next.
        main = TestHost.newAccount();
        main.bottomNav.setSelectedItemId(R.id.indicator_alert);
    }

    @After
    public void closeScreens() {
        TestHost.closeAll();
    }

    /** Test-only paid state (TestHost.paid) with a plan for `groups` alerts on `symbols` indicators. */
    private void paid(int groups, int symbols) throws Exception {
        // Builds the plan array as five entries: groups goes at index 1 and symbols at index 2,
        // and the rest are 5. For example, paid(1, 0) gives [5,1,0,5,5], which
        // savingNeedsAPaidPlanWithRoom expects to be refused with limitType 2.
        TestHost.paid(main, new JSONArray().put(5).put(groups).put(symbols).put(5).put(5));
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T shown(String tag) {
        // Waits up to two seconds and passes the tag as the failure message, so a missing fragment
        // names itself; the unchecked cast only fails at the caller's assignment if the fragment
        // has another type.
        assertTrue(tag, TestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000));
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The editor from the tab's add button, with the condition editor's first condition added. */
    private IndiAlertDetailFragment editorWithCondition() {
        main.findViewById(R.id.action_add).performClick();
        // The add button only reaches the editor when the plan has room; without it, the purchase
        // dialog comes up instead and this wait fails.
        IndiAlertDetailFragment editor = shown("indi_symbol_view");
        editor.addConditionButton.performClick();
        ConditionFragment condition = shown("add_cond");
        // The condition editor opens on the first group's first indicator, so its text must match
        // CONDITION before anything is added.
        assertEquals(CONDITION, condition.conditionText.getText().toString());
        condition.addButton.performClick();
        // Expecting exactly one condition assumes the static conditions array starts empty when
        // the editor opens.
        assertEquals(1, IndiAlertDetailFragment.conditions.length());
        return editor;
    }

    private void confirm(String tag) {
        // Presses the dialog's positive button through TestHost once the fragment with this tag is
        // present.
        TestHost.press(shown(tag), DialogInterface.BUTTON_POSITIVE);
    }

    /** The user's indicator alerts as the server lists them (get_a), with "data" parsed. */
    private static JSONArray onServer() throws Exception {
        // The server returns each alert's "data" as a string; it is parsed into a JSONArray so
        // tests can read condition fields such as condStr and id1.
        JSONArray alerts = TestHost.post("get_a", new JSONObject().put("t", 0).put("u", Setting.newUserId)).getJSONArray("a");
        for (int i = 0; i < alerts.length(); i++) {
            alerts.getJSONObject(i).put("data", new JSONArray(alerts.getJSONObject(i).getString("data")));
        }
        return alerts;
    }

    /** The app's full sync of the indicator alerts from the server, as at the start. */
    private void syncFromServer(String symbol) {
        // Clearing the static store first means the wait below only succeeds on what this sync
        // brings back; requestIndiAlarms must also return true to show the request was sent.
        Setting.indiAlarmList = new JSONObject();
        assertTrue(main.requestIndiAlarms(0, true));
        assertTrue(TestHost.waitFor(() -> Setting.indiAlarmList.has(symbol), 5000));
    }

    @Test
    public void indicatorAlertIsMadeListedSwitchedCopiedAndDeleted() throws Exception {
        paid(5, 5);
        IndiAlertDetailFragment editor = editorWithCondition();
        editor.finishButton.performClick();
        // The editor leaves the fragment manager once the server has accepted the save, so the
        // server list is read only after that.
        assertTrue(TestHost.waitFor(() -> !editor.isAdded(), 5000));
        JSONObject alert = onServer().getJSONObject(0);
        String id = alert.getString("id");
        assertEquals("XAUUSD", alert.getString("symbol"));
        assertEquals("M15", alert.getString("tf"));
        assertEquals(CONDITION, alert.getJSONArray("data").getJSONObject(0).getString("condStr"));

        // Listed from the server: one row for the symbol, and its alert in the symbol's list.
        syncFromServer("XAUUSD");
        // After the sync, the indicator tab shows one row per symbol; its info line counts that
        // symbol's alerts.
        IndiSymbolAdapter.SymbolViewHolder symbol = TestHost.row(main.indiAlarmRecycler, 0);
        assertEquals("XAUUSD", symbol.symbolText.getText().toString());
        assertEquals("1 Alarms", symbol.infoText.getText().toString());
        symbol.itemView.performClick();
        AlarmListFragment list = shown("indi_alert_view");
        IndicatorAlertAdapter.IndicatorAlertHolder item = TestHost.row(list.alarmList, 0);
        // A row in a symbol's list shows each condition prefixed with "- ".
        assertEquals("- " + CONDITION, item.contentText.getText().toString());

        // Switch the alert off.
        item.toggleSwitch.performClick();
        // The app's store changes only after the server answers, so the server read that follows
        // should already show active 0.
        assertTrue(TestHost.waitFor(() -> Setting.indiAlarmList.optJSONObject("XAUUSD").optJSONObject(id).optInt("active") == 0, 5000));
        assertEquals(0, onServer().getJSONObject(0).getInt("active"));

        // History: none yet; once the alert has triggered, its history screen lists it.
        item = TestHost.row(list.alarmList, 0);
        item.historyButton.performClick();
        assertEquals("Not have trigger alert history now !", ShadowToast.getTextOfLatestToast());
        // An indicator history entry holds a time in seconds, a price and a nested array; with one
        // entry, the history button opens his_view instead of the toast.
        Setting.indiAlarmList.getJSONObject("XAUUSD").getJSONObject(id).put("his", new JSONArray("[[" + System.currentTimeMillis() / 1000 + ",2031.5,[1]]]"));
        item.historyButton.performClick();
        AlertHistoryFragment history = shown("his_view");
        assertEquals(1, history.recyclerView.getAdapter().getItemCount());
        history.dismiss();

        // Copy: the editor opens on a copy, saved as a second alert.
        item = TestHost.row(list.alarmList, 0);
        item.copyButton.performClick();
        IndiAlertDetailFragment copy = shown("indi_symbol_view");
        // The copy opens in add mode ("Add Alarm"), so finishing adds a second alert instead of
        // changing the first.
        assertEquals("Add Alarm", copy.finishButton.getText().toString());
        copy.finishButton.performClick();
        assertTrue(TestHost.waitFor(() -> Setting.indiAlarmList.optJSONObject("XAUUSD").length() == 2, 5000));
        assertEquals(2, onServer().length());

        // Delete the copy, confirmed in the dialog.
        assertEquals(2, list.alarmList.getAdapter().getItemCount());
        IndicatorAlertAdapter.IndicatorAlertHolder second = TestHost.row(list.alarmList, 1);
        // The second row is the copy, so its id must differ from the original's before it is
        // deleted.
        assertFalse(second.alertId.equals(id));
        second.deleteButton.performClick();
        confirm("delete alert");
        assertTrue(TestHost.waitFor(() -> Setting.indiAlarmList.optJSONObject("XAUUSD").length() == 1, 5000));
        JSONArray left = onServer();
        assertEquals(1, left.length());
        // After the delete, the one alert left on the server must be the original.
        assertEquals(id, left.getJSONObject(0).getString("id"));
    }

    @Test
    public void symbolIsSwitchedGivenItsSoundAndItsIndicatorsListed() throws Exception {
        paid(5, 5);
        IndiAlertDetailFragment editor = editorWithCondition();
        editor.finishButton.performClick();
        assertTrue(TestHost.waitFor(() -> !editor.isAdded(), 5000));

        // Switch the symbol off: every alert of the symbol is off on the server.
        IndiSymbolAdapter.SymbolViewHolder symbol = TestHost.row(main.indiAlarmRecycler, 0);
        symbol.onOffSwitch.performClick();
        // Switching the symbol changes indiAlarmState; on the server this shows in each alert's
        // "state" field, not in its "active" field.
        assertTrue(TestHost.waitFor(() -> Setting.indiAlarmState.optJSONObject("XAUUSD").optInt("active") == 0, 5000));
        assertEquals(0, onServer().getJSONObject(0).getInt("state"));

        // Its own sound, picked in the system's ringtone picker.
        symbol = TestHost.row(main.indiAlarmRecycler, 0);
        // The custom sound switch is turned on before the choose button is pressed, which opens
        // the system's ringtone picker.
        symbol.customSoundSwitch.performClick();
        symbol.chooseSoundButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(10000, picker.requestCode);
        Uri sound = Uri.parse("content://media/internal/audio/media/42");
        // Delivering the picker's result with a URI makes the app store it both for the symbol and
        // as last_indi_sound.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertEquals(sound.toString(), Setting.indiAlarmState.getJSONObject("XAUUSD").getString("sound"));
        assertEquals(sound.toString(), TestHost.prefs().getString("last_indi_sound", ""));

        // The indicators in use.
        main.findViewById(R.id.indicator_list).performClick();
        IndicatorUsedFragment used = shown("indi_used_view");
        assertEquals(1, used.recyclerView.getAdapter().getItemCount());
        // A used indicator is labelled with symbol, timeframe and the indicator's display text,
        // joined by dashes.
        assertEquals("XAUUSD-M15-MA(20,SMA)", ((IndicatorUsedAdapter.IndicatorViewHolder) TestHost.row(used.recyclerView, 0)).label.getText().toString());
    }

    @Test
    public void savingNeedsAPaidPlanWithRoom() throws Exception {
        main.findViewById(R.id.action_add).performClick();
        SubscriptionLimitDialog dialog = shown("ask puchase");
        // With no paid state, limitType is 0 and the editor is never opened.
        assertEquals(0, dialog.limitType);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("indi_symbol_view"));
        dialog.dismiss();

        // A plan with no room for indicators: the save is refused before anything is sent.
        paid(1, 0);
        IndiAlertDetailFragment editor = editorWithCondition();
        editor.finishButton.performClick();
        dialog = shown("ask puchase");
        assertEquals(2, dialog.limitType);
        assertEquals(0, onServer().length());
        dialog.dismiss();

        // Room for one alert: it is saved, and then a second one can't be started.
        paid(1, 5);
        editor.finishButton.performClick();
        assertTrue(TestHost.waitFor(() -> !editor.isAdded(), 5000));
        assertEquals(1, onServer().length());
        main.findViewById(R.id.action_add).performClick();
        dialog = shown("ask puchase");
        assertEquals(1, dialog.limitType);
        // With the single group slot used, the add button is refused with limitType 1 and a limit
        // of 1, taken from the plan's groups entry.
        assertEquals(1, dialog.limit);
    }

    @Test
    public void switchTheServerRefusesLeavesTheStoredAlert() throws Exception {
        paid(5, 5);
        // An alert the user made on another device, which that device deletes after this one synced it.
        String id = TestHost.post("reg", new JSONObject().put("t", 0).put("u", Setting.newUserId).put("l", new JSONObject("{\"symbol\":\"EURUSD\",\"tf\":\"H1\",\"eval\":0,\"state\":1,"
                + "\"note\":\"\",\"sound\":\"\",\"active\":1,\"num\":1,\"data\":[{\"c\":0,\"c1\":-1,\"c2\":-1,\"type\":0,\"name\":\"MA\","
                + "\"id1\":\"\",\"id2\":\"EURUSD-H1-MA-20-SMA\",\"dp1\":\"\",\"dp2\":\"MA(20,SMA)\",\"cnd\":[[0,0,0],0,[3,0,[20,0]]],"
                + "\"cndID\":1,\"condStr\":\"" + CONDITION + "\",\"ev\":0,\"req\":0}]}"))).getString("id");
        // The app must know the alert before it is deleted on the server (t 3), so its list still
        // shows a row the server no longer has.
        syncFromServer("EURUSD");
        ((IndiSymbolAdapter.SymbolViewHolder) TestHost.row(main.indiAlarmRecycler, 0)).itemView.performClick();
        AlarmListFragment list = shown("indi_alert_view");
        IndicatorAlertAdapter.IndicatorAlertHolder item = TestHost.row(list.alarmList, 0);
        TestHost.post("reg", new JSONObject().put("t", 3).put("u", Setting.newUserId).put("id", Long.parseLong(id)));

        item.toggleSwitch.performClick();
        assertTrue(TestHost.waitFor(() -> ShadowToast.showedToast("info of Request incorrect"), 5000));
        // A refused switch leaves the stored active value at 1, and the row's switch is drawn
        // checked again.
        assertEquals(1, Setting.indiAlarmList.getJSONObject("EURUSD").getJSONObject(id).getInt("active"));
        item = TestHost.row(list.alarmList, 0);
        assertTrue(item.toggleSwitch.isChecked());
    }

    /** The condition editor on the Pattern group (Engulfing, the only pattern). */
    private ConditionFragment patternEditor(IndiAlertDetailFragment editor) {
        editor.addConditionButton.performClick();
        ConditionFragment condition = shown("add_cond");
        // Position 1 of the type spinner is the Pattern group; the wait lasts until the condition
        // text shows Engulfing.
        condition.typeSpinner.setSelection(1);
        assertTrue(TestHost.waitFor(() -> condition.conditionText.getText().toString().startsWith("Engulfing"), 2000));
        return condition;
    }

    @Test
    public void patternConditionKeepsItsChoicesAndTrend() throws Exception {
        paid(5, 5);
        main.findViewById(R.id.action_add).performClick();
        IndiAlertDetailFragment editor = shown("indi_symbol_view");
        ConditionFragment condition = patternEditor(editor);
        condition.paramSpinners[1].setSelection(1);
        condition.paramSpinners[2].setSelection(1);
        condition.addButton.performClick();
        TestHost.idle();
        // The two parameter choices at position 1 are saved as the second and third entries of
        // cnd.
        assertEquals("[14,1,1]", IndiAlertDetailFragment.conditions.getJSONObject(0).getJSONArray("cnd").toString());

        // Edited again, it shows the saved Classic and Bearish.
        ((IndicatorCondAdapter.ConditionViewHolder) TestHost.row(editor.conditionList, 0)).editButton.performClick();
        ConditionFragment edit = shown("add_cond");
        // Reopening the saved condition must select the same spinner positions, so the editor
        // reads them back from cnd.
        assertEquals(1, edit.paramSpinners[1].getSelectedItemPosition());
        assertEquals(1, edit.paramSpinners[2].getSelectedItemPosition());
        edit.dismiss();
        TestHost.idle();

        // A pattern whose config gives no trend offers no signal, and none (3) is saved.
        JSONObject engulfing = Setting.indiData.getJSONObject("Patterns").getJSONObject("list").getJSONObject("Engulfing");
        // Setting.indiData is static and shared with later tests, so the trend entry removed here
        // is put back (as 2) in the finally block even if an assertion fails.
        engulfing.remove("trend");
        try {
            patternEditor(editor).addButton.performClick();
            TestHost.idle();
            assertEquals(2, IndiAlertDetailFragment.conditions.length());
            assertEquals(3, IndiAlertDetailFragment.conditions.getJSONObject(1).getJSONArray("cnd").getInt(2));
        } finally {
            engulfing.put("trend", 2);
        }
    }

    @Test
    public void copiedPatternAlertWithoutSecondIdGetsItsPatternId() throws Exception {
        paid(5, 5);
        // A stored pattern alert with an empty id2 and an id1 that lacks the symbol and timeframe
        // prefix.
        String id = TestHost.post("reg", new JSONObject().put("t", 0).put("u", Setting.newUserId).put("l", new JSONObject("{\"symbol\":\"EURUSD\",\"tf\":\"H1\",\"eval\":0,\"state\":1,"
                + "\"note\":\"\",\"sound\":\"\",\"active\":1,\"num\":1,\"data\":[{\"c\":0,\"c1\":-1,\"c2\":-1,\"type\":1,\"name\":\"Engulfing\","
                + "\"id1\":\"-Patterns-14\",\"id2\":\"\",\"dp1\":\"Engulfing(14,Forex)\",\"dp2\":\"\",\"cnd\":[14,0,0],\"cndID\":3,"
                + "\"condStr\":\"Engulfing(14,Forex) Bullish Signal\",\"ev\":0,\"req\":0}]}"))).getString("id");
        syncFromServer("EURUSD");
        ((IndiSymbolAdapter.SymbolViewHolder) TestHost.row(main.indiAlarmRecycler, 0)).itemView.performClick();
        AlarmListFragment list = shown("indi_alert_view");
        ((IndicatorAlertAdapter.IndicatorAlertHolder) TestHost.row(list.alarmList, 0)).copyButton.performClick();
        IndiAlertDetailFragment copy = shown("indi_symbol_view");
        copy.finishButton.performClick();
        assertTrue(TestHost.waitFor(() -> Setting.indiAlarmList.optJSONObject("EURUSD").length() == 2, 5000));
        JSONArray alerts = onServer();
        // The server's order is not relied on: the copy is whichever entry's id differs from the
        // original's.
        JSONObject copied = alerts.getJSONObject(alerts.getJSONObject(0).getString("id").equals(id) ? 1 : 0);
        // Saving the copy gives id1 the alert's symbol and timeframe in front of the pattern part.
        assertEquals("EURUSD-H1-Patterns-14", copied.getJSONArray("data").getJSONObject(0).getString("id1"));
    }

    @Test
    public void noAccessAnswerAfterTheListClosedIsShown() throws Exception {
        paid(5, 5);
        IndiAlertDetailFragment editor = editorWithCondition();
        editor.finishButton.performClick();
        assertTrue(TestHost.waitFor(() -> !editor.isAdded(), 5000));
        ((IndiSymbolAdapter.SymbolViewHolder) TestHost.row(main.indiAlarmRecycler, 0)).itemView.performClick();
        AlarmListFragment list = shown("indi_alert_view");
        IndicatorAlertAdapter.IndicatorAlertHolder item = TestHost.row(list.alarmList, 0);

        // The server answers the switch with status 101 (no access) once the user has closed the list.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"s\":101}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        String api = AppState.masterKey;
        // The saved address is kept so the finally block can put it back for later tests.
        AppState.masterKey = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
        try {
            item.toggleSwitch.performClick();
            list.dismiss();
            // Dismissing the list and running pending transactions makes the answer arrive after
            // the list has closed, which is the case under test.
            main.getSupportFragmentManager().executePendingTransactions();
            assertTrue(TestHost.waitFor(() -> ShadowToast.showedToast("You do not have permissions to access the server (101), "
                    + "please reopen the app or wait a moment if you have just purchased."), 5000));
        } finally {
            AppState.masterKey = api;
            // apiBase is also set back to the saved address, so later tests in this JVM reach the
            // usual server rather than the stopped stub.
            AlarmReceiver.apiBase = api;
            refusing.stop(0);
        }
    }
}
