package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.service.AlarmReceiver;

import app.alert.ui.DeleteAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job: local price alarms added, listed, edited, switched and deleted on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openLocalTab() {
        // A fresh install has no alarms; the app keeps its lists in static fields, which may still
        // hold an earlier test's (its late replies too), so they are cleared before the start and
        // again before the local tab reloads them from the (empty) stored list.
        MainActivity.alarmList = null;
        AlarmReceiver.alarmList = null;
        controller = TestHost.screen(new Intent(Intent.ACTION_MAIN));
        main = controller.get();
        assertTrue(TestHost.registered(main));
        MainActivity.alarmList = null;
        AlarmReceiver.alarmList = null;
        main.bottomNav.setSelectedItemId(main.bottomNav.getMenu().getItem(0).getItemId());
        TestHost.idle();
    }

    @After
    public void closeApp() {
        TestHost.closeAll();
    }

    private JSONArray stored() throws Exception {
        String s = TestHost.prefs().getString("list_alarm", null);
        return s == null ? null : new JSONArray(s);
    }

    private AlarmAdapter.AlarmViewHolder row(int position) {
        main.alarmRecycler.measure(0, 0);
        main.alarmRecycler.layout(0, 0, 1080, 1920);
        return (AlarmAdapter.AlarmViewHolder) main.alarmRecycler.findViewHolderForAdapterPosition(position);
    }

    private AddAlarmActivity editor() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the alarm editor is opened", started);
        assertEquals(AddAlarmActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AddAlarmActivity.class, started).setup().get();
    }

    /**
     * A paid user, set by the test alone: the billing stand-in answers unpaid, and the main screen
     * recomputes the paid state from it on every resume, so this comes right before a gated action.
     */
    private static void paid() {
        Setting.isPaid = true;
    }

    @Test
    public void addListEditSwitchAndDeleteAnAlarm() throws Exception {
        paid();
        main.findViewById(R.id.action_add).performClick();
        AddAlarmActivity add = editor();
        assertEquals(-1, add.getIntent().getIntExtra("action", 0));
        add.findViewById(R.id.alarm_save).performClick();
        assertTrue(ShadowToast.showedToast("Please enter the target prices"));
        assertNull(stored());
        add.rateText.setText("1.05");
        add.rateText1.setText("1.25");
        add.noteText.setText("buy zone");
        add.findViewById(R.id.alarm_save).performClick();
        assertTrue(add.isFinishing());
        JSONArray list = stored();
        assertEquals(1, list.length());
        JSONObject low = list.getJSONArray(0).getJSONObject(0), high = list.getJSONArray(0).getJSONObject(1);
        String symbol = low.getString("name");
        assertEquals(1, low.getInt("cond"));
        assertEquals(1.05, low.getDouble("rate"), 0);
        assertEquals("buy zone", low.getString("note"));
        assertEquals(2, high.getInt("cond"));
        assertEquals(1.25, high.getDouble("rate"), 0);
        assertTrue(low.getBoolean("active") && high.getBoolean("active"));

        // Back on the main screen the row lists the pair.
        controller.pause().resume();
        TestHost.idle();
        AlarmAdapter.AlarmViewHolder holder = row(0);
        assertEquals(symbol, holder.priceLabel.getText().toString());
        assertEquals("<=", holder.condition.getText().toString());
        assertEquals("1.05", holder.alarmPrice.getText().toString());
        assertEquals("1.25", holder.secondAlarmPrice.getText().toString());

        // A row tap opens the editor on that pair; the edit replaces it, keeping its ids.
        paid();
        holder.itemView.performClick();
        AddAlarmActivity edit = editor();
        assertEquals(0, edit.getIntent().getIntExtra("action", -1));
        assertEquals("1.05", edit.rateText.getText().toString());
        assertEquals(symbol, AddAlarmActivity.selectedPair);
        edit.rateText1.setText("1.3");
        edit.findViewById(R.id.alarm_save).performClick();
        list = stored();
        assertEquals(1, list.length());
        assertEquals(1.3, list.getJSONArray(0).getJSONObject(1).getDouble("rate"), 0);
        assertEquals(high.getLong("id"), list.getJSONArray(0).getJSONObject(1).getLong("id"));

        // The first switch turns the "<=" alarm off, then on again, which tells AlarmReceiver.
        controller.pause().resume();
        TestHost.idle();
        holder = row(0);
        assertEquals("1.3", holder.secondAlarmPrice.getText().toString());
        holder.enabledSwitch.performClick();
        list = stored();
        assertFalse(list.getJSONArray(0).getJSONObject(0).getBoolean("active"));
        assertTrue(list.getJSONArray(0).getJSONObject(1).getBoolean("active"));
        shadowOf(app).clearBroadcastIntents();
        holder.enabledSwitch.performClick();
        assertTrue(stored().getJSONArray(0).getJSONObject(0).getBoolean("active"));
        Intent told = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AlarmReceiver.class.getName(), told.getComponent().getClassName());
        assertEquals(-1, told.getIntExtra("noalarm", 0));

        // Delete asks first; OK removes the pair.
        holder.deleteButton.performClick();
        TestHost.idle();
        DialogFragment ask = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Mess");
        assertTrue(ask instanceof DeleteAlertDialog);
        TestHost.press(ask, DialogInterface.BUTTON_POSITIVE);
        assertNull(stored());
        assertEquals(0, main.alarmRecycler.getAdapter().getItemCount());
    }

    @Test
    public void freeUserAddGate() {
        Setting.isPaid = false;
        // No add quota for the free plan ("none" is not in useQuota): a toast and no editor.
        main.findViewById(R.id.action_add).performClick();
        assertTrue(ShadowToast.showedToast("You have reached limit 0 alert !"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // While the free window set by the config is open (lastUpdateTime ahead), the editor opens.
        MainActivity.lastUpdateTime = System.currentTimeMillis() + 60000;
        try {
            main.findViewById(R.id.action_add).performClick();
            editor();
        } finally {
            MainActivity.lastUpdateTime = 0;
        }
    }

    @Test
    public void freeUserRowTapGates() throws Exception {
        JSONArray list = new JSONArray();
        for (String symbol : new String[] {"XAUUSD", "AUDCAD"}) {
            list.put(new JSONArray()
                    .put(new JSONObject().put("name", symbol).put("cate", "Currencies").put("active", true).put("cond", 1).put("rate", 1).put("id", 1))
                    .put(new JSONObject().put("name", symbol).put("cate", "Currencies").put("active", true).put("cond", 2).put("rate", 2).put("id", 2)));
        }
        TestHost.prefs().edit().putString("list_alarm", list.toString()).commit();
        MainActivity.alarmList = null;
        controller.pause().resume();
        TestHost.idle();
        Setting.isPaid = false;

        // A symbol in lockSymbol is for subscribers.
        row(0).itemView.performClick();
        TestHost.idle();
        assertGate("XAUUSD", "Alerts for XAUUSD are for subscribers.");
        // Any other row: the free plan counts no crypto alarms, so the limit text is shown.
        row(1).itemView.performClick();
        TestHost.idle();
        assertGate("crypto", "The free version allows up to 2 alarms. Subscribe to add more.");
        // With no free quota at all, the free version has ended.
        Setting.freeLimitAlarm = 0;
        try {
            row(1).itemView.performClick();
            TestHost.idle();
            assertGate("stop free", "The free version has ended. Please subscribe to keep using the app.");
        } finally {
            Setting.freeLimitAlarm = 2;
        }
    }

    private void assertGate(String tag, String message) {
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, dialog);
        assertEquals(message, TestHost.message(dialog));
        assertNull("no editor", shadowOf(app).getNextStartedActivity());
        dialog.dismiss();
        TestHost.idle();
    }
}
