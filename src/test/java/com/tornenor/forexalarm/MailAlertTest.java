/*
 * Drives the e-mail alert flow through the main screen: setup launches MainActivity, requires a
 * registered user and opens MailAlertFragment from the mail button. register() types an address
 * and polls the static Setting fields until the stub server's reply has set that address with
 * mailState 1. The first test verifies with the code the stub server issued and flips the switch,
 * checking state 4 and then 3 in Setting, the preferences and the server's user record. The second
 * test checks the rejections. Server replies arrive asynchronously, so every step that needs one
 * waits with TestHost.waitFor instead of asserting at once.
 */
package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import app.alert.ui.MailAlertFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/**
 * E-mail alerts: the main screen's mail button opens MailAlertFragment, where an address is
 * registered (the server mails a code), verified with that code and switched on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class MailAlertTest {
    private MainActivity activity;
    private MailAlertFragment mail;

    @Before
    public void openMailView() {
        activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        // Asserting here stops every test at setup if TestHost reports the activity unregistered.
        assertTrue(TestHost.registered(activity));
        activity.findViewById(R.id.join_mail_btn).performClick();
        // Idling lets the fragment transaction commit; without it findFragmentByTag would not find
        // the mail view yet.
        TestHost.idle();
        mail = (MailAlertFragment) activity.getSupportFragmentManager().findFragmentByTag("indi_mail_view");
        assertNotNull(mail);
    }

    @After
    public void closeScreens() {
        TestHost.closeAll();
    }

    private void register(final String address) {
        mail.mailEdit.setText(address);
        mail.registerButton.performClick();
        // The test polls for up to 5000 ms because the address reaches Setting only after the
        // reply; mailState 1 is the state right after registering, before a code is verified.
        assertTrue(TestHost.waitFor(() -> address.equals(Setting.mailAddress), 5000));
        assertEquals(1, Setting.mailState);
    }

    @Test
    public void registerVerifyAndSwitchMailAlerts() throws Exception {
        register("trader@example.com");
        assertTrue(mail.verifyButton.isEnabled());
        assertEquals("Change", mail.registerButton.getText().toString());

        // AppServer.mailCode reads the code the stub server issued for this address, so the check
        // succeeds and the state moves to 4 with the switch on.
        mail.codeEdit.setText("" + AppServer.mailCode("trader@example.com"));
        mail.verifyButton.performClick();
        assertTrue(TestHost.waitFor(() -> Setting.mailState == 4, 5000));
        assertTrue(mail.mailSwitch.isEnabled());
        assertTrue(mail.mailSwitch.isChecked());

        mail.mailSwitch.performClick();
        // Switching off moves the state from 4 to 3; the lines after check it was saved both
        // locally and on the server.
        assertTrue(TestHost.waitFor(() -> Setting.mailState == 3, 5000));
        assertEquals("Disabled", mail.mailSwitch.getText().toString());
        SharedPreferences prefs = TestHost.prefs();
        assertEquals("trader@example.com", prefs.getString("mail", ""));
        assertEquals(3, prefs.getInt("mail_state", 0));
        JSONObject user = TestHost.user();
        assertEquals("trader@example.com", user.getString("mail"));
        assertEquals(3, user.getInt("mail_state"));
    }

    @Test
    public void badAddressesAndWrongCodesAreRejected() {
        mail.mailEdit.setText("not-an-address");
        mail.registerButton.performClick();
        // No waiting here: the malformed address is rejected at once and its toast is already the
        // latest one.
        assertEquals("invalid Email address!", ShadowToast.getTextOfLatestToast());

        register("second@example.com");
        // Pressing register again with the address already registered gives its toast at once.
        mail.registerButton.performClick();
        assertEquals("Nothing change!", ShadowToast.getTextOfLatestToast());

        mail.codeEdit.setText("12345");
        mail.verifyButton.performClick();
        // This wrong code is turned down at once, without waiting for a reply.
        assertEquals("Invalid Verification Code!", ShadowToast.getTextOfLatestToast());

        int code = AppServer.mailCode("second@example.com");
        // The code must differ from the issued one: if the server issued 123456 the test sends
        // 654321, otherwise 123456. The toast is reset so the wait only matches a toast shown for
        // this attempt, and state 1 with an enabled verify button means the user can try again.
        mail.codeEdit.setText(code == 123456 ? "654321" : "123456");
        ShadowToast.reset();
        mail.verifyButton.performClick();
        assertTrue(TestHost.waitFor(() -> "Invalid Verification Code!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, Setting.mailState);
        assertTrue(mail.verifyButton.isEnabled());
    }
}
