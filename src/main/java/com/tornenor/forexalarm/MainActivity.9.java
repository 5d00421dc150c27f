package com.tornenor.forexalarm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tornenor.forexalarm.service.AlarmReceiver;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

import app.alert.ui.AlarmListFragment;
import app.alert.ui.AutoStartDialog;
import ui.CallToAction;
import app.alert.ui.InitPendingDialog;
import app.alert.ui.SubscriptionInfoDialog;
import app.alert.ui.SubscriptionLimitDialog;

/**
 * Main screen. Static fields are public and shared by every instance; instance, alarmList and
 * requestQueue can be reached without a reference to the activity.
 */
public class MainActivity extends e.g_2 implements callback.ActivityCallback, actions.ActionHandler.Listener {
    /**
     * Epoch milliseconds. handleAddAction only applies the crypto limit once the clock reaches
     * this value, so 0 leaves that check always open.
     */
    public static long lastUpdateTime = 0L;
    public static boolean isFirstLaunch = false;
    /**
     * Used as indexes into the bottom navigation menu, not as states: index 1 opens cloud alarms
     * and index 2 opens indicator alerts.
     */
    public static int STATE_ACTIVE = 1;
    public static int STATE_PAUSED = 2;
    public static JSONArray alarmList;
    public static MainActivity instance;
    public static RequestQueue requestQueue;
    public BottomNavigationView bottomNav;
    public TextView statusText;
    public RecyclerView alarmRecycler;
    public IndiSymbolAdapter alarmAdapter2;
    public LinearLayoutManager layoutManager;
    public Space bottomSpace;
    public Timer refreshTimer;
    public View bannerView;
    public store.DataStore adHelper;
    public consent.ConsentForm consentForm;
    public CallToAction indiSymbolFragment;
    public AlarmListFragment indiAlertFragment;
    public FirebaseAnalytics analytics;
    public security.RootChecker adController;
    public boolean isDialogShowing = false;
    public boolean isLoading = false;
    public long lastBackPressed = 0L;
    public ArrayList<model.AlarmItem> cachedAlarms = new ArrayList<>();
    public long lastRefreshTime = 0L;
    public int currentTab = 1;
    public boolean isRefreshing = false;

    @SuppressLint("HardwareIds")
    public final void registerUser() {

        // Sync runs only when first launch is recorded, the key is longer than 10 characters, the
        // user id is positive, sync is not skipped and at least one update flag is pending.
        if( Setting.firstLaunch <= 0L || Setting.secretKey.length() <= 10)return;
        if(Setting.skipUserSync || Setting.newUserId <= 0 ) return;
        if( !Setting.updateFcmToken && !Setting.updateMess && !Setting.updatePurchaseState )return;

        // The API host is only checked after the stored state has been loaded.
        config.AppState.load(getApplicationContext());

        if(AlarmReceiver.apiHost.length() <= 10 ) return;

        // The queue is built once on the application context so it can outlive this activity.
        if(requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());

        JSONObject params = new JSONObject();
        try {
            params.put("k", AlarmReceiver.apiKey );
            params.put("t", 1);
            params.put("id", Setting.newUserId);

            // Android ID of the device
            @SuppressLint("HardwareIds")
            String or_android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            params.put("device_id", or_android_id);

            JSONObject uSync = new JSONObject();
            // Prefers the backed-up server time when it is positive and falls back to the device
            // clock otherwise.
            uSync.put("lastUse", Setting.getBackupServerTime(getApplicationContext()) > 0?Setting.getBackupServerTime(getApplicationContext()):System.currentTimeMillis());
            uSync.put("rate", Setting.ratedApp?1:0);
            uSync.put("fcmToken", Setting.fcmToken);
            uSync.put("lastSku", Setting.lastSku);
            uSync.put("os_ver", Build.VERSION.SDK_INT);
            uSync.put("lastOder", Setting.lastOderID);
            String tag = Setting.tag;
            uSync.put("app_ver", 2261);
            uSync.put("alarm_cn", Setting.alarmCn);
            uSync.put("num_cond", countAlarmData());
            uSync.put("active_alarm", countActiveAlarms());
            uSync.put("num_alarm", countAlarmGroups());
            uSync.put("num_indi", countSymbols());

            try {
                uSync.put("country", Locale.getDefault().getCountry());

                // is_root is sent only when true. If the check throws, country is already in the
                // payload and the rest of the sync still goes ahead.
                if(adController.isRooted()) uSync.put("is_root", 1);
            }catch (Exception ignored){}

            uSync.put("messLIST", Setting.messList);

            uSync.put("hasOnePurchase", Setting.hasOnePurchase?1:0);
            if(Setting.isPaid) {
                uSync.put("active", 1);
            } else {
                uSync.put("active", 0);
            }
            params.put("u", uSync);



            String url = AlarmReceiver.apiBase + "reg_u";

            // Any exception before the request is queued drops this sync without a message. The
            // pending flags stay set, so a later call sends it again.
            Request<JSONObject> logDataRequest2 = new NotificationJsonRequest(url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            int alertCount = CallToAction.alertCount;

                            int status = response.optInt("s", 0);

                            // On status 1, only the flags that were pending are cleared, both in
                            // memory and in preferences; commit writes them synchronously. Any
                            // other status leaves them pending.
                            if(status == 1) {

                                SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();

                                if(Setting.updateFcmToken ) {
                                    Setting.updateFcmToken = false;
                                    editor.putBoolean("updateFcmToken", false);
                                }

                                if(Setting.updateMess ) {
                                    Setting.updateMess = false;
                                    editor.putBoolean("updateMess", false);
                                }

                                if(Setting.updatePurchaseState) {
                                    Setting.updatePurchaseState = false;
                                    editor.putBoolean("updatePurchaseState", false);
                                }
                                editor.commit();
                            } else {
                                if(Setting.showErr) util.StringUtil.showToast(MainActivity.this, "Request error 13", Toast.LENGTH_LONG);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if( Setting.showErr) {

                                NetworkResponse networkResponse = error.networkResponse;
                                // A 429 gets its own message; every other failure, including one
                                // with no response, shows the generic one.
                                if (networkResponse != null && networkResponse.statusCode == 429) {
                                    util.StringUtil.showToast(MainActivity.this, "Too many requests, please try again later.", Toast.LENGTH_LONG);
                                } else {
                                    util.StringUtil.showToast(MainActivity.this, "Request error 14", Toast.LENGTH_LONG);
                                }

                            }
                        }
                    });
            // Caching is off so every sync reaches the server.
            logDataRequest2.setShouldCache(false);
            RequestQueue queue = requestQueue;
            // 10 second timeout and zero retries; with no retries, the backoff multiplier is never
            // applied.
            logDataRequest2.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
            queue.add(logDataRequest2);
        }catch (Exception ignored){
        }

    }


    public final void showIndiAlert(String symbol, long pendingAlarmId) {
         try {
            // A value below 2 means the indicator alert list has not finished syncing.
            if(Setting.syncIndiAlert < 2) {
                Toast.makeText(this, "Syncing your indicator alert list.Please wait a moment !", Toast.LENGTH_LONG).show();
                return;
            }
            indiAlertFragment = null;

             indiAlertFragment = new AlarmListFragment();

             // Arguments are passed through static fields, so they must be set before the dialog
             // is shown and are shared with any other open instance.
             AlarmListFragment.symbol = symbol;

             AlarmListFragment.pendingAlarmId = pendingAlarmId;

             boolean shown;
             shown = indiAlertFragment != null && indiAlertFragment.D();

            if(!shown) indiAlertFragment.k0(q(), "indi_alert_view");


            Bundle bundle = new Bundle();
            analytics.logEvent("enter_indi_alert_view", bundle);
        } catch (Exception ignored) {}
    }

    public final void showIndiUpdate(JSONObject item) {
        try {
            Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(instance));

            if(!Setting.isPaid){
                SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
                freeLimitDialog.limitType = 0;
                freeLimitDialog.k0(q(), "ask puchase");
                return;
            }

            if(Setting.syncIndiAlert < 2) {
                Toast.makeText(this, "Syncing your indicator alert list.Please wait a moment !", Toast.LENGTH_LONG).show();
                return;
            }
            indiSymbolFragment = null;
            indiSymbolFragment = new CallToAction();
            // The toString round trip gives the dialog its own copy, so edits do not change item.
            CallToAction.editingAlert = new JSONObject(item.toString());
            boolean shown = indiSymbolFragment != null && indiSymbolFragment.D();

            if(!shown) indiSymbolFragment.k0(q(), "indi_symbol_view");

            Bundle bundle = new Bundle();
            analytics.logEvent("enter_indi_update", bundle);
        } catch (Exception ignored) {}
    }

    public final void openCloudAlarm(long cloud_id, String id, String A2, String B2, String A4, String B4) {

        Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(MainActivity.instance));

        if(!Setting.isPaid){
            SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
            freeLimitDialog.limitType = 0;
            freeLimitDialog.k0(q(), "ask puchase");
            return;
        }

        int limit = 0;

        // The limit stays 0 unless lastSku is in bgRunningTracking; with 0, any existing
        // subscription entry blocks.
        if(Setting.bgRunningTracking.has(Setting.lastSku)) limit = alertLimit(4);

        // Uses a strict comparison, so opening an existing cloud alarm is still allowed when the
        // count equals the limit.
        if(countActiveAlarms2() > limit){
            SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
            freeLimitDialog.limitType = 1;
            freeLimitDialog.limit = limit;
            freeLimitDialog.k0(q(), "ask puchase");
            return;
        }

        Intent intent = new Intent(getApplicationContext(), AddAlarmActivity.class);
        // isLocal 0 marks a cloud alarm; cond/rate and cond1/rate1 carry the two condition and
        // rate pairs.
        intent.putExtra("isLocal", 0);
        intent.putExtra("cloud_id", cloud_id);
        intent.putExtra("name", id);

        intent.putExtra("cond", A2);
        intent.putExtra("rate", B2);

        intent.putExtra("cond1", A4);
        intent.putExtra("rate1", B4);
        startActivity(intent);
    }

    public final void updateRowRate(int item, double rate, long time) {
        // A zero rate leaves the row unchanged.
        if(rate == 0) return;

        try {
            AlarmAdapter.AlarmViewHolder holder = (AlarmAdapter.AlarmViewHolder) alarmRecycler.F(item);
            if(holder != null){

                try {
                    // Colour compares the new rate with the price currently shown; text that does
                    // not parse gives the neutral colour.
                    double p1 =  Double.parseDouble(holder.priceText.getText().toString());
                    if( rate > p1) {
                        holder.priceText.setTextColor(getResources().getColor(R.color.colorUp));
                    }else if ( rate == p1) {
                        holder.priceText.setTextColor(getResources().getColor(R.color.colorNeu));
                    } else {
                        holder.priceText.setTextColor(getResources().getColor(R.color.colorDown));
                    }

                }catch (Exception ignored){
                    holder.priceText.setTextColor(getResources().getColor(R.color.colorNeu));
                }

                // toPlainString avoids scientific notation, so 0.0001 shows as 0.0001 and not
                // 1.0E-4.
                holder.priceText.setText( BigDecimal.valueOf(rate).toPlainString() + "");
                // Milliseconds shifted by the zone offset, then reduced to hour of day and minute.
                // For example, et = 45,900,000 gives 12 and 45, so the text is "12:45".
                long et = time + Setting.timeZoneOffset;
                long pHour = (et / 3600000L % 24);
                long pMN = (et / 60000L % 60);
                holder.time.setText( "" + pHour + ":" + pMN);
            }
        } catch (Exception ignored) {}
        String tag = Setting.tag;

    }

    public final void refreshRates() {
        try {
            int totalItemCount = alarmRecycler.getAdapter().a();

            for (int i = 0; i < totalItemCount; i++) {

                // Rows with no holder are skipped; only rows that have one are updated.
                AlarmAdapter.AlarmViewHolder holder = (AlarmAdapter.AlarmViewHolder) alarmRecycler.F(i);
                if(holder != null) {
                    try {
                        String symbol = holder.item.optString("symbol");

                        // Locked symbols stop the whole refresh for free users
                        if( !Setting.isPaid && Setting.lockSymbol.indexOf(symbol) >= 0) return;

                        // Spot rates take priority over binanceRates for the same symbol.
                        if (!AlarmReceiver.spotRates.isNull(symbol)) {

                            JSONObject priceItem = AlarmReceiver.spotRates.getJSONObject(symbol);
                            double c_rate = priceItem.optDouble("rate");
                            // Uses the later of "time" and "lt", with a missing "lt" treated as 0.
                            long lmtime = priceItem.optLong("time") >= priceItem.optLong("lt", 0) ? priceItem.optLong("time") : priceItem.optLong("lt", 0);

                            double p1 = 0.0;
                            try {
                                // If the shown text does not parse, p1 stays 0.0, so any positive
                                // rate is coloured as up.
                                p1 =  Double.parseDouble(holder.priceText.getText().toString());
                            }catch (Exception ignored){}
                            if( c_rate > p1) {
                                holder.priceText.setTextColor(getResources().getColor(R.color.colorUp));
                            }else if ( c_rate == p1) {
                                holder.priceText.setTextColor(getResources().getColor(R.color.colorNeu));
                            } else {
                                holder.priceText.setTextColor(getResources().getColor(R.color.colorDown));
                            }

                            holder.priceText.setText( BigDecimal.valueOf(c_rate).toPlainString() + "");

                            long et = lmtime + Setting.timeZoneOffset;
                            long pHour = (et / 3600000L % 24);
                            long pMN = (et / 60000L % 60);
                            holder.time.setText( "" + pHour + ":" + pMN);

                        } else if (!AlarmReceiver.binanceRates.isNull(symbol)) {

                            JSONObject priceItem = AlarmReceiver.binanceRates.getJSONObject(symbol);
                            double c_rate = priceItem.optDouble("rate");
                            long lmtime = priceItem.optLong("time") >= priceItem.optLong("lt", 0) ? priceItem.optLong("time") : priceItem.optLong("lt", 0);

                            // Sets pendingSync once per process, on the first row found in
                            // binanceRates, because isFirstLaunch is static.
                            if(!isFirstLaunch) {
                                AlarmReceiver.pendingSync = true;
                                isFirstLaunch = true;
                            }

                            double p1 = 0.0;
                            try {
                                p1 =  Double.parseDouble(holder.priceText.getText().toString());
                            }catch (Exception ignored){}
                            if( c_rate > p1) {
                                holder.priceText.setTextColor(getResources().getColor(R.color.colorUp));
                            }else if ( c_rate == p1) {
                                holder.priceText.setTextColor(getResources().getColor(R.color.colorNeu));
                            } else {
                                holder.priceText.setTextColor(getResources().getColor(R.color.colorDown));
                            }

                            holder.priceText.setText( BigDecimal.valueOf(c_rate).toPlainString() + "");

                            long et = lmtime + Setting.timeZoneOffset;
                            long pHour = (et / 3600000L % 24);
                            long pMN = (et / 60000L % 60);
                            holder.time.setText( "" + pHour + ":" + pMN);
                        } else  return;

                    } catch (Exception ignored) {
                        // A failure on one row resets its colour to neutral and moves on to the
                        // next row.
                        if(holder != null)  holder.priceText.setTextColor(getResources().getColor(R.color.colorNeu));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        String tag = Setting.tag;

    }

    public final void refreshOther() {
        showShop("other");
    }

    public final boolean shouldShowMessage(int nMess, int type) {
        // The message currently stored in messId is never shown again.
        if(nMess != Setting.messId) {
            String[] messages = Setting.messList.split(",");

            // messList is comma separated. A message already in the list is recorded as messId,
            // saved, and not shown.
            for (int i = 0; i < messages.length; i++) {
                if(nMess == Integer.parseInt(messages[i])) {
                    Setting.messId = nMess;
                    SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
                    editor.putInt("messID", Setting.messId);
                    editor.commit();
                    return false;
                }
            }

            long home = Setting.firstLaunch;
            // For type 1, this is whole days since first launch: 86,400,000 ms per day, so 4.5
            // days gives 4. With no first launch recorded it is 0. Any other type uses 3, so it
            // always passes.
            int spDay =  type == 1 ? (home == 0 ? 0: (int) ((System.currentTimeMillis() - home) / (1000 * 60 * 60 * 24 ))) : 3;
            if(spDay >= 3) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static int countActiveAlarms2() {
        try {
            // Any failure reading subInfo, including null, counts as 0.
            return Setting.subInfo.length();
        } catch (Exception ignored) {
            return 0;
        }
    }

    public final void handleAddAction(String s) {
        try {
            // Until a user id exists, only the init dialog is shown.
            if(Setting.newUserId == 0){
                new InitPendingDialog().k0(q(), "init config");
                return;
            }
        } catch (Exception ignored) {}

        // The selected tab decides what is added: index 2 adds an indicator alert, index 1 a cloud
        // alarm, anything else a local alarm.
        if (bottomNav.getSelectedItemId() == bottomNav.getMenu().getItem(STATE_PAUSED).getItemId()) {
            try {
                Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(instance));

                if(!Setting.isPaid){
                    SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
                    freeLimitDialog.limitType = 0;
                    freeLimitDialog.k0(q(), "ask puchase");
                    return;
                }

                int limit = 0;

                if(Setting.bgRunningTracking.has(Setting.lastSku)) limit = alertLimit(1);

                // Blocks once the count reaches the limit.
                if(countAlarmGroups() >= limit){
                    SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
                    freeLimitDialog.limitType = 1;
                    freeLimitDialog.limit = limit;
                    freeLimitDialog.k0(q(), "ask puchase");
                    return;
                }

                if(Setting.syncIndiAlert < 2) {
                    Toast.makeText(this, "Syncing your indicator alert list.Please wait a moment !", Toast.LENGTH_LONG).show();
                    return;
                }
                indiSymbolFragment = null;
                indiSymbolFragment = new CallToAction();
                CallToAction.editingAlert = null;
                boolean shown = indiSymbolFragment != null && indiSymbolFragment.D();

                if(!shown) indiSymbolFragment.k0(q(), "indi_symbol_view");
                // The symbol is set after the dialog is shown.
                CallToAction.symbol = s;

                Bundle bundle = new Bundle();
                analytics.logEvent("enter_indi", bundle);
            } catch (Exception ignored) {}
        } else {
            if (bottomNav.getSelectedItemId() == bottomNav.getMenu().getItem(STATE_ACTIVE).getItemId()) {

                try {
                    Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(instance));

                    if(!Setting.isPaid){
                        SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
                        freeLimitDialog.limitType = 0;
                        freeLimitDialog.k0(q(), "ask puchase");
                        return;
                    }

                    int limit = 0;

                    if(Setting.bgRunningTracking.has(Setting.lastSku)) limit = alertLimit(4);
                    if(countActiveAlarms2() >= limit){
                        SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
                        freeLimitDialog.limitType = 1;
                        freeLimitDialog.limit = limit;
                        freeLimitDialog.k0(q(), "ask puchase");
                        return;
                    }

                    Intent intent = new Intent(getApplicationContext(), AddAlarmActivity.class);
                    intent.putExtra("action", -1);
                    intent.putExtra("isLocal", 0);
                    startActivity(intent);
                } catch (Exception ignored) {}
            } else {

                // The cloud count is only taken for free users; for paid users it stays 0.
                int limitCloud = 0;
                if(!Setting.isPaid) {
                    try {
                        if(alarmList != null) limitCloud = alarmList.length();
                    } catch (Exception ignored) {}
                }

                int limit = 0;

                if(Setting.bgRunningTracking.has(Setting.lastSku)) limit = alertLimit(0);

                //Checking crypto
                if( !Setting.isPaid && countCryptoPrefix(alarmList) >= Setting.freeCrypto
                        && (limitCloud >= limit || !Setting.isPaid) && System.currentTimeMillis() >= lastUpdateTime){

                    // With limit still 0, limitCloud >= limit always holds, so the toast is shown.
                    if(limitCloud >= limit){
                        Toast.makeText(this, "You have reached limit " + limit + " alert !", Toast.LENGTH_LONG).show();
                        return;
                    }
                    androidx.fragment.app.l_2 newFragment = new SubscriptionInfoDialog();
                    // The dialog tag depends on whether any free crypto alerts are allowed.
                    if(Setting.freeCrypto > 0) {
                        newFragment.k0(q(), "crypto");
                    } else {
                        newFragment.k0(q(), "ask puchase");
                    }

                } else {

                    Intent intent = new Intent(getApplicationContext(), AddAlarmActivity.class);
                    intent.putExtra("action", -1);
                    intent.putExtra("isLocal", 1);

                    String tag = Setting.tag;

                    startActivity(intent);

                }

            }
        }

        // Runs after every branch that does not return, including after an activity has been
        // started.
        if(Setting.secretKey.length() < 10){
            try {
                Toast.makeText(this, getApplicationContext().getString(R.string.init_config), Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {}
        }
    }

    public final boolean isRooted() {
        try {
            return adController.isRooted();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Reports on consentForm, and returns false when it is null.
     */
    public final boolean isIndiFragmentShowing() {
        boolean shown ;
        shown = consentForm != null && consentForm.D();
        return shown;
    }

    public final boolean isBannerVisible() {
        // INVISIBLE and GONE both count as not visible; bannerView must already be set.
        return bannerView.getVisibility() == View.VISIBLE;
    }

    @Override
    public final void onStart() {
        super.onStart();
        SharedPreferences pref = getSharedPreferences("forex_alarm_data", MODE_PRIVATE);
        // Ask once for auto start on Samsung, Xiaomi and Huawei devices
        if(Build.MANUFACTURER.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase().contains("xiaomi") || Build.MANUFACTURER.toLowerCase().contains("huawei")){
            // Only prompts when setup is not valid, no alarms are cached and the prompt has not
            // been recorded yet.
            if(!isSetupValid() && cachedAlarms.size() == 0 && !pref.getBoolean("check_auto_start", false)){
                long firstTime = Setting.firstLaunch;
                // Server time must be more than one hour (3,600,000 ms) past first launch.
                if(Setting.getLatestServerTime() > 0 && firstTime > 0 && Setting.getLatestServerTime() - firstTime > 3600000){
                    // The flag is saved before the dialog is shown, so a failed show still ends
                    // the prompt for good.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("check_auto_start", true);
                    editor.commit();

                    try {
                        androidx.fragment.app.l_2 newFragment = new AutoStartDialog();
                        newFragment.i0();
                        newFragment.k0(q(), "Auto Start");
                    } catch (Exception ignored) {}
                }
            }
        }

    }
}
