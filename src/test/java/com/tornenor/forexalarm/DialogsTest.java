package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import network.RequestQueueFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

/**
 * The main screen's notices: each is brought up by the state that shows it in the running app
 * (mostly onResume's checks, or coming back from the settings screen) and its buttons are pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private static final long HOUR = 3600000L;
    private static final String PACKAGE = "com.tornenor.forexalarm";
    private ActivityController<MainActivity> controller;

    @Before
    public void clearStatics() {
        // Statics outlive the application of an earlier test in this JVM.
        MainActivity.alarmList = null;
        MainActivity.lastBackPressTime = 0;
        MainActivity.selectedSku = "none";
        RequestQueueFactory.serverTime = 0;
        Setting.maxServerTime = 0;
    }

    @After
    public void closeScreens() {
        TestHost.closeAll();
    }

    /** A user known to the server whose record was read just now (no user sync on resume). */
    private static SharedPreferences.Editor syncedUser() {
        return TestHost.keyedUser().putBoolean("updateUser", false).putLong("lastReadDoc", System.currentTimeMillis());
    }

    private MainActivity launch() {
        controller = TestHost.screen(new Intent(Intent.ACTION_MAIN));
        return controller.get();
    }

    /** The user opens the settings screen and comes back to the main screen. */
    private void backFromSettings() {
        controller.pause();
        Robolectric.buildActivity(Setting.class).setup().pause().stop().destroy();
        controller.resume();
        TestHost.idle();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static AlertDialog alert(DialogFragment dialog) {
        return (AlertDialog) dialog.getDialog();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void rateDialogAfterSettingsOpensTheStoreOrWaits() {
        long now = System.currentTimeMillis();
        TestHost.keyedUser().putBoolean("enableNewRate", true).putLong("lastrate", now - 4 * 24 * HOUR).commit();
        launch();
        RequestQueueFactory.serverTime = now;
        assertNull(dialog("rate app"));

        backFromSettings();
        DialogFragment rate = dialog("rate app");
        // Cancel is offered only once timeAbleCancelRate (20 days) has passed since the first launch.
        assertNotEquals(View.VISIBLE, alert(rate).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        TestHost.press(rate, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(TestHost.prefs().getLong("lastrate", 0) >= now);
        // Later: not in the next session within rateInterval (3 days).
        launch();
        backFromSettings();
        assertNull(dialog("rate app"));

        // Once rateInterval has passed it asks again. Twenty days after the first launch it offers
        // Cancel, which stops the asking; Rate now opens the store and stops it too.
        TestHost.prefs().edit().putLong("lastrate", now - 4 * 24 * HOUR).putLong("firstLaunch", now - 21 * 24 * HOUR).commit();
        launch();
        backFromSettings();
        TestHost.press(dialog("rate app"), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(TestHost.prefs().getBoolean("ratedapp", false));
        assertNull(nextStarted());

        TestHost.prefs().edit().putBoolean("ratedapp", false).commit();
        launch();
        backFromSettings();
        TestHost.press(dialog("rate app"), AlertDialog.BUTTON_POSITIVE);
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + PACKAGE, market.getDataString());
        assertTrue(TestHost.prefs().getBoolean("ratedapp", false));
    }

    @Test
    public void serverMessageShowsOnceAndItsButtonsMarkItSeen() {
        // Type 1 messages wait until the app has been used for three days.
        syncedUser().putLong("firstLaunch", System.currentTimeMillis() - 4 * 24 * HOUR)
                .putLong("lastShowOpPin", System.currentTimeMillis()).commit();
        TestHost.setDevice("a1b2c3d4e5f60718");
        launch();
        // The remote config's "mess": id 7, type 1 (a gift for rating), title and HTML body.
        MainActivity.selectedSku = "7%1%News%<b>New</b> servers";
        backFromSettings();
        DialogFragment mess = dialog("Mess");
        assertEquals("News", shadowOf(alert(mess)).getTitle().toString());
        assertEquals("New servers\nSave Your Gift Code: RA1B2C", TestHost.message(mess));
        assertEquals(View.VISIBLE, alert(mess).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        TestHost.press(mess, AlertDialog.BUTTON_POSITIVE);
        assertEquals(7, TestHost.prefs().getInt("messID", 0));
        assertTrue(TestHost.prefs().getString("messLIST", "").endsWith(",7"));
        assertEquals("market://details?id=" + PACKAGE, nextStarted().getDataString());
        assertTrue(TestHost.prefs().getBoolean("ratedapp", false));

        // A seen message stays away; Cancel also marks one seen, without its action (type 2: the shop).
        backFromSettings();
        assertNull(dialog("Mess"));
        MainActivity.selectedSku = "8%2%Offer%Half price this week";
        backFromSettings();
        TestHost.press(dialog("Mess"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(8, TestHost.prefs().getInt("messID", 0));
        assertTrue(TestHost.prefs().getString("messLIST", "").endsWith(",7,8"));
        assertNull(dialog("dialog"));
        assertNull(nextStarted());
    }

    @Test
    public void exactAlarmNoticeOpensThePermissionPage() {
        String alarm = "[[{\"name\":\"XAUUSD\",\"rate\":2100,\"cond\":1,\"cate\":\"Metals\",\"id\":1},"
                + "{\"name\":\"XAUUSD\",\"rate\":1900,\"cond\":2,\"cate\":\"Metals\",\"id\":2}]]";
        TestHost.keyedUser().putString("list_alarm", alarm).putBoolean("isUpdatedNewAlarmStruct", true)
                .putBoolean("isUpdatedNewAlarmStruct_before_2243", true).putBoolean("isUpdatedNewAlarmStruct_before_2246", true).commit();
        launch();
        DialogFragment notice = dialog("Exact Alarm Notice");
        TestHost.press(notice, AlertDialog.BUTTON_POSITIVE);
        Intent page = nextStarted();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, page.getAction());
        assertEquals("package:" + PACKAGE, page.getDataString());
        // Not again within ten minutes.
        controller.pause().resume();
        TestHost.idle();
        assertNull(dialog("Exact Alarm Notice"));
    }

    @Test
    public void batteryNoticeAsksToTurnOffOptimisationOncePerInterval() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        syncedUser().commit();
        launch();
        DialogFragment notice = dialog("WhiteList Notice");
        assertEquals("Turn off", alert(notice).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        TestHost.press(notice, AlertDialog.BUTTON_POSITIVE);
        Intent request = nextStarted();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + PACKAGE, request.getDataString());
        assertEquals(1, TestHost.prefs().getInt("showOpPinCount", 0));
        // Not again within optPinInterval (4 hours).
        controller.pause().resume();
        TestHost.idle();
        assertNull(dialog("WhiteList Notice"));
    }

    @Test
    public void autoStartNoticeOpensTheVendorSettingsOnce() {
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName miui = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(miui);
        TestHost.keyedUser().commit();
        // The server time pushed by FCM, more than an hour after the first launch.
        RequestQueueFactory.serverTime = System.currentTimeMillis();
        launch();
        DialogFragment notice = dialog("Auto Start");
        TestHost.press(notice, AlertDialog.BUTTON_POSITIVE);
        assertEquals(miui, nextStarted().getComponent());
        controller.pause().stop().restart().start().resume();
        TestHost.idle();
        assertNull(dialog("Auto Start"));
    }

    @Test
    public void outdatedVersionSendsToTheStoreOrCloses() {
        // A config that locked this version out was stored by an earlier fetch.
        TestHost.prefs().edit().putLong("lockVersion", 2261).commit();
        MainActivity activity = launch();
        DialogFragment update = dialog("Update App");
        assertEquals("This app is stop support from now.Please install new App to use.", TestHost.message(update));
        TestHost.press(update, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.forexalarm", nextStarted().getDataString());
        assertFalse(activity.isFinishing());

        controller.pause().resume();
        TestHost.idle();
        TestHost.press(dialog("Update App"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cheatBanLocksTheShopAndTheApp() {
        // The server's user record marked this user as cheating.
        TestHost.keyedUser().putLong("cheatLockStatus", 100).commit();
        MainActivity activity = launch();
        activity.findViewById(R.id.buy).performClick();
        TestHost.idle();
        assertNull(dialog("dialog"));
        assertFalse(TestHost.prefs().getBoolean("isPaid", true));
        assertTrue(TestHost.prefs().getBoolean("hasOnePurchase", false));
        TestHost.press(dialog("Cheat Notice"), AlertDialog.BUTTON_POSITIVE);
        long comeback = TestHost.prefs().getLong("cheatCombackTime", 0);
        assertTrue(comeback >= System.currentTimeMillis() + 29 * 60000L);
        DialogFragment ban = dialog("Cheat comeback");
        assertEquals("Please comeback after 30 minutes", TestHost.message(ban));
        TestHost.press(ban, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // Opened again within the ban: the ban notice comes first; at lock 200 the app is locked.
        TestHost.prefs().edit().putLong("cheatLockStatus", 200).commit();
        activity = launch();
        assertEquals("Please comeback after 30 minutes", TestHost.message(dialog("Cheat comeback")));
        TestHost.press(dialog("Full Lock"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
