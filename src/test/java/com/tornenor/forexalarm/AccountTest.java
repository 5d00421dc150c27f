/*
 * Robolectric tests that run MainActivity against the test host's server and Firestore, then read
 * back what was stored. Each test starts from launch(): a fixed device id, the main screen
 * created, the config fetched, and a wait until a user id exists and no user update is pending.
 * purchased() plants an order as the billing client would leave it, and comeBack() pauses and
 * resumes the screen. Each test then polls a Setting flag with waitFor before it reads the server
 * or the store.
 */
package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Account and devices: the main screen's user sync (get_u / reg_u), the purchase order's device
 * list (get_order / reg_order, LimitDialog past the device limit), and the same through Firestore.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Every user and order record the tests check must carry this id.
     */
    private static final String DEVICE = "a1b2c3d4e5f60718";

    private ActivityController<MainActivity> main;

    @Before
    public void launch() {
        TestHost.setDevice(DEVICE);
        main = TestHost.screen(new Intent(Intent.ACTION_MAIN));
        TestHost.fetchConfig(main.get());
        // This allows up to 10000 ms for the first registration, so each test starts with a known
        // newUserId.
        assertTrue(TestHost.waitFor(() -> Setting.newUserId > 0 && !Setting.updateUser, 10000));
    }

    @After
    public void closeScreens() {
        // This closes every screen so that the next test launches a fresh one.
        TestHost.closeAll();
    }

    private static JSONObject order(String id) throws Exception {
        // get_order answers with an array "o". Its first element is the order, and an empty array
        // means the order is unknown, so this returns null.
        JSONArray o = TestHost.post("get_order", new JSONObject().put("id", id)).getJSONArray("o");
        return o.length() > 0 ? o.getJSONObject(0) : null;
    }

    /** Test-only purchase: the order the billing client reported, waiting for its device check. */
    private void purchased(String orderId) {
        // The order id goes into the tracking preferences file, while the update flag and the sku
        // go into the main preferences from TestHost.prefs().
        main.get().getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE).edit().putString("oderID", orderId).commit();
        TestHost.prefs().edit().putBoolean("updateOder", true).putString("lastSku", "gold_monthly").commit();
    }

    /** The user leaves the main screen and comes back to it. */
    private void comeBack() {
        main.pause().resume();
    }

    private boolean limitShown() {
        // This runs pending transactions first, so a dialog committed just before is found by its
        // tag.
        main.get().getSupportFragmentManager().executePendingTransactions();
        return main.get().getSupportFragmentManager().findFragmentByTag("Limit Device") != null;
    }

    @Test
    public void userAndOrderAreRegisteredWithThisDevice() throws Exception {
        JSONObject user = TestHost.user();
        assertEquals(DEVICE, user.getString("device_id"));
        assertEquals(2261, user.getInt("app_ver"));
        assertTrue(user.getLong("firtLaunch") > 0);
        // The tag is "tag" followed by the user id, so an id of 57 gives "tag57".
        assertEquals("tag" + Setting.newUserId, Setting.tag);
        assertEquals(Setting.newUserId, TestHost.prefs().getInt("newUserID", 0));

        purchased("GPA.3301-0000-0000-00001");
        comeBack();
        // updateOrder is cleared once the order has been checked for this device.
        assertTrue(TestHost.waitFor(() -> !Setting.updateOrder, 5000));
        JSONObject order = order("GPA.3301-0000-0000-00001");
        assertNotNull(order);
        assertEquals(DEVICE, order.getString("device"));
        assertEquals(1, order.getInt("count"));
        assertFalse(Setting.isLockDevice);
    }

    @Test
    public void pendingChangesAreSentToTheExistingUser() throws Exception {
        // As the settings screen leaves them: the alarm channel switched, the change pending.
        TestHost.prefs().edit().putInt("alarm_cn", 0).putBoolean("updateMess", true).commit();
        // Resuming sends the pending message change, and the cleared updateMess flag shows it was
        // sent.
        comeBack();
        assertTrue(TestHost.waitFor(() -> !Setting.updateMess, 5000));
        assertEquals(0, TestHost.user().getInt("alarm_cn"));
        assertFalse(TestHost.prefs().getBoolean("updateMess", true));
    }

    @Test
    public void deviceBeyondTheOrderLimitIsLocked() throws Exception {
        // An order in use on one other device has room (the limit is two): this device joins it.
        String shared = "GPA.3301-0000-0000-00002";
        // Posting to reg_order with t 0 creates an order record on the server before this device
        // claims it.
        TestHost.post("reg_order", new JSONObject().put("t", 0).put("o", new JSONObject().put("id", shared).put("device", "dev-a").put("count", 1)));
        purchased(shared);
        comeBack();
        assertTrue(TestHost.waitFor(() -> !Setting.updateOrder, 5000));
        // The device joins the comma-separated list, so "dev-a" becomes "dev-a,DEVICE" and the
        // count rises from 1 to 2.
        assertEquals("dev-a," + DEVICE, order(shared).getString("device"));
        assertEquals(2, order(shared).getInt("count"));
        assertFalse(limitShown());

        // An order already in use on two other devices locks this one.
        String full = "GPA.3301-0000-0000-00004";
        TestHost.post("reg_order", new JSONObject().put("t", 0).put("o", new JSONObject().put("id", full).put("device", "dev-a,dev-b").put("count", 2)));
        purchased(full);
        comeBack();
        assertTrue(TestHost.waitFor(this::limitShown, 5000));
        assertTrue(Setting.isLockDevice);
        assertTrue(TestHost.prefs().getBoolean("isLockDevice", false));
        // A locked device is not added, so the order keeps its two devices.
        assertEquals("dev-a,dev-b", order(full).getString("device"));
    }

    @Test
    public void firestoreKeepsUsersAndOrdersByDevice() throws Exception {
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        Map<String, Object> used = new HashMap<>();
        used.put("device", "dev-c");
        store.collection("orders").document("GPA.3301-0000-0000-00003").set(used);
        // useFireStore moves both syncs to Firestore, and updateUser forces the user to be sent
        // again.
        TestHost.prefs().edit().putBoolean("useFireStore", true).putBoolean("updateUser", true).commit();
        purchased("GPA.3301-0000-0000-00003");
        comeBack();

        assertTrue(TestHost.waitFor(() -> !Setting.updateUser, 5000));
        // Users are stored in Firestore under the device id.
        assertTrue(store.collection("users").document(DEVICE).get().getResult().exists());
        assertEquals(DEVICE, store.collection("users").document(DEVICE).get().getResult().getString("id"));
        assertTrue(TestHost.waitFor(() -> !Setting.updateOrder, 5000));
        // The order's device field gains this device after "dev-c", in the same comma-separated
        // form as on the server.
        assertEquals("dev-c," + DEVICE, store.collection("orders").document("GPA.3301-0000-0000-00003").get().getResult().getString("device"));
    }
}
