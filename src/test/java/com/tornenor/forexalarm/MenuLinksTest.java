/*
 * Launches MainActivity through TestHost and exercises the toolbar's options menu and the partner
 * link buttons, reading each started Intent from the Robolectric shadow. choose() fires a menu
 * item through the toolbar's Menu and idles the looper; inner() unwraps the chooser that share and
 * mail are sent through. Some expectations depend on the config fetched from the stub server (help
 * page, group link) and others on static Setting fields the test sets itself (paid state, order
 * id, first launch), so those are set before the item is chosen. A fixed device id is set before
 * each test and shows up in one link's query.
 */
package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import app.alert.ui.SubscriptionLimitDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job: the options menu items; the partner link buttons open the browser. */
@RunWith(RobolectricTestRunner.class)
public class MenuLinksTest {
    @After
    public void closeScreens() {
        TestHost.closeAll();
    }

    private MainActivity activity;

    @Before
    public void device() {
        // Set before any launch so links built from it are predictable; it comes back as the
        // payload of one partner link below.
        TestHost.setDevice("0c1d2e3f40516273");
    }

    private Menu menu() {
        // Idling first lets a pending invalidateOptionsMenu rebuild the menu before its items are
        // read.
        TestHost.idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Chooses a menu item as a tap does and returns the activity it started (null if none). */
    private Intent choose(int id) {
        menu().performIdentifierAction(id, 0);
        TestHost.idle();
        // getNextStartedActivity consumes the recorded intent, and it is null when an item acts
        // inside the app instead, as help and add do below.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent inner(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real share or mail intent sits inside the chooser as EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuItemsOpenTheirScreensAndIntents() {
        activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        TestHost.fetchConfig(activity);
        // The mail body carries the user id, so the test waits until the config reply has set a
        // positive newUserId.
        assertTrue(TestHost.waitFor(() -> Setting.newUserId > 0, 5000));

        Intent share = inner(choose(R.id.m_share));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.shareContent)));
        assertEquals(Setting.class.getName(), choose(R.id.m_setting).getComponent().getClassName());
        assertEquals("https://privacy-policy.example/privacy.html", choose(R.id.m_privacy).getDataString());
        assertEquals("https://t.me/example_support", choose(R.id.m_chat).getDataString());
        assertEquals("market://details?id=com.tornenor.forexalarm", choose(R.id.m_update).getDataString());

        Intent mail = inner(choose(R.id.m_mail));
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User ID: UID" + Setting.newUserId + "\n"));
        // With no paid state the mail body has no Sub ID line; menuGates checks the paid case.
        assertFalse(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Sub ID"));

        // Help opens the config's help page (open type 1) in the screen's own web view.
        assertNull(choose(R.id.m_help));
        // Help starts no activity: it loads the config's base URL plus "help/" into the screen's
        // web view, shows its frame and hides the bottom navigation.
        assertEquals(TestHost.server.baseUrl() + "help/", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webview_frame).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());

        // Add on the cloud tab: the free user meets the subscription gate.
        assertNull(choose(R.id.m_addAlarm));
        // The dialog's tag is spelled "ask puchase" and must be looked up as it stands.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ask puchase") instanceof SubscriptionLimitDialog);
    }

    /** The rate item shows once due and hides after rating; update shows for a newer version; a paid user's mail carries the order. */
    @Test
    public void menuGates() {
        // The stored version is written before launch, so the first menu build already shows the
        // update item.
        TestHost.prefs().edit().putLong("currVersion", 2262).commit();
        activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        assertFalse(menu().findItem(R.id.m_rate).isVisible());
        assertTrue(menu().findItem(R.id.m_update).isVisible());

        // Moving firstLaunch back by rateInterval plus one minute makes the rate prompt due, and
        // invalidating the menu makes it visible.
        Setting.firstLaunch = System.currentTimeMillis() - Setting.rateInterval - 60000;
        activity.invalidateOptionsMenu();
        assertTrue(menu().findItem(R.id.m_rate).isVisible());
        assertEquals("market://details?id=com.tornenor.forexalarm", choose(R.id.m_rate).getDataString());
        // Choosing rate saves ratedapp and updateFcmToken, so the next menu build hides the item
        // again.
        assertTrue(TestHost.prefs().getBoolean("ratedapp", false));
        assertTrue(TestHost.prefs().getBoolean("updateFcmToken", false));
        activity.invalidateOptionsMenu();
        assertFalse(menu().findItem(R.id.m_rate).isVisible());

        // Paid state set by the test alone.
        Setting.isPaid = true;
        Setting.oderID = "GPA.3301-2290-1184-55021";
        // The order id's "GPA." prefix is dropped: "GPA.3301-2290-1184-55021" shows as "Sub ID:
        // 3301-2290-1184-55021".
        assertTrue(inner(choose(R.id.m_mail)).getStringExtra(Intent.EXTRA_TEXT).contains("Sub ID: 3301-2290-1184-55021\n"));
    }

    @Test
    public void partnerLinksOpenTheBrowser() {
        activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        TestHost.fetchConfig(activity);
        // The group buttons read their URL from the fetched config, so the test waits for indiData
        // to hold "help".
        TestHost.waitFor(() -> Setting.indiData.has("help"), 5000);

        // Both group buttons lead to the config's base URL plus "help/group".
        assertEquals(TestHost.server.baseUrl() + "help/group", click(R.id.join_telegram_btn).getDataString());
        assertEquals(TestHost.server.baseUrl() + "help/group", click(R.id.indi_alert_join_group).getDataString());
        assertEquals("https://www.icmarkets.com/?camp=CAMPAIGN_ID", click(R.id.indi_data_icm_btn).getDataString());
        assertEquals("https://one.exness.link/a/PARTNER_ID", click(R.id.indi_data_exness_btn).getDataString());
        assertEquals("https://track.deriv.com/TRACKING_ID/1/?payload=0c1d2e3f40516273", click(R.id.indi_data_deriv_btn).getDataString());
        assertEquals("https://www.binance.com/en/register?ref=REFERRAL_ID", click(R.id.indi_data_bnb_btn).getDataString());
        Intent mql5 = click(R.id.indi_mt5_btn);
        assertEquals(Intent.ACTION_VIEW, mql5.getAction());
        assertEquals("https://www.mql5.com/", mql5.getDataString());
    }

    /** With no browser on the device the link tells so instead of failing. */
    @Test
    public void noBrowserShowsAToast() {
        activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, so nothing is recorded and the app shows the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(click(R.id.indi_data_exness_btn));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No application can handle this request."));
    }
}
