package com.tornenor.forexalarm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;
import ads.AdManager;
import billing.BillingListener;
import app.billing.BillingManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.Timer;
import state.AppState;
import tutorial.TutorialManager;
import app.alert.ui.TintedImageSpan;

// Options menu of the main screen: menu titles with tinted icons and visibility rules,
// handling of the menu items (share, settings, add alarm, privacy, rate, update, help,
// mail, chat), and cleanup on pause and destroy.
public class MainActivity extends e.g_2 implements BillingListener,
        TutorialManager.TutorialListener {
    public boolean alarmsEnabled = true;
    public BillingManager billingManager;
    public FirebaseAnalytics analytics;
    public AdManager consentForm;
    public Timer refreshTimer;
    public static boolean allowBackground = false;

    @Override
    public final void onPause() {
        // A cancelled Timer cannot schedule again, so a new one must be created before the next
        // refresh.
        try {
            super.onPause();
            AppState.isActive = false;
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
        } catch (Exception e) {}
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Group dividers are turned on one of two ways, depending on the menu type and API level.
        // Other menus below P get no dividers.
        if (menu instanceof b0.a_2)
            ((b0.a_2) menu).setGroupDividerEnabled(true);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            g0.h_2.a(menu, true);
        // If any step throws, the titles and visibility not yet set keep their defaults, and the
        // menu is still shown because true is returned.
        try {
            MenuItem item1 = (MenuItem) menu.findItem(R.id.m_addAlarm);
            // Each title starts with a "*" placeholder that the icon span at index 0 to 1 draws
            // over; the three spaces separate the icon from the text. Every item below follows
            // this pattern.
            SpannableStringBuilder builder = new SpannableStringBuilder("*   "
                    + getString(R.string.title_activity_add_alarm)
            );
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span out of the icon
            // span.
            builder.setSpan(
                    new TintedImageSpan(
                            this,
                            R.mipmap.plus_menu, getResources().getColor(R.color.colorUp)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            item1.setTitle(builder);
            {
                MenuItem item = (MenuItem) menu.findItem(R.id.m_share);
                builder = new SpannableStringBuilder("*   " + getString(R.string.menu_share));
                builder.setSpan(
                        new TintedImageSpan(this, R.mipmap.person3_menu, getResources().getColor(R.color.colorUp)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(builder);
            }
            {
                MenuItem item = (MenuItem) menu.findItem(R.id.m_setting);
                builder = new SpannableStringBuilder("*   " + getString(R.string.action_settings));
                builder.setSpan(
                        new TintedImageSpan(this, R.mipmap.wrenchandscrewdriver_menu, getResources().getColor(R.color.colorUp)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(builder);
            }
            {
                MenuItem item = (MenuItem) menu.findItem(R.id.m_privacy);
                builder = new SpannableStringBuilder("*   " + getString(R.string.privacy_policy));
                builder.setSpan(
                        new TintedImageSpan(this, R.mipmap.info_menu, getResources().getColor(R.color.colorUp)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(builder);
            }
            MenuItem itemRate = (MenuItem) menu.findItem(R.id.m_rate);
            builder = new SpannableStringBuilder("*   " + getString(R.string.rateUS));
            builder.setSpan(
                    new TintedImageSpan(this, R.mipmap.handthumbsup_menu, getResources().getColor(R.color.colorUp)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemRate.setTitle(builder);
            MenuItem itemUpdate = (MenuItem) menu.findItem(R.id.m_update);
            builder = new SpannableStringBuilder("*   " + getString(R.string.menu_update));
            builder.setSpan(
                    new TintedImageSpan(this, R.mipmap.arrowdowntolinecircle_menu, getResources().getColor(R.color.colorUp)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemUpdate.setTitle(builder);
            {
                MenuItem itemMenuHelp = (MenuItem) menu.findItem(R.id.m_help);
                builder = new SpannableStringBuilder("*   " + getString(R.string.menu_help));
                builder.setSpan(
                        new TintedImageSpan(this, R.mipmap.book_menu, getResources().getColor(R.color.colorUp)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemMenuHelp.setTitle(builder);
            }
            {
                MenuItem itemMenuMail = (MenuItem) menu.findItem(R.id.m_mail);
                builder = new SpannableStringBuilder("*   " + getString(R.string.menu_mail));
                builder.setSpan(
                        new TintedImageSpan(this, R.mipmap.envelope_menu, getResources().getColor(R.color.colorUp)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemMenuMail.setTitle(builder);
            }
            {
                MenuItem itemMenuChat = (MenuItem) menu.findItem(R.id.m_chat);
                builder = new SpannableStringBuilder("*   " + getString(R.string.menu_chat));
                builder.setSpan(
                        new TintedImageSpan(this, R.mipmap.ellipsisbubble_menu, getResources().getColor(R.color.colorUp)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemMenuChat.setTitle(builder);
            }

            // A firstLaunch of zero or less means no first launch is recorded, so the rate item
            // stays hidden.
            if (Setting.firstLaunch > 0) {
                long timed = System.currentTimeMillis() - Setting.firstLaunch;
                // The rate item shows only while the app is not rated and at least one holds: more
                // than rateInterval ms have passed since first launch, enableNewRate is set, or
                // oderID contains subPrefix. For example, first launch at 1,000,000 and now
                // 1,500,000 gives 500,000, which counts only if rateInterval is below it.
                if ((timed > Setting.rateInterval || Setting.enableNewRate ||  Setting.oderID.indexOf(Setting.subPrefix) >= 0) && !Setting.ratedApp) {
                    itemRate.setVisible(true);
                } else
                    itemRate.setVisible(false);
            } else
                itemRate.setVisible(false);
            // The update item shows only when currVersion is strictly greater than 2261; an equal
            // value keeps it hidden.
            if (2261 < Setting.currVersion)
                itemUpdate.setVisible(true);
            else
                itemUpdate.setVisible(false);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.m_share) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String content = "\n";
                content += getString(R.string.shareContent);
                content += "\nAndroid: https://play.google.com/store/apps/details?id=com.example.alerts";
                content += "\nIOS: https://apps.apple.com/app/id0000000000\n";
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Forex Alerts - Crypto Alerts");
                sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                startActivity(Intent.createChooser(sendIntent, "Choose one"));
            } catch (Exception e) {}
            try {
                // Analytics runs in its own try, so a failure there cannot undo the share, which
                // has already started.
                Bundle logProperties = new Bundle();
                analytics.logEvent("enter_share", logProperties);
            } catch (Exception e) {}
            return true;
        }
        if (id == R.id.m_setting) {
            Intent intent = new Intent(getApplicationContext(), Setting.class);
            startActivity(intent);
            try {
                Bundle logProperties = new Bundle();
                analytics.logEvent("enter_setting", logProperties);
            } catch (Exception e) {}
            return true;
        }
        if (id == R.id.m_addAlarm) {
            handleAddAction("XAUUSD");
            return true;
        }

        if (id == R.id.m_privacy) {
            String url = "https://privacy-policy.example/privacy.html";
            openInBrowser(url);
            try {
                Bundle logProperties = new Bundle();
                analytics.logEvent("enter_privacy", logProperties);
            } catch (Exception e) {}
            return true;
        }

        if (id == R.id.m_rate) {
            openPlayStore();
            try {
                Bundle logProperties = new Bundle();
                analytics.logEvent("enter_rate", logProperties);
                // The rated flag is set in memory and persisted, so later menu builds hide the
                // rate item. It is set after the store opens, whether or not the user rates.
                // commit() writes synchronously.
                Setting.ratedApp = true;
                SharedPreferences sharedPreferences = getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor bookmarkLoader = sharedPreferences.edit();
                bookmarkLoader.putBoolean("ratedapp", true);
                Setting.updateFcmToken = true;
                bookmarkLoader.putBoolean("updateFcmToken", true);
                bookmarkLoader.commit();
            } catch (Exception e) {}
            return true;
        }

        if (id == R.id.m_update) {
            openPlayStore();
            try {
                Bundle logProperties = new Bundle();
                analytics.logEvent("enter_update", logProperties);
            } catch (Exception e) {}
            return true;
        }
        if (id == R.id.m_help) {
            try {
                // The URL is index 1 and the openLink argument is index 2 of help.hm, with
                // fallbacks. If "help" or "hm" is missing, nothing opens and no event is logged.
                String url = Setting.configJson.getJSONObject("help").getJSONArray("hm").optString(1, "https://docs.google.com/document/d/e/DOCUMENT_ID/pub");
                openLink(url, Setting.configJson.getJSONObject("help").getJSONArray("hm").optInt(2, 0));
                Bundle logProperties = new Bundle();
                analytics.logEvent("enter_help", logProperties);
            } catch (Exception e) {}
            return true;
        }
        if (id == R.id.m_mail) {
            String email = "support@mail.example";
            String[] emailId = {email};
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setData(Uri.parse("mailto:"));
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_EMAIL, emailId);
            // subject.
            send.putExtra(Intent.EXTRA_SUBJECT, "[Forex Alert App][Support]");
            // If building the body throws, the mail is still offered, without body text.
            try {
                String bodyText ="Edit your support request here...\n\n\n---------------------------------------------------------\nUser ID: UID"
                        + Setting.newUserId
                        + "\n";
                // A Sub ID line is added only for paid users whose order id is not "none". Every
                // "GPA." in the id is removed.
                if (!Setting.oderID.equals("none") && Setting.isPaid)
                    bodyText += "Sub ID: " + Setting.oderID.replace("GPA.","") + "\n";
                bodyText += "Manufacturer: " + Build.MANUFACTURER + "\n"
                        + "Brand: " + Build.BRAND + "\n"
                        + "Model: " + Build.MODEL + "\n"
                        + "OS: " + Build.VERSION.SDK_INT + "\n"
                        + "Allow run in background: " + (allowBackground? "yes" : "no") + "\n"
                        + "Allow Notification: " + (! new v.u(MainActivity.this).a() ? "no" : "yes") + "\n"
                        + Base64.encodeToString(Base64.encodeToString(Settings.Secure.getString(getContentResolver(), "android_id").getBytes(), Base64.NO_WRAP).getBytes(), Base64.NO_WRAP);

                send.putExtra(Intent.EXTRA_TEXT, bodyText);
            } catch (Exception e) {}
            try {
                startActivity(Intent.createChooser(send, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this, "There is no email client installed.", Toast.LENGTH_LONG).show();
            }
            try {
                Bundle logProperties = new Bundle();
                analytics.logEvent("enter_mail", logProperties);
            } catch (Exception e) {}
            return true;
        }
        if (id == R.id.m_chat) {
            openInBrowser("https://t.me/example_support");
            try {
                Bundle logProperties = new Bundle();
                analytics.logEvent("enter_chat", logProperties);
            } catch (Exception e) {}
            return true;
        }
        // Ids not matched above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        try {
            // billingManager may never have been created; its connection is ended before the
            // superclass is destroyed.
            if (billingManager != null)
                billingManager.endConnection();
            AppState.isActive = false;
            String tag = Setting.tag;
            super.onDestroy();
        } catch (Exception e) {}
    }
}
