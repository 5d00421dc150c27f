package com.tornenor.forexalarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.y_2;
import androidx.recyclerview.widget.RecyclerView;

import billing.BillingListener;
import com.tornenor.forexalarm.service.AlarmReceiver;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import state.AppState;
import tutorial.TutorialManager;
import app.alert.ui.AlarmListFragment;
import app.alert.ui.ExternalLinkWebViewClient;
import app.alert.ui.IndiAlertDetailFragment;
import ui.IndiHistoryFragment;
import app.alert.ui.PriceHistoryFragment;
import util.StringUtil;

/**
 * Main screen. Its static fields (instance, request queue, alarm list) are read by the request
 * callbacks and by other classes, so they outlive any single view.
 */
public class MainActivity extends e.g_2 implements BillingListener, TutorialManager.TutorialListener {
    // === PUBLIC STATIC STATE ===
    public static MainActivity instance;
    public static y_2 fragmentManager;
    public static int STATE_ACTIVE = 1;
    public static int STATE_PAUSED = 2;
    public static e1.o_2 requestQueue;
    public static JSONArray alarmList;
    public static boolean customSort = false;

    // === FRAGMENTS ===
    public AlarmListFragment indiAlertFragment;

    // === UI ===
    public TextView statusText;
    public TextView countText;
    public RecyclerView indiAlarmRecycler;
    public ConstraintLayout emptyLayout;
    public View loadingView;
    public ConstraintLayout adLayout;

    public WebView webView = null;
    public long lastClickTime = 0;
    /**
     * Time of the last indicator request send. It is read by both request throttles.
     */
    public long firstUseTime = 0;
    public int selectedTab = 1;
    public int lastPriceRequestType = 1;
    public SubscriptionChecker billingChecker;

    public BottomNavigationView.b_2 navListener = item -> true;

    public final boolean requestIndiAlarms(int requestType, boolean forceLoad) {
        // No request is made before a user id exists, first launch has been recorded and the
        // secret key is at least 11 characters long.
        if (Setting.newUserId == 0 || Setting.firstLaunch < 1 || Setting.secretKey.length() < 11) {
            return false;
        }

        AppState.init(instance.getApplicationContext());
        // A server URL of 10 characters or fewer counts as not configured.
        if (AlarmReceiver.serverUrl.length() <= 10) return false;

        if (requestQueue == null)
            requestQueue = f1.k_2.a(instance.getApplicationContext());

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("k", AlarmReceiver.apiKey);
            requestBody.put("t", requestType);
            requestBody.put("u", Setting.newUserId);
            // When the secure setting is null, put removes the key, so "d" is simply absent from
            // the body.
            requestBody.put("d", Settings.Secure.getString(getContentResolver(), "android_id"));
        } catch (Exception ignored) {
        }

        // Throttle: a request is sent only when forced, when the tab type changes, or when 15000
        // ms (15 s) have passed since the last send. Otherwise it returns false without any
        // network call. firstUseTime starts at 0, so the first call always passes.
        if (forceLoad || System.currentTimeMillis() - firstUseTime >= 15000 || requestType != selectedTab) {

            selectedTab = requestType;
            firstUseTime = System.currentTimeMillis();

            AlarmJsonRequest request = new AlarmJsonRequest(
                    AlarmReceiver.apiBase + "get_a",
                    requestBody,

                    // ---- SUCCESS HANDLER ----
                    new e1.p_2.b_2() {
                        @Override
                        public final void a(Object result) {
                            // The handler runs after the request completes and goes through
                            // MainActivity.instance, not this object, so it acts on whichever
                            // activity is current at that point.
                            JSONObject response = (JSONObject) result;
                            int syncDebugState = IndiAlertDetailFragment.syncDebugState;

                            // A missing "s" counts as 0, which goes to the "not accepted" branch
                            // below.
                            int statusCode = response.optInt("s", 0);

                            if (statusCode == 1) {
                                try {
                                    // An empty "a" wipes local data only on a full sync (type 0).
                                    // A type 1 (history) reply with no entries leaves everything
                                    // as is.
                                    if (response.getJSONArray("a").length() <= 0) {
                                        // Clear stored alerts when the server has none
                                        if (requestType == 0) {
                                            // Writes the same keys and the same syncIndiAlert = 2
                                            // as a successful full sync, so an account with no
                                            // alerts is stored as synced-and-empty.
                                            SharedPreferences sharedPref = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            Setting.freeStopTime = new JSONObject();
                                            Setting.indiAlarmCount = new JSONObject();
                                            Setting.indiRegList = new JSONObject();
                                            editor.putString("indi_alarm_list", Setting.freeStopTime.toString());
                                            editor.putString("indi_count_list", Setting.indiAlarmCount.toString());
                                            editor.putString("indi_reg_list", Setting.indiRegList.toString());
                                            Setting.syncIndiAlert = 2;
                                            editor.putInt("syncIndiAlert", Setting.syncIndiAlert);
                                            editor.commit();
                                        }
                                        return;
                                    }

                                    JSONArray rawArray = response.getJSONArray("a");
                                    JSONObject finalAlarmList = null;
                                    JSONObject finalIndiAlarmState = null;

                                    if (requestType == 0) {
                                        // Parse alarms into grouped structure
                                        finalAlarmList = new JSONObject();
                                        finalIndiAlarmState = new JSONObject();

                                        for (int i = 0; i < rawArray.length(); i++) {
                                            JSONObject eachItem = new JSONObject();
                                            long eachAlertId = rawArray.getJSONObject(i).getLong("id");
                                            String eachSymbol = rawArray.getJSONObject(i).getString("symbol");

                                            eachItem.put("id", eachAlertId + "");
                                            eachItem.put("symbol", eachSymbol);
                                            eachItem.put("tf", rawArray.getJSONObject(i).getString("tf"));
                                            eachItem.put("state", rawArray.getJSONObject(i).getInt("state"));
                                            eachItem.put("data", new JSONArray(rawArray.getJSONObject(i).getString("data")));
                                            eachItem.put("note", rawArray.getJSONObject(i).getString("note"));
                                            eachItem.put("sound", rawArray.getJSONObject(i).getString("sound"));
                                            eachItem.put("active", rawArray.getJSONObject(i).getInt("active"));
                                            eachItem.put("num", rawArray.getJSONObject(i).getInt("num"));
                                            eachItem.put("eval", rawArray.getJSONObject(i).optInt("eval", 0));
                                            eachItem.put("his", new JSONArray(rawArray.getJSONObject(i).getString("his")));

                                            // Create notification channel for custom sounds
                                            if (rawArray.getJSONObject(i).getString("sound").length() > 2) {
                                                String ringtoneName;
                                                try {
                                                    // A null ringtone or an unparsable URI throws here
                                                    // and falls back to the fixed title.
                                                    Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(rawArray.getJSONObject(i).getString("sound")));
                                                    ringtoneName = ringtone.getTitle(getApplicationContext());
                                                } catch (Exception f) {
                                                    // This string has no "/", so the fallback title is
                                                    // "Indicator Notification" unchanged.
                                                    ringtoneName = "Indicator Notification".split("/")["Indicator Notification".split("/").length - 1];
                                                }
                                                IndiAlertDetailFragment.createAlarmChannel(getApplicationContext(), rawArray.getJSONObject(i).getString("sound"), ringtoneName);
                                            }

                                            // Per-symbol state takes "active" from the last item
                                            // seen for that symbol, because the else branch
                                            // overwrites it. "sound" is carried over from the
                                            // local indiAlarmState, since the server item has no
                                            // per-symbol sound.
                                            if (!finalIndiAlarmState.has(eachSymbol)) {
                                                JSONObject symbolState = new JSONObject();
                                                symbolState.put("active", rawArray.getJSONObject(i).getInt("state"));
                                                try {
                                                    if (!Setting.indiAlarmState.has(eachSymbol)) {
                                                        symbolState.put("sound", "");
                                                    } else {
                                                        symbolState.put("sound", Setting.indiAlarmState.getJSONObject(eachSymbol).optString("sound", ""));
                                                    }
                                                } catch (Exception h) {
                                                    // cannot update sync active and sound
                                                }
                                                finalIndiAlarmState.put(eachSymbol, symbolState);
                                            } else {
                                                finalIndiAlarmState.getJSONObject(eachSymbol).put("active", rawArray.getJSONObject(i).getInt("state"));
                                            }

                                            // Alerts are grouped as symbol -> id string -> item. A
                                            // repeated id under the same symbol overwrites the
                                            // earlier one, so the last one wins.
                                            if (!finalAlarmList.has(eachSymbol)) {
                                                JSONObject symbolAlarms = new JSONObject();
                                                symbolAlarms.put(eachAlertId + "", eachItem);
                                                finalAlarmList.put(eachSymbol, symbolAlarms);
                                            } else {
                                                finalAlarmList.getJSONObject(eachSymbol).put(eachAlertId + "", eachItem);
                                            }
                                        }

                                        // save freeStopTime from server to local
                                        if (customSort) {
                                            // Preserve custom user sort order when syncing with server
                                            JSONObject sortedFinalAlarmList = new JSONObject();
                                            if (Setting.freeStopTime.length() > 0) {
                                                // names() returns null on an empty object, which is
                                                // why the length check above guards this call.
                                                JSONArray oldOrder = Setting.freeStopTime.names();
                                                for (int i = 0; i < oldOrder.length(); i++) {
                                                    if (finalAlarmList.has(oldOrder.getString(i))) {
                                                        sortedFinalAlarmList.put(oldOrder.getString(i), finalAlarmList.getJSONObject(oldOrder.getString(i)));
                                                    }
                                                }
                                            }
                                            // Never null here: the array is non-empty, so at least
                                            // one symbol was added.
                                            JSONArray newSymbols = finalAlarmList.names();
                                            for (int i = 0; i < newSymbols.length(); i++) {
                                                if (!sortedFinalAlarmList.has(newSymbols.getString(i))) {
                                                    sortedFinalAlarmList.put(newSymbols.getString(i), finalAlarmList.getJSONObject(newSymbols.getString(i)));
                                                }
                                            }
                                            // Setting is only replaced after every item has
                                            // parsed. A missing key or bad "data"/"his" text
                                            // throws to the outer catch first, which leaves the
                                            // previous alerts in memory and in prefs.
                                            Setting.freeStopTime = sortedFinalAlarmList;
                                        } else {
                                            Setting.freeStopTime = finalAlarmList;
                                        }
                                        Setting.indiAlarmState = finalIndiAlarmState;

                                        // update registry
                                        JSONObject registry = buildRegistry(Setting.freeStopTime);
                                        Setting.indiAlarmCount = registry.getJSONObject("count");
                                        Setting.indiRegList = registry.getJSONObject("reg");

                                    } else if (requestType == 1) {
                                        // Merge history into the existing alerts
                                        for (int i = 0; i < rawArray.length(); i++) {
                                            String entryId = rawArray.getJSONObject(i).getLong("id") + "";
                                            setHistory(entryId, rawArray.getJSONObject(i).getString("his"));

                                            try {
                                                // Refreshes the open history screen only when its
                                                // historyTime is set and equals this entry's id. A
                                                // missing symbol or id is swallowed, so the
                                                // remaining entries still merge.
                                                if (IndiHistoryFragment.historyTime > 0
                                                        && IndiHistoryFragment.instance != null
                                                        && IndiHistoryFragment.historyTime == rawArray.getJSONObject(i).getLong("id")) {
                                                    IndiHistoryFragment.alertData = Setting.freeStopTime
                                                            .getJSONObject(rawArray.getJSONObject(i).getString("symbol"))
                                                            .getJSONObject(IndiHistoryFragment.historyTime + "");
                                                    IndiHistoryFragment.instance.setupRecyclerView();
                                                }
                                            } catch (Exception e) {
                                                // cannot write history
                                            }
                                        }

                                        // Persist updated history to SharedPreferences
                                        SharedPreferences historyPrefs = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor historyEditor = historyPrefs.edit();
                                        historyEditor.putString("indi_alarm_list", Setting.freeStopTime.toString());
                                        historyEditor.commit();
                                        return;
                                    } else {
                                        // Any request type other than 0 or 1 is ignored without
                                        // saving.
                                        return;
                                    }

                                    // Persist sync data to SharedPreferences
                                    SharedPreferences sharedPref = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("indi_alarm_state", Setting.indiAlarmState.toString());
                                    editor.putString("indi_alarm_list", Setting.freeStopTime.toString());
                                    editor.putString("indi_count_list", Setting.indiAlarmCount.toString());
                                    editor.putString("indi_reg_list", Setting.indiRegList.toString());
                                    Setting.syncIndiAlert = 2;
                                    editor.putInt("syncIndiAlert", Setting.syncIndiAlert);
                                    editor.commit();

                                    // Refresh UI if currently in the indicator tab
                                    if (Setting.currentState == MainActivity.STATE_PAUSED) {
                                        MainActivity.instance.refreshIndicatorAlerts(0L);
                                    }

                                } catch (Exception e) {
                                }

                            } else if (response.optInt("s") == 0) {
                                if (Setting.showErr)
                                    StringUtil.showToast(MainActivity.instance, "Request not accept", Toast.LENGTH_LONG);
                            } else if (response.optInt("s") == 4) {
                                if (Setting.showErr)
                                    StringUtil.showToast(MainActivity.instance, "info of Request incorrect", Toast.LENGTH_LONG);
                            } else {
                                if (Setting.showErr)
                                    StringUtil.showToast(MainActivity.instance, "Request error 11", Toast.LENGTH_LONG);
                            }
                        }
                    },

                    // ---- ERROR HANDLER ----
                    new IndiRequestErrorListener()
            );

            request.s_2 = false;
            request.u = new e1.f_2(10000, 0, 2f);
            requestQueue.a(request);
            // True means a request was queued, not that it succeeded. Results arrive
            // asynchronously in the handlers above.
            return true;
        }
        // False means the call was throttled.
        return false;
    }

    /** Format timestamp to readable date string. */
    public final String formatDate(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd yyyy, h:mm aa", new Locale("en"));
        return sdf.format(cal.getTime());
    }

    public final boolean requestPriceAlarms(int requestType, boolean forceLoad) {
        if (Setting.newUserId == 0 || Setting.firstLaunch < 1 || Setting.secretKey.length() < 11) {
            return false;
        }

        AppState.init(instance.getApplicationContext());
        if (AlarmReceiver.serverUrl.length() <= 10) return false;

        if (requestQueue == null)
            requestQueue = f1.k_2.a(instance.getApplicationContext());

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("k", AlarmReceiver.apiKey);
            requestBody.put("t", requestType);
            requestBody.put("u", Setting.newUserId);
            requestBody.put("d", Settings.Secure.getString(getContentResolver(), "android_id"));
        } catch (Exception ignored) {
        }

        // Same throttle but 30000 ms (30 s), measured from firstUseTime, which is set by
        // requestIndiAlarms. The type check compares against lastPriceRequestType, not
        // selectedTab.
        if (forceLoad || System.currentTimeMillis() - firstUseTime >= 30000 || requestType != lastPriceRequestType) {

            lastPriceRequestType = requestType;
            System.currentTimeMillis();

            PairJsonRequest request = new PairJsonRequest(
                    AlarmReceiver.apiBase + "get_price",
                    requestBody,

                    // ---- SUCCESS HANDLER ----
                    new e1.p_2.b_2() {
                        @Override
                        public final void a(Object result) {
                            JSONObject response = (JSONObject) result;
                            int syncDebugState = IndiAlertDetailFragment.syncDebugState;

                            int statusCode = response.optInt("s", 0);

                            if (statusCode == 1) {
                                try {
                                    if (response.getJSONArray("a").length() <= 0) {
                                        // Clear stored alerts when the server has none
                                        if (requestType == 0) {
                                            SharedPreferences sharedPref = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            // Clears both price keys, but only on a full sync
                                            // (type 0).
                                            Setting.subInfo = new JSONObject();
                                            Setting.priceAlarmState = new JSONObject();
                                            editor.putString("price_alert", Setting.subInfo.toString());
                                            editor.putString("price_alarm_state", Setting.priceAlarmState.toString());
                                            editor.commit();
                                        }
                                        return;
                                    }

                                    JSONArray rawArray = response.getJSONArray("a");

                                    // Price alerts are stored flat, keyed by id string. Optional
                                    // fields fall back to defaults, and "data" is parsed as an
                                    // object, not an array. A repeated id keeps the last item.
                                    if (requestType == 0) {
                                        // Parse alarms keyed by id
                                        JSONObject finalSubInfo = new JSONObject();

                                        for (int i = 0; i < rawArray.length(); i++) {
                                            JSONObject eachItem = new JSONObject();
                                            long id = rawArray.getJSONObject(i).getLong("id");
                                            JSONObject thisJsonObject = rawArray.getJSONObject(i);
                                            String symbol = thisJsonObject.getString("symbol");

                                            eachItem.put("id", id + "");
                                            eachItem.put("symbol", symbol);
                                            eachItem.put("alert_mode", thisJsonObject.optInt("alert_mode", 1));
                                            eachItem.put("sound_up", thisJsonObject.optString("sound_up", ""));
                                            eachItem.put("data", new JSONObject(thisJsonObject.optString("data", "{}")));
                                            eachItem.put("his", new JSONArray(thisJsonObject.optString("his", "[]")));
                                            eachItem.put("sound_down", thisJsonObject.optString("sound_down", ""));
                                            eachItem.put("cate", thisJsonObject.optInt("cate", 1));
                                            eachItem.put("user_id", thisJsonObject.optInt("user_id", 0));
                                            eachItem.put("device_id", thisJsonObject.optString("device_id", ""));

                                            // Create notification channel for sound up
                                            if (eachItem.getString("sound_up").length() > 2) {
                                                String ringtoneName;
                                                try {
                                                    Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(eachItem.getString("sound_up")));
                                                    ringtoneName = ringtone.getTitle(getApplicationContext());
                                                } catch (Exception f) {
                                                    // No "/" in the string, so the fallback title is
                                                    // "Price Notification" unchanged.
                                                    ringtoneName = "Price Notification".split("/")["Price Notification".split("/").length - 1];
                                                }
                                                AddAlarmActivity.createSoundChannel(getApplicationContext(), eachItem.getString("sound_up"), ringtoneName);
                                            }

                                            // Create notification channel for sound down
                                            if (eachItem.getString("sound_down").length() > 2) {
                                                String ringtoneName;
                                                try {
                                                    Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(eachItem.getString("sound_down")));
                                                    ringtoneName = ringtone.getTitle(getApplicationContext());
                                                } catch (Exception f) {
                                                    ringtoneName = "Price Notification".split("/")["Price Notification".split("/").length - 1];
                                                }
                                                AddAlarmActivity.createSoundChannel(getApplicationContext(), eachItem.getString("sound_down"), ringtoneName);
                                            }

                                            finalSubInfo.put(id + "", eachItem);
                                        }

                                        // Replaced only after all items parse, so a malformed item
                                        // leaves the previous price alerts in place.
                                        Setting.subInfo = finalSubInfo;

                                        SharedPreferences sharedPref = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("price_alert", Setting.subInfo.toString());
                                        editor.commit();

                                        // Refresh UI if currently in the price detail tab
                                        if (Setting.currentState == MainActivity.STATE_ACTIVE) {
                                            MainActivity.instance.refreshPriceAlerts();
                                        }

                                    } else if (requestType == 1) {
                                        // Merge history into the existing alerts
                                        for (int i = 0; i < rawArray.length(); i++) {
                                            long id = rawArray.getJSONObject(i).getLong("id");
                                            JSONObject thisJsonObject = rawArray.getJSONObject(i);
                                            try {
                                                // An id not held locally throws and is skipped.
                                                // History is never created for unknown alerts.
                                                Setting.subInfo.getJSONObject(id + "").put("his", new JSONArray(thisJsonObject.optString("his", "[]")));
                                            } catch (Exception e) {
                                                // cannot write history
                                            }
                                        }

                                        // Persist updated history to SharedPreferences
                                        SharedPreferences historyPrefs = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor historyEditor = historyPrefs.edit();
                                        historyEditor.putString("price_alert", Setting.subInfo.toString());
                                        historyEditor.commit();

                                        // Refresh UI if currently in the price history tab
                                        if (PriceHistoryFragment.instance != null) {
                                            // historyTime is used as the id key here. If it is not
                                            // in subInfo, this throws into the outer catch, but
                                            // the history has already been committed above.
                                            PriceHistoryFragment.alertData = Setting.subInfo
                                                    .getJSONObject(PriceHistoryFragment.historyTime + "");
                                            PriceHistoryFragment.instance.setupRecycler();
                                        }
                                    }

                                } catch (Exception e) {
                                }

                            } else if (response.optInt("s") == 0) {
                                if (Setting.showErr)
                                    StringUtil.showToast(MainActivity.instance, "Request not accept", Toast.LENGTH_LONG);
                            } else if (response.optInt("s") == 4) {
                                if (Setting.showErr)
                                    StringUtil.showToast(MainActivity.instance, "info of Request incorrect", Toast.LENGTH_LONG);
                            } else {
                                if (Setting.showErr)
                                    StringUtil.showToast(MainActivity.instance, "Request error 11", Toast.LENGTH_LONG);
                            }
                        }
                    },

                    // ---- ERROR HANDLER ----
                    new PriceRequestErrorListener()
            );

            request.s_2 = false;
            request.u = new e1.f_2(10000, 0, 2f);
            requestQueue.a(request);
            return true;
        }
        return false;
    }

    /** Returns the first value of the checker's pending params, or null. */
    public final String getFirstAccountKey() {
        try {
            if (billingChecker.pendingParams.length() > 0) {
                return billingChecker.pendingParams.optString(
                        billingChecker.pendingParams.names().getString(0), null);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Initialize the WebView settings and client.
     */
    public final void initWebView() {
        // loadingView must already be assigned, since it is hidden at the end.
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on, and link handling goes to ExternalLinkWebViewClient.
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(true);
        settings.setUseWideViewPort(true);

        ExternalLinkWebViewClient webViewClient = new ExternalLinkWebViewClient(MainActivity.this);
        webView.setWebViewClient(webViewClient);

        loadingView.setVisibility(View.GONE);
    }

    /**
     * Load alarm state and list from SharedPreferences.
     */
    public final void loadAlarmData() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
        // The sort flag is reread from prefs on every load.
        customSort = sharedPref.getBoolean("isCustomSort", false);

        // The saved list is read only when the in-memory list is null or empty. Malformed saved
        // JSON leaves an empty array.
        if (alarmList == null || alarmList.length() == 0) {
            alarmList = new JSONArray();
            try {
                String savedList = sharedPref.getString("list_alarm", null);
                if (savedList != null) {
                    alarmList = new JSONArray(savedList);
                }
            } catch (Exception ignored) {
            }
        }

        Boolean isUpdated = false;
        try {
            alarmList = Setting.upgradeAlarmStruct(alarmList, MainActivity.this);

            // One-time migration of the alarm structure (2243)
            if (!Setting.isUpdatedNewAlarmStructBefore2243) {

                // Mark this update as done (saved to Prefs below)
                Setting.isUpdatedNewAlarmStructBefore2243 = true;

                // Each group must hold at least two alarm objects. Otherwise getJSONObject(1)
                // throws, the method's catch ends the load, and the lists below are not shared.
                for (int i = 0; i < alarmList.length(); i++) {
                    // If the first alarm's condition is 2, swap it with the second
                    if (alarmList.getJSONArray(i).getJSONObject(0).optInt("cond", 1) == 2) {
                        // Swap item 0 and item 1 inside this group.
                        JSONObject clonedAlarm0 = new JSONObject(alarmList.getJSONArray(i).getJSONObject(0).toString());
                        JSONObject clonedAlarm1 = new JSONObject(alarmList.getJSONArray(i).getJSONObject(1).toString());

                        alarmList.getJSONArray(i).put(0, clonedAlarm1);
                        alarmList.getJSONArray(i).put(1, clonedAlarm0);
                        isUpdated = true;
                    }
                }

                // Save the updated list and the new mark to SP
                SharedPreferences sp = getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor spEditor = sp.edit();

                // The done flag is always saved, but the list is rewritten only if some group was
                // swapped.
                spEditor.putBoolean("isUpdatedNewAlarmStruct_before_2243", true);
                if (isUpdated) {
                    spEditor.putString("list_alarm", alarmList.toString());
                }
                spEditor.commit();
            }

            // One-time migration (2246): set alert mode, reset lnoti and assign fresh ids
            if (!Setting.isUpdatedNewAlarmStructBefore2246) {
                Setting.isUpdatedNewAlarmStructBefore2246 = true;

                JSONArray alertTypes = Setting.subsText.getJSONArray("mode");
                // The default tone is element [1] of the first "mode" row. When the current
                // interval is 30 or more, the row whose element [2] equals it is used instead. For
                // example, interval 60 and row [.., 3, 60] give toneId 3. Rows shorter than three
                // elements read as 0.
                int toneId = alertTypes.getJSONArray(0).optInt(1);

                if (Setting.intervalSeconds[Setting.alertType] >= 30) {
                    for (int k = 0; k < alertTypes.length(); k++) {
                        if (alertTypes.getJSONArray(k).optInt(2) == Setting.intervalSeconds[Setting.alertType]) {
                            toneId = alertTypes.getJSONArray(k).optInt(1);
                            break;
                        }
                    }
                }

                // Ids are consecutive values from the current time, two per group, so they are
                // unique within the list. For example, a start of 1000 gives group 0 ids 1000 and
                // 1001, and group 1 ids 1002 and 1003.
                long nextAlertId = System.currentTimeMillis();
                boolean hasAlarms = false;
                for (int i = 0; i < alarmList.length(); i++) {
                    alarmList.getJSONArray(i).getJSONObject(0).put("alert_mode", toneId);
                    alarmList.getJSONArray(i).getJSONObject(0).put("lnoti", 0);
                    alarmList.getJSONArray(i).getJSONObject(0).put("id", nextAlertId);
                    nextAlertId++;
                    alarmList.getJSONArray(i).getJSONObject(1).put("alert_mode", toneId);
                    alarmList.getJSONArray(i).getJSONObject(1).put("lnoti", 0);
                    alarmList.getJSONArray(i).getJSONObject(1).put("id", nextAlertId);
                    nextAlertId++;
                    hasAlarms = true;
                }

                // Sorting happens after ids are assigned, so ids no longer follow list order.
                alarmList = MainActivity.sortObjectsBySymbol(alarmList);

                // Save the updated list and the new mark to SP
                SharedPreferences sp = getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor spEditor = sp.edit();
                spEditor.putBoolean("isUpdatedNewAlarmStruct_before_2246", true);
                if (hasAlarms) {
                    // The list is rewritten only when at least one group existed. The flag is
                    // saved either way.
                    spEditor.putString("list_alarm", alarmList.toString());
                }
                spEditor.commit();
            }

            // Both classes receive this same array instance, not a copy, so later edits are
            // visible to all three. This is skipped if anything above throws.
            AddAlarmActivity.alarmList = alarmList;
            AlarmReceiver.alarmList = alarmList;
        } catch (Exception e) {
        }
    }

}
