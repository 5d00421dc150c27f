package com.tornenor.forexalarm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alert.ui.AlarmListFragment;
import app.alert.ui.CheatBannedFragment;
import app.alert.ui.ErrorDialog;
import app.alert.ui.ExternalLinkWebViewClient;
import app.alert.ui.IndiAlertDetailFragment;
import app.alert.ui.LimitDialog;
import app.alert.ui.MailAlertFragment;
import app.alert.ui.TutorialAnimEndListener;
import app.billing.BillingListener;
import app.billing.BillingManager;
import app.callout.CircleCallout;
import app.callout.RoundRectCallout;
import app.security.RootChecker;
import app.shop.ShopDialog;
import app.state.AppState;
import app.tip.CalloutInfo;
import app.tutorial.TutorialManager;
import app.util.StringUtil;
import com.tornenor.forexalarm.service.AlarmReceiver;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import j7.b0_2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends e.g_2
        implements BillingListener, TutorialManager.TutorialListener {
    public static long cloudPriceAlertId = -2L;
    public static MainActivity instance;
    public static e1.o_2 requestQueue;
    public Timer refreshTimer;
    public RecyclerView alarmRecycler;
    public AlarmAdapter alarmAdapter;
    public LinearLayoutManager layoutManager;
    public Space spacer;
    public DeleteAlertDialog account;
    public AlarmListFragment indiAlertFragment;
    public RecyclerView indiAlarmRecycler;
    public IndiSymbolAdapter alarmAdapter2;
    public MailAlertFragment indiMailFragment;
    public TextView headerText;
    public TextView statusText;
    public TextView alertCountText;
    public TextView alertUsedText;
    public WebView webView = null;
    public View loadingView;
    public boolean adShown = false;
    public FirebaseAnalytics analytics;
    public BillingManager billingManager;
    public ShopDialog shopDialog;
    public RootChecker rootChecker;

    public long lastClickTime = 0L;
    public long lastRefreshTime = 0L;
    public boolean initialized = false;

    public BottomNavigationView bottomNav;
    public View bannerView;

    public static long focusIndicatorAlertId = -2L;
    public static int fetchAttemptCount = 0;
    public boolean alarmsEnabled = true;

    public BottomNavigationView.b_2 navListener = new BottomNavigationView.b_2() {
    };

    public static JSONArray alarmList;

    public final void openShop(String location) {
        // Precedence groups this as (cheatDetected && cheatCount >= 2) || cheatCount >= 100. A
        // count of 100 bans even when cheatDetected is false, while a count of 2 bans only with
        // the flag set.
        if (Setting.cheatDetected && Setting.cheatCount >= 2L || Setting.cheatCount >= 100L) {
            try {
                SharedPreferences.Editor editor = this.getSharedPreferences("forex_alarm_data", 0).edit();
                Setting.isPaid = false;
                editor.putBoolean("isPaid", false);
                Setting.hasOnePurchase = true;
                editor.putBoolean("hasOnePurchase", true);
                // The commit writes synchronously, so the revoked paid state is on disk before the
                // notice appears. The method then returns without opening the shop or logging
                // analytics.
                editor.commit();
                DialogFragment cheatNotice = new CheatBannedFragment();
                cheatNotice.i0();
                cheatNotice.show(q(), "Cheat Notice");
            } catch (Exception ignored) {}
            return;
        }

        try {
            if (shopDialog == null) {
                shopDialog = new ShopDialog();
            }
            // The shop is shown only while the indicator fragment is not showing, but the
            // enter_shop event below is logged either way.
            if (!isIndiFragmentShowing()) {
                shopDialog.show(q(), "dialog");
                BillingManager manager = billingManager;
                // The listener is attached only once billing has a state above -1. Refresh runs
                // only if the dialog has already built its content view.
                if (manager != null && manager.billingState > -1) {
                    ShopDialog dialog = shopDialog;
                    dialog.listener = this;
                    if (dialog.contentView != null) {
                        dialog.refresh();
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("location", location);
            analytics.logEvent("enter_shop", bundle);
        } catch (Exception ignored) {}

        if (Setting.limitDevice) {
            try {
                Settings.Secure.getString(getContentResolver(), "android_id");
                String tag = Setting.tag;
                new LimitDialog().show(q(), "Limit Device");
            } catch (Exception ignored) {}
        }
    }

    @Override
    public final void onTutorialClosed() {
        try {
            // All tutorial progress counters are saved together in one synchronous commit.
            SharedPreferences.Editor editor = this.getSharedPreferences("forex_alarm_data",0).edit();
            editor.putInt("tuto_price_tab", Setting.tutoPriceTab);
            editor.putInt("tuto_indi_symbol_tab", Setting.tutoIndiSymbolTab);
            editor.putInt("tuto_price_add", Setting.tutoPriceAdd);
            editor.putInt("tuto_indi_alert_list", Setting.tutoIndiAlertList);
            editor.putInt("tuto_indi_alert_detail", Setting.tutoIndiAlertDetail);
            editor.putInt("tuto_indi_alert_cond", Setting.tutoIndiAlertCond);
            editor.commit();
            // The queued callouts are cleared before the next tip so it does not replay tips
            // already shown.
            this.cachedAlarms.clear();

            this.showNextTip();

        } catch (Exception ignored) {}

    }

    public final void refreshPriceAlerts () {
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("forex_alarm_data", 0);
        // Stored alerts are read back only when the in-memory object is missing or empty.
        // Unreadable stored JSON leaves an empty object.
        if (Setting.subInfo == null || Setting.subInfo.length() == 0) {

            Setting.subInfo = new JSONObject();
            try {
                String saved = prefs.getString("price_alert", "{}");

                if (saved != null)
                    Setting.subInfo = new JSONObject(saved);

            } catch (Exception ignored) {}
        }

        try {
            // names() is null for an empty object and toJSONArray then returns null, hence the
            // fallback to an empty array.
            JSONArray alerts = Setting.subInfo.toJSONArray(Setting.subInfo.names());

            if (alerts == null) {
                alerts = new JSONArray();
            }

            alerts = sortObjectsBySymbol(alerts);
            this.alarmAdapter = new AlarmAdapter(alerts, false);
            this.alarmRecycler.setAdapter(this.alarmAdapter);
            this.layoutManager = new LinearLayoutManager();
            this.alarmRecycler.setLayoutManager(this.layoutManager);
            // Search for cloudPriceAlertId. An alert without an id reads as 0, so it never matches
            // the starting value of -2.
            int position = 0;

            while(position < alerts.length()) {
                if (alerts.getJSONObject(position).optLong("id") == cloudPriceAlertId) {
                    break;
                }
                ++position;
            }

            // Fall back to the top when the focused alert is not in the list
            if (position >= alerts.length()) {
                position = 0;
            }

            alarmRecycler.d0(position);
        } catch (Exception ignored) {}

        try {
            // The spacer shows only with no alerts while either time is unknown (zero or less) or
            // the two are at most 259200000 apart. Any exception hides it.
            if (Setting.subInfo.length() <= 0
                    && (Setting.getLatestServerTime() <= 0 || Setting.firstLaunch <= 0 || Setting.getLatestServerTime() - Setting.firstLaunch <= 259200000L)) {
                spacer.setVisibility(View.VISIBLE);
            } else {
                spacer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            spacer.setVisibility(View.INVISIBLE);
        }

        alertUsedText.setText( "Alert Used: " + countActiveAlarms2() + "/" + getLimit(4));

    }

    public final void refreshIndicatorAlerts(long indiRequestId) {
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("forex_alarm_data", 0);
        // Reload from storage only when the in-memory list is empty. A parse failure stops the
        // remaining loads, leaving the later lists as they were.
        if (Setting.freeStopTime == null || Setting.freeStopTime.length() == 0) {

            try {
                Setting.freeStopTime = new JSONObject(prefs.getString("indi_alarm_list", "{}"));
                Setting.indiRegList = new JSONObject(prefs.getString("indi_reg_list", "{}"));
                Setting.indiAlarmCount = new JSONObject(prefs.getString("indi_count_list", "{}"));

            } catch (Exception ignored) {}
        }

        try {
            // The request id doubles as the list position handed to the recycler.
            int position = (int) indiRequestId;
            JSONArray symbols = new JSONArray();
            Iterator<String> iterator = Setting.freeStopTime.keys();

            while(iterator.hasNext()) {
                String symbol = iterator.next();

                // Symbols with no alarms are left out of the list.
                if (Setting.freeStopTime.getJSONObject(symbol).length() > 0) {

                    JSONObject item = new JSONObject();
                    item.put("symbol", symbol);

                    JSONObject rates = AlarmReceiver.rates;
                    if (rates != null) {
                        // Price stays empty when no rates are loaded, the symbol is absent, or its
                        // rate is not positive.
                        if (rates.has(symbol) && AlarmReceiver.rates.getJSONObject(symbol).optDouble("rate") > 0) {
                            // toPlainString avoids exponent form: a rate of 0.0001 would print as
                            // 1.0E-4 through Double.toString but shows here as 0.0001.
                            item.put("price", "" + BigDecimal.valueOf(AlarmReceiver.rates.getJSONObject(symbol).optDouble("rate")).toPlainString());
                        } else {
                            item.put("price", "");
                        }
                    } else {
                        item.put("price", "");
                    }

                    item.put("num", Setting.freeStopTime.getJSONObject(symbol).length());
                    symbols.put(item);

                }

            }

            alarmAdapter2 = new IndiSymbolAdapter(symbols);
            indiAlarmRecycler.setAdapter(this.alarmAdapter2);
            layoutManager = new LinearLayoutManager();
            indiAlarmRecycler.setLayoutManager(this.layoutManager);
            indiAlarmRecycler.d0(position);
            alertCountText.setText("Alerts: " + MainActivity.countAlarmGroups() + "/" + getLimit(1));
            statusText.setText("Indicator/Patterns: " + MainActivity.countSymbols() + "/" + getLimit(2));
        } catch (Exception ignored) {}

    }

    public final void reloadAlertList () {

        loadAlarmData();

        alarmAdapter = new AlarmAdapter(alarmList, true);
        alarmRecycler.setAdapter(alarmAdapter);
        layoutManager = new LinearLayoutManager();
        alarmRecycler.setLayoutManager(layoutManager);
        // Only positive ids are searched for; rows whose ids are missing read as -2 and never
        // match.
        if (focusIndicatorAlertId > 0) {
            try {
                // Each row is an array holding two alert objects. The loop does not stop at a
                // match, so the last matching row wins, and a row shorter than two items ends the
                // search through the catch.
                for (int i = 0; i < alarmList.length();i++) {
                    if (alarmList.getJSONArray(i).getJSONObject(0).optLong("id", -2) == focusIndicatorAlertId || alarmList.getJSONArray(i).getJSONObject(1).optLong("id", -2) == focusIndicatorAlertId) {
                        alarmRecycler.d0(i);
                    }
                }
            } catch (Exception ignored) { }
        }

        try {
            if (alarmList.length() <= 0 && (Setting.getLatestServerTime() <= 0 || Setting.firstLaunch <= 0 || Setting.getLatestServerTime() - Setting.firstLaunch <= 259200000L)) {
                spacer.setVisibility(View.VISIBLE);
            } else {
                spacer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            spacer.setVisibility(View.INVISIBLE);
        }

        alertUsedText.setText( "Alert Used: " + alarmList.length() + "/Unlimited");

    }

    public final void syncTopicSubscriptions(boolean isPaid) {

        FirebaseMessaging messaging;

        // Nothing is synced until fcmId is nonzero. It also picks the topic suffix, so fcmId 3
        // gives SyncNormal3 and the pref key subscribe_normal3.
        if (Setting.fcmId == 0) return;

        if (Setting.spareLong > 0) {
            System.currentTimeMillis();
            long spare = Setting.spareLong;
        }

        boolean needSub = false;

        // The normal topic is wanted only for paid users whose SDK level does not exceed
        // topicMaxSdk.
        if (isPaid && Setting.topicMaxSdk >= Build.VERSION.SDK_INT) {
            needSub = true;
        }

        int subNum = (int)Math.ceil(Setting.fcmId);

        fetchAttemptCount = subNum;

        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("forex_alarm_data", 0);

        if (needSub && !prefs.getBoolean("subscribe_normal" + subNum, false)) {
            messaging = FirebaseMessaging.getInstance();
            long now = System.currentTimeMillis();
            String topic = "SyncNormal" + subNum;
            // The saved flag is set only on success, so a failed call is retried the next time
            // this runs. The key uses fetchAttemptCount as it stands when the callback runs, not
            // subNum.
            messaging.i.r(new b0_2(topic, 2)).c(new j4.d<Void>() {
                @Override
                public final void f(j4.i_2<Void> task) {
                    if (!task.q()) {
                        Log.v("camap", "subscribe normal failed");
                    } else {
                        SharedPreferences prefs = MainActivity.this.getApplicationContext().getSharedPreferences("forex_alarm_data", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("subscribe_normal" + fetchAttemptCount, true);
                        editor.commit();
                        Log.v("camap", "subscribe normal suuccess");
                    }

                }
            });
        }

        // Subscription is undone only if it was recorded as done, so repeated calls in the same
        // state make no request.
        if (!needSub && prefs.getBoolean("subscribe_normal" + subNum, false)) {
            messaging = FirebaseMessaging.getInstance();
            long now = System.currentTimeMillis();
            String topic = "SyncNormal" + subNum;
            messaging.i.r(new b0_2(topic, 1)).c(new j4.d<Void>() {
                @Override
                public final void f(j4.i_2<Void> task) {
                    if (!task.q()) {
                        Log.v("camap", "unsubscribe normal failed");
                    } else {
                        SharedPreferences prefs = MainActivity.this.getApplicationContext().getSharedPreferences("forex_alarm_data", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("subscribe_normal" + fetchAttemptCount, false);
                        editor.commit();
                        Log.v("camap", "unsubscribe normal suuccess");
                    }

                }
            });
        }

        // The high topic is only ever left here: any recorded subscription is removed regardless
        // of isPaid.
        if (prefs.getBoolean("subscribe_high" + subNum, false)) {
            messaging = FirebaseMessaging.getInstance();
            long now = System.currentTimeMillis();
            String topic = "SyncHigh" + subNum;
            messaging.i.r(new b0_2(topic, 1)).c(new j4.d<Void>() {
                @Override
                public final void f(j4.i_2<Void> task) {
                    if (!task.q()) {
                        Log.v("camap", "unsubscribe high failed");
                    } else {
                        SharedPreferences prefs = MainActivity.this.getApplicationContext().getSharedPreferences("forex_alarm_data", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("subscribe_high" + fetchAttemptCount, false);
                        editor.commit();
                        Log.v("camap", "unsubscribe high suuccess");
                    }
                }
            });
        }
    }

    public final void saveLastNavIndex () {
        SharedPreferences.Editor editor = this.getSharedPreferences("forex_alarm_data",0).edit();
        editor.putInt("lastNavIndex", Setting.lastNavIndex);
        editor.commit();
    }

    public final void setIndicatorActive(String symbol, int newState, int indiRequestId) {

        // Without a user id, a first-launch time and a secret key longer than 10 characters, no
        // request is sent. The list is still refreshed and showMainContent still called, as on
        // every other exit from this request.
        if (Setting.newUserId == 0 || Setting.firstLaunch <= 0 || Setting.secretKey.length() <= 10) {
            instance.refreshIndicatorAlerts((long)indiRequestId);
            MainActivity.this.showMainContent();

            return;
        }

        AppState.load(instance.getApplicationContext());

        if (AlarmReceiver.apiKey.length() > 10) {

            if (requestQueue == null) {
                requestQueue = f1.k_2.a(instance.getApplicationContext());
            }

            JSONObject body = new JSONObject();

            try {
                body.put("k", AlarmReceiver.accessKey);
                body.put("symbol", symbol);
                body.put("state", newState);

                try {
                    body.put("is_root", instance.isRooted() ? 1 : 0);
                } catch (Exception ignored) {}

                body.put("tr", Setting.fullReward);
                body.put("exp", Setting.subExpTime);
                body.put("tag", Setting.tag);
                String tag = Setting.tag;
                body.put("ver", 2261);
                body.put("u", Setting.newUserId);
                body.put("d", Settings.Secure.getString(getContentResolver(), "android_id"));
            } catch (Exception ignored) {}

            e1.n_2 request = new SettingsJsonRequest(AlarmReceiver.serverUrl + "set_active", body, new e1.p_2.b_2() {
                @Override
                public final void a(Object response) {
                    JSONObject result = (JSONObject)response;

                    int syncState = IndiAlertDetailFragment.syncState;
                    // Only status 1 changes local state. newState goes to the symbol's entry in
                    // indiAlarmState and to every alarm under the symbol, and both are saved
                    // before the list is redrawn.
                    if (result.optInt("s", 0) == 1) {
                        try {
                            if (!Setting.indiAlarmState.has(symbol)) {
                                JSONObject state = new JSONObject();
                                state.put("active", newState);
                                state.put("sound", "");
                                Setting.indiAlarmState.put(symbol, state);
                            } else {
                                Setting.indiAlarmState.getJSONObject(symbol).put("active", newState);
                            }

                            // If the symbol has no entry in freeStopTime this throws, skipping the
                            // save and refresh, though indiAlarmState already holds newState in
                            // memory.
                            JSONObject symbolAlarms = Setting.freeStopTime.getJSONObject(symbol);
                            Iterator<String> iterator = symbolAlarms.keys();

                            while (iterator.hasNext()) {
                                symbolAlarms.getJSONObject(iterator.next()).put("state", newState);
                            }

                            SharedPreferences.Editor editor = instance.getApplicationContext().getSharedPreferences("forex_alarm_data", 0).edit();
                            editor.putString("indi_alarm_state", Setting.indiAlarmState.toString());
                            editor.putString("indi_alarm_list", Setting.freeStopTime.toString());
                            editor.commit();
                            instance.refreshIndicatorAlerts((long) indiRequestId);
                        } catch (Exception ignored) {
                        }

                    } else if (result.optInt("s") == 0) {
                        if (Setting.showErr) {
                            StringUtil.showToast(instance, "Request not accept", 1);
                        }
                    } else if (result.optInt("s") == 4) {
                        if (Setting.showErr) {
                            StringUtil.showToast(instance, "info of Request incorrect", 1);
                        }
                    } else if (result.optInt("s") > 100) {
                        instance.refreshIndicatorAlerts((long) indiRequestId);
                        Toast.makeText(instance.getApplicationContext(), "You do not have permissions to access the server (" + result.optInt("s") + "), please reopen the app or wait a moment if you have just purchased.", 1).show();
                    } else if (Setting.showErr) {
                        StringUtil.showToast(instance, "Request error 12", 1);
                    }

                    // This runs for every status, whether or not the change was accepted.
                    MainActivity.this.showMainContent();
                    // Any server message in sm is shown in a dialog, in addition to the status
                    // handling above.
                    if (result.has("sm")) {
                        DialogFragment dialog = new ErrorDialog();
                        ErrorDialog.message = result.optString("sm");
                        dialog.show(instance.q(), "warn");
                    }

                }
            }, new e1.p_2.a_2() {
                @Override
                public final void a(e1.r_2 error) {
                    // On a network or server error the list is redrawn from unchanged local data.
                    instance.refreshIndicatorAlerts((long) indiRequestId);
                    MainActivity.this.showMainContent();
                }
            });

            request.s_2 = false;
            e1.o_2 queue = requestQueue;
            request.u = new e1.f_2(10000, 0, 2.0F);
            queue.a(request);

        } else {
            instance.refreshIndicatorAlerts((long) indiRequestId);
            MainActivity.this.showMainContent();
        }


    }

    public final void showLoading () {

        try {

            // The loading banner appears only while the secret key is shorter than 10 characters.
            // If any view call fails, navigation is restored instead.
            if (Setting.secretKey.length() < 10) {
                u().f();
                bottomNav.setVisibility(View.INVISIBLE);
                bottomNav.setEnabled(false);
                bannerView.setVisibility(View.VISIBLE);
                bannerView.animate().setDuration(15000).alpha(1).setListener(new TutorialAnimEndListener(this));
                findViewById(R.id.textLoading).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            u().t();
            bottomNav.setVisibility(View.VISIBLE);
            bottomNav.setEnabled(true);
            bannerView.setVisibility(View.GONE);
        }

    }

    public final void hideLoading () {
        u().f();
        bottomNav.setVisibility(View.INVISIBLE);
        bottomNav.setEnabled(false);

        bannerView.setVisibility(View.VISIBLE);
        // Navigation stays disabled for the 15000 ms fade to 0.3 alpha and comes back only when
        // the animation ends.
        bannerView.animate().setDuration(15000).alpha(0.3f).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                MainActivity.this.bannerView.setVisibility(View.GONE);
                MainActivity.this.u().t();
                MainActivity.this.bottomNav.setVisibility(View.VISIBLE);
                MainActivity.this.bottomNav.setEnabled(true);
            }
        });
    }

    public final void openPlayStore() {
        // The market scheme needs an installed app that handles it; without one, the toast below
        // is shown instead.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent gotoPlay = new Intent("android.intent.action.VIEW", uri);

        try {
            this.startActivity(gotoPlay);
        } catch (ActivityNotFoundException e) {
            StringUtil.showToast(this, " unable to find google play app", 1);
        }

    }

    public final void openLink(String url,int browser) {
        // A browser value of 0 hands the link to an external app. Any other value loads it in the
        // in-app web view, with the loading view shown.
        if (browser == 0) {
            instance.openInBrowser(url);
            return;
        }

        ExternalLinkWebViewClient.ignoreNextUrl = true;
        this.u().f();
        this.bottomNav.setVisibility(View.INVISIBLE);
        this.bottomNav.setEnabled(false);
        this.loadingView.setVisibility(View.VISIBLE);
        this.webView.loadUrl(url);
    }

    public final void openInBrowser(String url) {
        try {
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        } catch(ActivityNotFoundException e) {

            Toast.makeText(MainActivity.this, "No application can handle this request."
                    + " Please install a web browser or check your URL.", Toast.LENGTH_LONG).show();
            e.printStackTrace();

        }
    }

    // ---------------- TUTORIAL ----------------
    public ArrayList<CalloutInfo> cachedAlarms = new ArrayList<>();
    public long firstUseTime = 0L;
    /**
     * Each call appends to cachedAlarms and shows the whole list, so callouts pile up until
     * onTutorialClosed clears them.
     */
    public final void showTutorialTip (View view, String str, char align, int circle) {
        try {

            TutorialManager manager = new TutorialManager(this);

            if (circle > 0)
                cachedAlarms.add(new CalloutInfo(view, str, align, new CircleCallout(circle)));
            else
                cachedAlarms.add(new CalloutInfo(view, str, align, new RoundRectCallout()));

            manager.show(cachedAlarms);
            manager.listener = this;

        } catch (Exception ignored) { }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == this.RESULT_OK) {
            try {
                // A missing intent or picked URI throws here and the result is dropped by the
                // catch. The super call below still runs.
                Uri track = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // Request codes from 10000 up carry the index of the symbol whose sound was picked
                if (track.toString().length() > 0 && requestCode >= 10000) {
                    int i = 0;
                    // For example, request code 10003 selects index 3, the fourth key in the order
                    // the keys iterator yields them. An index past the last key changes nothing.
                    int symbolIndex = requestCode % 10000;
                    String soundValue = track.toString();
                    Iterator<String> iterator = Setting.indiAlarmState.keys();
                    while (iterator.hasNext()) {
                        String symbol = iterator.next();
                        if (i == symbolIndex) {
                            Setting.indiAlarmState.getJSONObject(symbol).put("sound", soundValue);
                            SharedPreferences.Editor editor = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data",0).edit();
                            editor.putString("indi_alarm_state", Setting.indiAlarmState.toString());
                            Setting.lastIndiSound = soundValue;
                            editor.putString("last_indi_sound", soundValue);
                            editor.commit();
                            MainActivity.instance.refreshIndicatorAlerts((long) symbolIndex);
                            break;
                        }
                        i++;
                    }
                }
            } catch (Exception ignored) { }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        try {

            // Back first dismisses the loading view and restores navigation, consuming the press.
            if (this.loadingView.getVisibility() == View.VISIBLE) {
                this.loadingView.setVisibility(View.GONE);
                this.u().t();
                this.bottomNav.setVisibility(View.VISIBLE);
                this.bottomNav.setEnabled(true);
                return;
            }

            boolean showAd = Setting.isPaid;

            // While the banner is visible the press is swallowed. This method returns here either
            // way, so the super call below runs only if a view lookup throws.
            if (this.bannerView.getVisibility() != View.VISIBLE) {
                super.onBackPressed();
            }

            return;

        } catch (Exception ignored) { }

        super.onBackPressed();
    }

}
