package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import app.alert.ui.PriceHistoryFragment;
import app.alert.ui.SubscriptionLimitDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Cloud price alerts: kept on the app's server (reg_price, listed by get_price) and shown on the
 * cloud tab; added and edited in AddAlarmActivity, switched, deleted and their history shown from
 * the rows. Adding and opening them needs a paid plan with room for the alert.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAlertTest {
    private MainActivity main;

    @Before
    public void openCloudTab() {
        main = TestHost.newAccount();
        main.bottomNav.setSelectedItemId(R.id.cloud_price);
    }

    @After
    public void closeScreens() {
        TestHost.closeAll();
    }

    /** Test-only paid state (TestHost.paid) with a plan allowing `cloud` alerts. */
    private void paid(int cloud) throws Exception {
        TestHost.paid(main, new JSONArray("[5,5,5,5," + cloud + "]"));
    }

    /** Opens the editor the main screen started, enters the two targets and saves; the editor closes on the server's yes. */
    private AddAlarmActivity save(String below, String above) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(0, started.getIntExtra("isLocal", 1));
        AddAlarmActivity editor = Robolectric.buildActivity(AddAlarmActivity.class, started).setup().get();
        editor.rateText.setText(below);
        editor.rateText1.setText(above);
        editor.findViewById(R.id.alarm_save).performClick();
        assertTrue(TestHost.waitFor(editor::isFinishing, 5000));
        return editor;
    }

    /** The user's cloud alerts as the server lists them (get_price), with "data" parsed. */
    private static JSONArray onServer() throws Exception {
        JSONArray alerts = TestHost.post("get_price", new JSONObject().put("t", 0).put("u", Setting.newUserId)).getJSONArray("a");
        for (int i = 0; i < alerts.length(); i++) {
            alerts.getJSONObject(i).put("data", new JSONObject(alerts.getJSONObject(i).getString("data")));
        }
        return alerts;
    }

    /** The app's full sync of the cloud list from the server, as at the start. */
    private void syncFromServer(String id) {
        Setting.subInfo = new JSONObject();
        assertTrue(main.requestPriceAlarms(0, true));
        assertTrue(TestHost.waitFor(() -> Setting.subInfo.has(id), 5000));
    }

    /** The cloud tab's row at this position, once the list has been laid out (a frame later). */
    private AlarmAdapter.AlarmViewHolder row(int position) {
        return TestHost.row(main.alarmRecycler, position);
    }

    private SubscriptionLimitDialog limitDialog() {
        TestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ask puchase") != null, 1000);
        SubscriptionLimitDialog dialog = (SubscriptionLimitDialog) main.getSupportFragmentManager().findFragmentByTag("ask puchase");
        assertNotNull(dialog);
        dialog.dismiss();
        TestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ask puchase") == null, 1000);
        return dialog;
    }

    @Test
    public void cloudAlertIsAddedListedEditedSwitchedAndDeleted() throws Exception {
        paid(5);
        main.findViewById(R.id.action_add).performClick();
        save("1.05", "1.1");
        JSONObject alert = onServer().getJSONObject(0);
        String id = alert.getString("id");
        assertEquals("AUDCAD", alert.getString("symbol"));
        assertEquals(1.05, alert.getJSONObject("data").getJSONObject("da").getDouble("target"), 0);
        assertEquals(1.1, alert.getJSONObject("data").getJSONObject("ua").getDouble("target"), 0);

        // Listed from the server onto the cloud tab.
        syncFromServer(id);
        assertEquals(1, main.alarmRecycler.getAdapter().getItemCount());
        assertEquals("AUDCAD", row(0).priceLabel.getText().toString());
        assertEquals("1.05", row(0).alarmPrice.getText().toString());
        // A user sync's answer (the flag it sets) is taken up at the refresh timer's next tick
        // (which sets isFirstLaunch again): the cloud tab keeps its rows.
        MainActivity.indicatorAlertEnabled = true;
        MainActivity.isFirstLaunch = false;
        assertTrue(TestHost.waitFor(() -> MainActivity.isFirstLaunch, 6000));
        assertEquals("AUDCAD", row(0).priceLabel.getText().toString());

        // Edit: the row opens the editor on this alert.
        row(0).itemView.performClick();
        save("1.02", "1.1");
        assertEquals(1.02, onServer().getJSONObject(0).getJSONObject("data").getJSONObject("da").getDouble("target"), 0);

        // Switch the "<=" side off.
        row(0).enabledSwitch.performClick();
        assertTrue(TestHost.waitFor(() -> Setting.subInfo.optJSONObject(id).optJSONObject("data").optJSONObject("da").optInt("act") == 0, 5000));
        JSONObject data = onServer().getJSONObject(0).getJSONObject("data");
        assertEquals(0, data.getJSONObject("da").getInt("act"));
        assertEquals(1, data.getJSONObject("ua").getInt("act"));
        assertFalse(row(0).enabledSwitch.isChecked());

        // History: none yet; once the alert has triggered, its history screen lists it.
        row(0).historyButton.performClick();
        assertEquals("Not have trigger alert history now !", ShadowToast.getTextOfLatestToast());
        Setting.subInfo.getJSONObject(id).put("his", new JSONArray().put(new JSONArray().put(System.currentTimeMillis()).put(1.1).put(1)));
        row(0).historyButton.performClick();
        assertTrue(TestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("his_view") != null, 1000));
        PriceHistoryFragment history = (PriceHistoryFragment) main.getSupportFragmentManager().findFragmentByTag("his_view");
        assertEquals(1, history.recyclerView.getAdapter().getItemCount());
        history.dismiss();

        // Delete, confirmed in the dialog.
        row(0).deleteButton.performClick();
        assertTrue(TestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Mess") != null, 1000));
        TestHost.press((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Mess"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestHost.waitFor(() -> Setting.subInfo.length() == 0, 5000));
        assertEquals(0, main.alarmRecycler.getAdapter().getItemCount());
        assertEquals(0, onServer().length());
    }

    @Test
    public void addingAndOpeningNeedAPaidPlanWithRoom() throws Exception {
        main.findViewById(R.id.action_add).performClick();
        assertEquals(0, limitDialog().limitType);
        assertNull(shadowOf(main).getNextStartedActivity());

        // A plan for one cloud alert: with one alert a second can't be added, the first still opens.
        paid(1);
        main.findViewById(R.id.action_add).performClick();
        save("2000", "2100");
        main.findViewById(R.id.action_add).performClick();
        SubscriptionLimitDialog full = limitDialog();
        assertEquals(1, full.limitType);
        assertEquals(1, full.limit);
        assertNull(shadowOf(main).getNextStartedActivity());
        row(0).itemView.performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(onServer().getJSONObject(0).getLong("id"), edit.getLongExtra("cloud_id", 0));
    }

    @Test
    public void switchTheServerRefusesLeavesTheStoredAlert() throws Exception {
        // An alert the user made on another device, which that device deletes after this one synced it.
        String id = TestHost.post("reg_price", new JSONObject().put("t", 0).put("u", Setting.newUserId).put("l", new JSONObject("{\"symbol\":\"XAUUSD\",\"alert_mode\":1,\"cate\":1,"
                + "\"data\":{\"da\":{\"target\":2000,\"act\":1},\"ua\":{\"target\":2100,\"act\":1}}}"))).getString("id");
        syncFromServer(id);
        TestHost.post("reg_price", new JSONObject().put("t", 3).put("u", Setting.newUserId).put("id", Long.parseLong(id)));

        row(0).enabledSwitch.performClick();
        assertTrue(TestHost.waitFor(() -> ShadowToast.showedToast("info of Request incorrect"), 5000));
        assertEquals(1, Setting.subInfo.getJSONObject(id).getJSONObject("data").getJSONObject("da").getInt("act"));
        assertTrue(row(0).enabledSwitch.isChecked());
    }
}
