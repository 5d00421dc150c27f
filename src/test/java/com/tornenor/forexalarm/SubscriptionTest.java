package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alert.ui.SubscriptionInfoDialog;
import app.alert.ui.SubscriptionLimitDialog;
import app.shop.ShopDialog;

import billingclient.BillingResponse;
import com.android.billingclient.api.ProductDetails;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tornenor.forexalarm.service.AlarmReceiver;

import java.util.Arrays;

import network.RequestQueueFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Subscriptions for a user no store serves: billing finds no Play Store, the shop opens empty and
 * Buy ends unpaid, the licence check refuses, the free limits and the free trial show their dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    private static final long HOUR = 3600000L;
    private static final String NO_BILLING = "Can not connect to Google Billing Service.Please re-open app to connect again !";

    @Before
    public void clearStatics() {
        // Statics outlive the application of an earlier test in this JVM.
        MainActivity.alarmList = null;
        AlarmReceiver.apiBase = "";
        RequestQueueFactory.serverTime = 0;
    }

    @After
    public void closeScreens() {
        TestHost.closeAll();
    }

    private static ProductDetails product(String sku, String price) {
        ProductDetails details = new ProductDetails();
        details.productId = sku;
        details.productType = "subs";
        details.title = sku;
        details.description = "All features";
        ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails();
        offer.token = "offer-" + sku;
        ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase();
        phase.formattedPrice = price;
        offer.pricing.phases.add(phase);
        details.offers.add(offer);
        return details;
    }

    /** Opens the shop with the main screen's buy button and hands it the store's product details. */
    private static RecyclerView openShopWith(MainActivity activity, ProductDetails... products) {
        activity.findViewById(R.id.buy).performClick();
        TestHost.idle();
        ShopDialog shop = (ShopDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(shop.isAdded());
        // No store answers the details query: the shop shows its empty state.
        assertEquals(View.VISIBLE, shop.contentView.findViewById(R.id.empty_view).getVisibility());
        shop.onProductDetailsResponse(BillingResponse.OK, Arrays.asList(products));
        RecyclerView list = layout(shop.contentView.findViewById(R.id.plan_list));
        assertEquals(View.GONE, shop.contentView.findViewById(R.id.empty_view).getVisibility());
        return list;
    }

    /** Lays the list out so that its rows are bound. */
    private static RecyclerView layout(RecyclerView list) {
        TestHost.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    private static String buttonText(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.state_button)).getText().toString();
    }

    private static long billingUnavailableLogs() {
        return ShadowLog.getLogsForTag("BillingClient").stream().filter(l -> l.msg.equals("Billing service unavailable on device.")).count();
    }

    @Test
    public void freeUserOpensTheShopAndBuyEndsUnpaid() {
        TestHost.keyedUser().commit();
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        // No Play Store: billing reports BILLING_UNAVAILABLE (3) and the user stays free.
        assertEquals(3, activity.billingManager.responseCode);
        assertFalse(Setting.isPaid);
        assertFalse(TestHost.prefs().getBoolean("isPaid", true));
        assertTrue(ShadowToast.showedToast(NO_BILLING));

        RecyclerView list = openShopWith(activity, product("gold_monthly", "$4.99"));
        TextView price = list.getChildAt(0).findViewById(R.id.price);
        assertEquals("$4.99", price.getText().toString());
        assertEquals("Buy", buttonText(list, 0));

        // Buy asks billing again; it finds no store, so no purchase screen opens.
        long before = billingUnavailableLogs();
        list.getChildAt(0).findViewById(R.id.state_button).performClick();
        TestHost.idle();
        assertEquals(before + 1, billingUnavailableLogs());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(3, activity.billingManager.responseCode);
        assertFalse(Setting.isPaid);
    }

    @Test
    public void planRowsShowOwnedChangeOrBuy() throws Exception {
        TestHost.keyedUser().commit();
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        // A subscriber of gold_monthly, as billing would record one; set here in the test only.
        activity.account.hasGoldMonthly = true;
        activity.account.pendingParams = new JSONObject().put("gold_monthly", "token-1");
        RecyclerView list = openShopWith(activity, product("gold_monthly", "$4.99"), product("gold_yearly_1", "$39.99"), product("indicator_monthly_3", "$9.99"));
        assertEquals("Owned", buttonText(list, 0));
        assertEquals("Change", buttonText(list, 1));
        assertEquals("Change", buttonText(list, 2));

        activity.account.pendingParams = new JSONObject();
        activity.account.hasGoldMonthly = false;
        activity.account.hasIndicatorMonthly3 = true;
        list.getAdapter().notifyDataSetChanged();
        layout(list);
        assertEquals("Buy", buttonText(list, 0));
        assertEquals("Buy", buttonText(list, 1));
        assertEquals("Owned", buttonText(list, 2));
    }

    @Test
    public void licenceCheckRefusesAndTheUserStaysUnpaid() {
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(TestHost.registered(activity));

        // Paid as a store purchase would make the user; set here in the test only.
        Setting.isPaid = true;
        Setting.lastCheckToken = 0;
        activity.account.checkSubscription("token-1", true);
        assertTrue(Setting.lastCheckToken > 0);
        // The stub server's verify answers {s:1, v:0}: the reply is stored and the user is unpaid.
        assertTrue(TestHost.waitFor(() -> TestHost.prefs().contains("checkSubsStatus"), 10000));
        assertEquals(0, TestHost.prefs().getInt("checkSubsStatus", -1));
        assertFalse(Setting.isPaid);
        assertFalse(TestHost.prefs().getBoolean("isPaid", true));

        // Unforced checks wait 15 minutes after the last one; with checks off nothing is sent.
        Setting.isPaid = true;
        Setting.lastCheckToken = 0;
        activity.account.checkSubscription("token-1", false);
        Setting.checkSubs = false;
        activity.account.checkSubscription("token-1", true);
        assertEquals(0, Setting.lastCheckToken);
        assertTrue(Setting.isPaid);
        Setting.checkSubs = true;
        Setting.isPaid = false;
    }

    @Test
    public void freeLimitsOpenTheSubscriptionDialogs() {
        String locked = "[[{\"name\":\"EURUSD\",\"rate\":1.2,\"cond\":1,\"cate\":\"Currencies\",\"id\":1},"
                + "{\"name\":\"EURUSD\",\"rate\":1.0,\"cond\":2,\"cate\":\"Currencies\",\"id\":2}]]";
        TestHost.keyedUser().putInt("newUserID", 101).putString("list_alarm", locked).putInt("lastNavIndex", 0)
                .putString("indi_alarm_list", "{\"EURUSD\":{\"10001\":{}}}")
                .putBoolean("isUpdatedNewAlarmStruct", true).putBoolean("isUpdatedNewAlarmStruct_before_2243", true)
                .putBoolean("isUpdatedNewAlarmStruct_before_2246", true).commit();
        Setting.indiAlarmList = new JSONObject();
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        FragmentManager fm = activity.getSupportFragmentManager();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);

        // A free user taps a row of a symbol kept for subscribers; the dialog's button opens the shop.
        layout(activity.findViewById(R.id.alarmListView)).getChildAt(0).performClick();
        TestHost.idle();
        SubscriptionInfoDialog info = (SubscriptionInfoDialog) fm.findFragmentByTag("EURUSD");
        assertEquals("Alerts for EURUSD are for subscribers.", TestHost.message(info));
        pressAndCloseShop(fm, info);

        // Switching an indicator symbol on asks to subscribe; that dialog's button opens the shop too.
        tabs.setSelectedItemId(tabs.getMenu().getItem(2).getItemId());
        layout(activity.findViewById(R.id.alarmIndiListView)).getChildAt(0).findViewById(R.id.indi_onoff).performClick();
        TestHost.idle();
        pressAndCloseShop(fm, noSubscription(fm));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static SubscriptionLimitDialog noSubscription(FragmentManager fm) {
        SubscriptionLimitDialog limit = (SubscriptionLimitDialog) fm.findFragmentByTag("ask puchase");
        assertEquals("No active subscription was found for this account.", TestHost.message(limit));
        return limit;
    }

    private static void pressAndCloseShop(FragmentManager fm, DialogFragment dialog) {
        TestHost.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertNull(fm.findFragmentByTag(dialog.getTag()));
        ShopDialog shop = (ShopDialog) fm.findFragmentByTag("dialog");
        assertTrue(shop.isAdded());
        shop.dismiss();
        TestHost.idle();
    }

    @Test
    public void freeTrialDialogShowsWhileTheTrialRuns() {
        ActivityController<MainActivity> controller = TestHost.screen(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        assertTrue(TestHost.registered(activity));

        // The server's user record grants a two-day trial and pushes its time; the tutorial is done.
        long now = System.currentTimeMillis();
        RequestQueueFactory.serverTime = now;
        Setting.fullReward = now + 48 * HOUR;
        Setting.savePrivateData(activity);
        TestHost.prefs().edit().putLong("firstLaunch", now - 2 * HOUR).putInt("tuto_price_tab", 9).putInt("tuto_indi_symbol_tab", 5).commit();

        controller.pause().resume();
        assertTrue(TestHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Free Trial") != null, 6000));
        DialogFragment trial = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Free Trial");
        assertTrue(TestHost.message(trial).startsWith("You can use all features free for"));
        TestHost.press(trial, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Setting.fullReward, TestHost.prefs().getLong("endTrial", 0));
    }
}
