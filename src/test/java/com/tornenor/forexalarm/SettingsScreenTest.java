/*
 * Drives the settings screen the way a user would: it opens it from the main menu, changes the
 * pickers, switches and spinners, and presses OK. It then checks the saved preferences, the
 * broadcast to AlarmReceiver, the next scheduled alarm and the user record on the server. pick()
 * stands in for a finger scroll, because setting a NumberPicker's value from code does not fire
 * its change listener, and the screen's unit and range logic runs only in that listener.
 */
package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;

import com.tornenor.forexalarm.service.AlarmReceiver;

import app.alert.ui.ServerSyncDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job: the settings screen, opened from the main menu; OK saves and tells AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences object the app saves into, so the asserts read what OK actually wrote.
     */
    private final SharedPreferences prefs = TestHost.prefs();
    private ActivityController<MainActivity> main;

    @Before
    public void openApp() {
        // A controller rather than a bare activity, so the test can call the screen's menu handler
        // on the running instance.
        main = TestHost.screen(new Intent(Intent.ACTION_MAIN));
        assertTrue(TestHost.registered(main.get()));
    }

    @After
    public void closeApp() {
        TestHost.closeAll();
    }

    private Setting openSettings() {
        // Taps the menu item, then checks that the started intent targets Setting and builds that
        // activity from it, as the system would.
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.m_setting));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Setting.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(Setting.class, started).setup().get();
    }

    /** Turns a picker as the user's scroll does: the value, then its change listener. */
    private static void pick(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        // NumberPicker.setValue does not notify the listener, so the scroll's callback is invoked
        // by hand with the old and new values.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void changedValuesAreSavedAndTheReceiverRescheduled() {
        Setting screen = openSettings();
        // Unit 1 with value 5 should save 5 × 60,000 = 300,000 ms, as asserted below.
        pick(screen.findViewById(R.id.typePicker), 1);
        pick(screen.findViewById(R.id.numberPicker), 5);
        ((Switch) screen.findViewById(R.id.watchList)).setChecked(false);
        ((Spinner) screen.findViewById(R.id.spinnerVoice)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.spinnerVoiceChannel)).setSelection(3);
        // Clears earlier broadcasts so index 0 is the one the OK press sends.
        shadowOf(app).clearBroadcastIntents();
        long start = System.currentTimeMillis();
        screen.findViewById(R.id.ok).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(300000, prefs.getLong("interval", 0));
        assertEquals(false, prefs.getBoolean("watchList", true));
        assertEquals(2, prefs.getInt("curVoiceMode", 0));
        assertEquals(3, prefs.getInt("curVoiceChannel", 0));
        Intent told = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AlarmReceiver.class.getName(), told.getComponent().getClassName());
        // The OK broadcast carries noalarm set to -1.
        assertEquals(-1, told.getIntExtra("noalarm", 0));
        // The receiver's run schedules the next one at the new interval.
        TestHost.idle();
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The receiver's run must schedule its next alarm at least the new 300,000 ms after the
        // press.
        assertTrue(next.triggerAtTime >= start + 300000);
    }

    @Test
    public void intervalPickerFollowsUnitAndMinimum() {
        // The server's minimum (minBGInterval, stored by the config fetch) and a saved 90 s.
        prefs.edit().putLong("minBGInterval", 5000).putLong("interval", 90000).commit();
        Setting screen = openSettings();
        NumberPicker value = screen.findViewById(R.id.numberPicker), unit = screen.findViewById(R.id.typePicker);
        View warning = screen.findViewById(R.id.textView4_warning);
        // A saved 90,000 ms shows as unit 1, value 1, so the display drops the extra 30 seconds.
        assertEquals(1, unit.getValue());
        assertEquals(1, value.getValue());
        pick(unit, 2);
        // Unit 2 caps the value at 24.
        assertEquals(24, value.getMaxValue());
        pick(unit, 0);
        // Unit 0 ranges from 5 (the 5000 ms minimum divided by 1000) to 59.
        assertEquals(5, value.getMinValue());
        assertEquals(59, value.getMaxValue());
        pick(value, 5);
        // Value 5 sits at the server's minimum and shows the warning; at 10 it is hidden again.
        assertEquals(View.VISIBLE, warning.getVisibility());
        pick(value, 10);
        assertEquals(View.INVISIBLE, warning.getVisibility());
        screen.findViewById(R.id.ok).performClick();
        // Unit 0 with value 10 is saved as 10 × 1000 = 10,000 ms.
        assertEquals(10000, prefs.getLong("interval", 0));
    }

    @Test
    public void backgroundModeOnAsksFirst() {
        Setting screen = openSettings();
        ((Switch) screen.findViewById(R.id.bgRunning)).setChecked(true);
        // The dialog is shown through the fragment manager, so pending main-looper work must run
        // before it can be found by its tag.
        TestHost.idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("Server Sync") instanceof ServerSyncDialog);
        screen.findViewById(R.id.ok).performClick();
        assertTrue(prefs.getBoolean("bgMode", false));
    }

    @Test
    public void alarmSoundModeChangeIsSentToTheServer() throws Exception {
        Setting screen = openSettings();
        // The server's user record starts with alarm_cn at 1.
        assertEquals(1, storedUser().optInt("alarm_cn", 1));
        ((Switch) screen.findViewById(R.id.switch_dnd)).setChecked(false);
        screen.findViewById(R.id.ok).performClick();
        // Switching off switch_dnd and pressing OK stores alarm_cn 0 locally, and the wait expects
        // the same value on the server.
        assertEquals(0, prefs.getInt("alarm_cn", 1));
        assertTrue(TestHost.waitFor(() -> storedUser().optInt("alarm_cn", 1) == 0, 5000));
    }

    /** The user record as the server answers get_u. */
    private static JSONObject storedUser() {
        // A failed request gives an empty object, so optInt returns its default of 1 and waitFor
        // keeps polling instead of ending the test with an exception.
        try {
            return TestHost.user();
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
