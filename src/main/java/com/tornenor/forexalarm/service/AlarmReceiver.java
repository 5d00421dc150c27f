/*
 * Runs the background price-alarm cycle and shows pushed indicator and cloud price alerts as
 * notifications. onReceive reloads settings and hands intents carrying indimess or pricemess to
 * showAlert. For any other intent it loads the stored alarms, rebuilds or resets the rate maps
 * (loadSymbolLists), and asks evaluateAlertState whether prices must be fetched. It then requests
 * them through fetchPrices or fetchServerRates, whose callbacks usually end in
 * notifyTriggeredAlarms; that method compares each active alarm with its cached rate and posts
 * hits through postAlarmNotification and a running summary through showSummaryNotification. All
 * state lives in static fields that other classes also read and write, so the order matters:
 * loadSymbolLists must fill spotRates and binanceRates, and requestQueue must exist, before any
 * request callback runs. The sync calls (syncIndicatorData, fetchUserInfo, syncBinanceSymbols)
 * write their results into Setting and SharedPreferences.
 */
package com.tornenor.forexalarm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.tornenor.forexalarm.AddAlarmActivity;
import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import app.alert.ui.IndiAlertDetailFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import html.HtmlUtil;

import state.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

/**
 * Instance methods touch only static fields, so the instance the system creates for each broadcast
 * works on the same rate maps, alarm list and timestamps as every earlier run in the same process.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * JSON array of objects with a numeric id "o" and a symbol "s". fetchServerRates builds
     * idToSymbol and symbolToId from it when the stored symbol_list is missing or cannot be
     * parsed. evaluateAlertState also searches its raw text for a symbol name to decide whether
     * that symbol still calls for a price request.
     */
    private static final String DEFAULT_SYMBOL_LIST = "[{\"o\":27,\"s\":\"NZDJPY\",\"d\":3},{\"o\":14,\"s\":\"EURCHF\",\"d\":5},{\"o\":137,\"s\":\"GBPNOK\",\"d\":5},{\"o\":1863,\"s\":\"NOKJPY\",\"d\":3},{\"o\":17,\"s\":\"EURGBP\",\"d\":5},{\"o\":51,\"s\":\"XAUUSD\",\"d\":2},{\"o\":19,\"s\":\"EURNOK\",\"d\":4},{\"o\":41,\"s\":\"USDSGD\",\"d\":5},{\"o\":1893,\"s\":\"ZARJPY\",\"d\":3},{\"o\":12,\"s\":\"CADJPY\",\"d\":3},{\"o\":21,\"s\":\"EURPLN\",\"d\":5},{\"o\":1236,\"s\":\"GBPSEK\",\"d\":5},{\"o\":23,\"s\":\"EURTRY\",\"d\":5},{\"o\":36,\"s\":\"USDMXN\",\"d\":4},{\"o\":4,\"s\":\"GBPJPY\",\"d\":3},{\"o\":2729,\"s\":\"AUS200\",\"d\":0},{\"o\":45,\"s\":\"USDZAR\",\"d\":5},{\"o\":13,\"s\":\"EURCAD\",\"d\":5},{\"o\":1233,\"s\":\"EURZAR\",\"d\":5},{\"o\":2872,\"s\":\"GBPMXN\",\"d\":3},{\"o\":1246,\"s\":\"EURSGD\",\"d\":5},{\"o\":18,\"s\":\"EURHUF\",\"d\":2},{\"o\":22,\"s\":\"EURSEK\",\"d\":4},{\"o\":10,\"s\":\"AUDNZD\",\"d\":5},{\"o\":2482,\"s\":\"US2000\",\"d\":2},{\"o\":1234,\"s\":\"AUDSGD\",\"d\":5},{\"o\":31,\"s\":\"USDCZK\",\"d\":5},{\"o\":26,\"s\":\"NZDCAD\",\"d\":5},{\"o\":9,\"s\":\"AUDJPY\",\"d\":3},{\"o\":7,\"s\":\"EURJPY\",\"d\":3},{\"o\":25,\"s\":\"GBPCHF\",\"d\":5},{\"o\":37,\"s\":\"USDNOK\",\"d\":5},{\"o\":29,\"s\":\"USDCHF\",\"d\":5},{\"o\":1245,\"s\":\"CHFSGD\",\"d\":5},{\"o\":49,\"s\":\"NZDCHF\",\"d\":5},{\"o\":5,\"s\":\"USDCAD\",\"d\":5},{\"o\":107,\"s\":\"GBPAUD\",\"d\":5},{\"o\":3240,\"s\":\"NOKSEK\",\"d\":4},{\"o\":46,\"s\":\"CHFJPY\",\"d\":3},{\"o\":40,\"s\":\"USDSEK\",\"d\":4},{\"o\":47,\"s\":\"AUDCHF\",\"d\":5},{\"o\":1247,\"s\":\"GBPSGD\",\"d\":5},{\"o\":20,\"s\":\"EURNZD\",\"d\":5},{\"o\":1,\"s\":\"EURUSD\",\"d\":5},{\"o\":2114,\"s\":\"EURMXN\",\"d\":2},{\"o\":103,\"s\":\"CADCHF\",\"d\":5},{\"o\":42,\"s\":\"USDTHB\",\"d\":2},{\"o\":15,\"s\":\"EURCZK\",\"d\":5},{\"o\":2,\"s\":\"GBPUSD\",\"d\":5},{\"o\":38,\"s\":\"USDPLN\",\"d\":5},{\"o\":131,\"s\":\"SGDJPY\",\"d\":3},{\"o\":48,\"s\":\"GBPNZD\",\"d\":5},{\"o\":24,\"s\":\"GBPCAD\",\"d\":5},{\"o\":50,\"s\":\"XAGUSD\",\"d\":2},{\"o\":2119,\"s\":\"XAUEUR\",\"d\":2},{\"o\":2115,\"s\":\"XAUAUD\",\"d\":2},{\"o\":11,\"s\":\"AUDUSD\",\"d\":5},{\"o\":122448,\"s\":\"HK50\",\"d\":1},{\"o\":8,\"s\":\"AUDCAD\",\"d\":5},{\"o\":2012,\"s\":\"GBPTRY\",\"d\":2},{\"o\":3001,\"s\":\"JPN225\",\"d\":0},{\"o\":3,\"s\":\"USDJPY\",\"d\":3},{\"o\":5779,\"s\":\"USDCNH\",\"d\":4},{\"o\":2090,\"s\":\"SEKJPY\",\"d\":3},{\"o\":122449,\"s\":\"IT40\",\"d\":1},{\"o\":6,\"s\":\"EURAUD\",\"d\":5},{\"o\":33,\"s\":\"USDHKD\",\"d\":5},{\"o\":34,\"s\":\"USDHUF\",\"d\":2},{\"o\":3473,\"s\":\"XAGEUR\",\"d\":3},{\"o\":28,\"s\":\"NZDUSD\",\"d\":5},{\"o\":2076,\"s\":\"USDRUB\",\"d\":2},{\"o\":43,\"s\":\"USDTRY\",\"d\":5},{\"o\":2348,\"s\":\"NAS100\",\"d\":0}]";

    /**
     * Assigned from the broadcast context near the start of each ordinary onReceive run;
     * fetchServerRates, loadSymbolLists, loadAlarms, fetchPrices and the notification methods read
     * it, so they depend on an earlier onReceive having set it.
     */
    public static Context context;
    /**
     * Address used by fetchServerRates, whose reply is parsed as a JSON array of rate rows keyed
     * by numeric id.
     */
    public static String defaultUrl = "https://www.live-rates.com/rates";
    /**
     * Address for fetchPrices and syncBinanceSymbols. onReceive switches from status 0 to
     * fetchServerRates (status 3) when this is shorter than 10 characters, and the two sync
     * methods send nothing unless it is longer than 10.
     */
    public static String serverUrl = "";
    /**
     * Prefix joined with "u_da" in syncIndicatorData and with "get_u" in fetchUserInfo to form
     * those request addresses.
     */
    public static String apiBase = "";
    /**
     * Sent as field "k" in every request body built here.
     */
    public static String apiKey = "";
    /**
     * Filled by fetchServerRates. idToSymbol maps an id, kept as a string, to its symbol name, and
     * symbolToId maps the name back to the id string.
     */
    public static JSONObject symbolToId, idToSymbol;
    /**
     * Array of alarm pairs loaded from the list_alarm preference. Each pair is an array of alarm
     * objects with fields such as name, cate, active, cond, rate, note, sound, alert_mode and
     * lnoti. The skip tests read index 0 and read index 1 only when index 0 is inactive.
     */
    public static JSONArray alarmList;
    /**
     * spotRates and binanceRates map a symbol name to a mutable rate entry (rate, lt, time, up,
     * fcm, m, g, decs, cate, tg, lnoti). specMap maps symbol names to the codes given in spec_oo,
     * and specReverseMap maps those codes back. rangeMap is parsed once from Setting.offSymbol.
     */
    public static JSONObject spotRates, binanceRates, specMap, specReverseMap, rangeMap;
    /**
     * Fetched from the system on first use and then reused by postAlarmNotification and
     * showSummaryNotification.
     */
    public static NotificationManager notificationManager;
    /**
     * Holds the builder of the most recent summary notification; every showSummaryNotification
     * call replaces it.
     */
    public static NotificationCompat.Builder summaryBuilder;
    /**
     * Created on first use in onReceive or the static sync methods. fetchServerRates, fetchPrices
     * and syncBinanceSymbols add to it without a null check, so they must run after one of those
     * creations.
     */
    public static RequestQueue requestQueue;
    /**
     * Recomputed by isMarketOpenNow only when Setting.marketStateByLocalTimeFlag is set. Otherwise
     * it keeps its last value, which is true in a new process.
     */
    public static boolean tradingOpen = true;
    public static int marketStateOverride;
    /**
     * Wall-clock time of the last completed cycle. It is persisted as "lastTask" when
     * Setting.isLocked is set, and the closed-market path backdates it to minute 2 of the current
     * hour.
     */
    public static long lastTaskTime;
    /**
     * TRUE after a cycle where evaluateAlertState found nothing to fetch (result 2). FALSE after a
     * cycle that requested prices. onReceive reads it when deciding whether to call
     * AppState.prepare.
     */
    public static Boolean lastResultFlag = Boolean.FALSE;
    /**
     * syncOk holds the last loadAlarms result: true when an active alarm exists or loading failed.
     * syncError is set by loadAlarms on a parse failure, or when an active alarm is in the
     * Cryptocurrencies or a Binance category, or its rate entry has m equal to 9.
     */
    public static boolean syncError = false, syncOk = true;
    /**
     * Updated only by notifyTriggeredAlarms, and only while the app is in the foreground. It
     * throttles how often the trigger loop runs.
     */
    public static long lastNotifyTime = 0L;
    /**
     * Set by loadSymbolLists when a Binance category arrives with no symbols; onReceive then calls
     * syncBinanceSymbols(true) and clears it.
     */
    public static boolean pendingSync = false;
    /**
     * Built by evaluateAlertState as comma-terminated lists. activeSymbols holds supported symbols
     * needing a request. allSymbols holds every symbol with an active alarm and a rate entry.
     * activePairs is activeSymbols plus symbols whose pushed price is fresh. requestPairs is the
     * list actually sent, which fetchPrices shortens as prices arrive.
     */
    public static String activeSymbols = "", allSymbols = "", requestPairs = "", activePairs = "";
    /**
     * Set when an alarm symbol appears in Setting.unSupportList; fetchPrices includes it in its
     * final branch test.
     */
    public static boolean hasUnknownSymbol = false;
    /**
     * lastToastTime allows the permission toast at most once per 120000 ms (2 min).
     * lastRefreshTime allows a fetchUserInfo call at most once per 780000 ms (13 min).
     */
    public static long lastToastTime = 0L, lastRefreshTime = 0L;
    /**
     * Keys of alerts already shown in this process; showAlert returns early when a key repeats.
     * Being static, it starts empty whenever the process starts.
     */
    public static JSONObject sentAlertKeys = new JSONObject();

    /**
     * Asks the server at apiBase + "u_da" for the user's indicator alarms once
     * Setting.timeToDeacticeUser has passed, and replaces the local indicator lists with the
     * reply. It does nothing while no alarm groups exist. Every failure is swallowed, so a caller
     * can never tell whether the sync happened.
     */
    public static void syncIndicatorData(final Context context) {
        try {
            if (MainActivity.countAlarmGroups() == 0) {
                return;
            }
            // Takes the later of the device clock and the stored backup server time, so a device
            // clock behind that stored time still counts as at least that time.
            final long now = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(context));
            long deactivateTime = Setting.timeToDeacticeUser;
            // A zero or negative deadline means no deactivation is scheduled, and the method
            // returns without a request.
            if (deactivateTime > 0L && now >= deactivateTime) {
                // Moves the deadline one minute ahead before sending, so calls within the next
                // minute send nothing. This holds even if the request fails; a successful reply
                // moves it 48 h ahead instead.
                Setting.timeToDeacticeUser = 60000L + now;
                // Needs a user id, a first-launch time and a secret key longer than 10 characters.
                // Without them nothing is sent, but the deadline has already moved.
                if (Setting.newUserId > 0 && Setting.firstLaunch > 0L && Setting.secretKey.length() > 10) {
                    AppState.init(context);
                    if (serverUrl.length() > 10) {
                        if (requestQueue == null) {
                            requestQueue = Volley.newRequestQueue(context);
                        }
                        // Request body: k is apiKey, u is the user id and d is the device's
                        // Android ID. Errors while filling it are ignored and the request goes out
                        // anyway.
                        JSONObject postParams = new JSONObject();
                        try {
                            postParams.put("k", apiKey);
                            postParams.put("u", Setting.newUserId);
                            postParams.put("d", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                        } catch (Exception e) {
                        }
                        // Method 1 is POST in Volley's Request.Method. The listener runs when the
                        // JSON reply arrives, after this method has returned.
                        Request<JSONObject> request = new JsonObjectRequest(1, apiBase + "u_da", postParams, new Response.Listener<JSONObject>() {
                            @Override
                            public final void onResponse(JSONObject response) {
                                int soundMode = IndiAlertDetailFragment.evalMode;
                                // Only status s equal to 1 is accepted. An empty "a" array also
                                // leaves the local indicator lists unchanged.
                                if (response.optInt("s", 0) != 1) {
                                    return;
                                }
                                try {
                                    if (response.getJSONArray("a").length() <= 0) {
                                        return;
                                    }
                                    JSONArray array = response.getJSONArray("a");
                                    JSONObject indiList = new JSONObject();
                                    JSONObject stateList = new JSONObject();
                                    // Groups the rows by symbol into two maps. indiList maps
                                    // symbol to id to alarm, and stateList maps symbol to {active,
                                    // sound}. Example: rows id 5 and id 9 for EURUSD give indiList
                                    // {"EURUSD":{"5":{...},"9":{...}}}.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = array.getJSONObject(i);
                                        JSONObject alarm = new JSONObject();
                                        long id = item.getLong("id");
                                        String symbol = item.getString("symbol");
                                        // A missing or malformed field in any row makes the return
                                        // below end the whole callback, so nothing from that reply
                                        // is stored, even rows that parsed.
                                        try {
                                            alarm.put("id", "" + id);
                                            alarm.put("symbol", symbol);
                                            alarm.put("tf", item.getString("tf"));
                                            alarm.put("state", item.getInt("state"));
                                            // "data" and "his" arrive as JSON text and are parsed
                                            // into arrays, so invalid text in either field aborts
                                            // the reply as well.
                                            alarm.put("data", new JSONArray(item.getString("data")));
                                            alarm.put("note", item.getString("note"));
                                            alarm.put("sound", item.getString("sound"));
                                            alarm.put("active", item.getInt("active"));
                                            alarm.put("num", item.getInt("num"));
                                            alarm.put("his", new JSONArray(item.getString("his")));
                                            // A sound longer than 2 characters is treated as a
                                            // ringtone URI, and a notification channel is created
                                            // for it, named after the ringtone's title.
                                            if (item.getString("sound").length() > 2) {
                                                String title;
                                                try {
                                                    title = RingtoneManager.getRingtone(context, Uri.parse(item.getString("sound"))).getTitle(context);
                                                } catch (Exception e) {
                                                    // The fallback title splits the literal on "/". The
                                                    // literal has no slash, so the result is the whole
                                                    // literal, "Indicator Notification".
                                                    title = "Indicator Notification".split("/")["Indicator Notification".split("/").length - 1];
                                                }
                                                IndiAlertDetailFragment.createAlarmChannel(context, item.getString("sound"), title);
                                            }
                                        } catch (Exception e) {
                                            return;
                                        }
                                        // The first row of a symbol creates its state entry; each
                                        // later row overwrites only "active", so the last row's
                                        // state wins for that symbol.
                                        if (!stateList.has(symbol)) {
                                            JSONObject state = new JSONObject();
                                            state.put("active", item.getInt("state"));
                                            try {
                                                // A "sound" of "" is set only for symbols that had
                                                // no earlier state; the others keep their sound.
                                                if (!Setting.indiAlarmState.has(symbol)) {
                                                    state.put("sound", "");
                                                } else {
                                                    state.put("sound", Setting.indiAlarmState.getJSONObject(symbol).optString("sound", ""));
                                                }
                                            } catch (Exception e) {
                                            }
                                            stateList.put(symbol, state);
                                        } else {
                                            stateList.getJSONObject(symbol).put("active", item.getInt("state"));
                                        }
                                        if (!indiList.has(symbol)) {
                                            JSONObject group = new JSONObject();
                                            group.put("" + id, alarm);
                                            indiList.put(symbol, group);
                                        } else {
                                            indiList.getJSONObject(symbol).put("" + id, alarm);
                                        }
                                    }
                                    // The whole lists are replaced, so symbols absent from the
                                    // reply disappear locally.
                                    Setting.indiAlarmList = indiList;
                                    Setting.indiAlarmState = stateList;
                                    // The "count" and "reg" objects of
                                    // MainActivity.buildRegistry's result become the cached count
                                    // and registry lists.
                                    JSONObject stats = MainActivity.buildRegistry(Setting.indiAlarmList);
                                    Setting.indiAlarmCount = stats.getJSONObject("count");
                                    Setting.indiRegList = stats.getJSONObject("reg");
                                    // commit writes synchronously, so the four lists,
                                    // syncIndiAlert and the new deadline are on disk before the
                                    // callback returns.
                                    SharedPreferences.Editor editor = context.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                                    editor.putString("indi_alarm_state", Setting.indiAlarmState.toString());
                                    editor.putString("indi_alarm_list", Setting.indiAlarmList.toString());
                                    editor.putString("indi_count_list", Setting.indiAlarmCount.toString());
                                    editor.putString("indi_reg_list", Setting.indiRegList.toString());
                                    Setting.syncIndiAlert = 2;
                                    editor.putInt("syncIndiAlert", 2);
                                    // Moves the next deactivation check 172800000 ms (48 h) past
                                    // the time computed before the request, in memory and on disk.
                                    editor.putLong("timeToDeacticeUser", Setting.timeToDeacticeUser = now + 172800000L);
                                    editor.commit();
                                } catch (Exception e) {
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                                // A failed request is only logged. The deadline was already moved
                                // one minute ahead, so the next call after that minute tries
                                // again.
                                Log.d("camap", "err");
                            }
                        }) {
                            @Override
                            public final Map<String, String> getHeaders() {
                                // Asks for gzip only when Setting.useZip is set; otherwise no
                                // extra headers are sent.
                                if (Setting.useZip) {
                                    Map<String, String> headers = new HashMap<>();
                                    headers.put("Accept-Encoding", "gzip");
                                    return headers;
                                }
                                return Collections.emptyMap();
                            }
                        };
                        // Caching is off so every call reaches the server. The retry policy allows
                        // a 15000 ms timeout and no retries; the 2.0 backoff multiplier has no
                        // effect without retries.
                        request.setShouldCache(false);
                        RequestQueue queue = requestQueue;
                        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 2.0F));
                        queue.add(request);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests the user's record from apiBase + "get_u" and refreshes tag, reward and subscription
     * expiry, isPaid and lastSku, in memory and in preferences. It needs the same id, first-launch
     * and secret-key preconditions as syncIndicatorData, and it returns before any reply arrives.
     */
    public static void fetchUserInfo(final Context context) {
        try {
            if (Setting.newUserId > 0 && Setting.firstLaunch > 0L && Setting.secretKey.length() > 10) {
                AppState.init(context);
                if (serverUrl.length() > 10) {
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(context);
                    }
                    // Body: u is the user id, t is 0 and k is apiKey.
                    JSONObject postParams = new JSONObject();
                    try {
                        postParams.put("u", Setting.newUserId);
                        postParams.put("t", 0);
                        postParams.put("k", apiKey);
                    } catch (Exception e) {
                    }
                    Request<JSONObject> request = new JsonObjectRequest(1, apiBase + "get_u", postParams, new Response.Listener<JSONObject>() {
                        @Override
                        public final void onResponse(JSONObject response) {
                            int soundMode = IndiAlertDetailFragment.evalMode;
                            // Replies with a status other than 1 change nothing.
                            if (response.optInt("s", 0) == 1) {
                                try {
                                    Setting.tag = response.optString("tag");
                                    // Only the first user in "u" is read. When "u" is absent, the
                                    // null array throws inside this try, so the values stay as
                                    // they were but are still saved below.
                                    JSONArray users = response.optJSONArray("u");
                                    if (users.length() > 0) {
                                        JSONObject user = users.getJSONObject(0);
                                        Setting.fullReward = user.optLong("fullReward", 0L);
                                        // A missing "expire" becomes 1, a time long past, so it
                                        // counts as expired in the isPaid test.
                                        Setting.subExpTime = user.optLong("expire", 1L);
                                        Setting.lastSku = user.optString("lastSku", "none");
                                    }
                                } catch (Exception e) {
                                }
                                SharedPreferences sharedPref = context.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                sharedPref.edit();
                                long now = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(context));
                                // Paid when the full reward ends in the future, or the
                                // subscription expired less than 86400000 ms (24 h) ago. Example:
                                // expiry 10 h ago gives paid; 30 h ago gives unpaid unless
                                // fullReward is still ahead.
                                Setting.isPaid = Setting.fullReward > now || Setting.subExpTime + 86400000L > now;
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putLong("fullReward", Setting.fullReward);
                                editor.putLong("subExpTime", Setting.subExpTime);
                                editor.putString("tag", Setting.tag);
                                editor.putString("lastSku", Setting.lastSku);
                                editor.putBoolean("isPaid", Setting.isPaid);
                                // Unpaid users get lastSku reset to "none", which later makes
                                // showAlert's quota lookups fall back to zero limits.
                                if (!Setting.isPaid) {
                                    Setting.lastSku = "none";
                                    editor.putString("lastSku", "none");
                                    // The expiry warning appears at most once per 14400000 ms (4
                                    // h), measured against lastShowIndiWarning.
                                    if (!Setting.isPaid && now - Setting.lastShowIndiWarning > 14400000L) {
                                        FcmService.showNotification(context, "Warning!", "Your trial or subscription expired.All your alert maybe deactivate");
                                        editor.putLong("lastShowIndiWarning", Setting.lastShowIndiWarning = System.currentTimeMillis());
                                    }
                                }
                                // Preferences are committed before Setting.savePrivateData runs.
                                editor.commit();
                                Setting.savePrivateData(context);
                                String tag = Setting.tag;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                        }
                    }) {
                        @Override
                        public final Map<String, String> getHeaders() {
                            // Same gzip-header rule as in syncIndicatorData.
                            if (Setting.useZip) {
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Accept-Encoding", "gzip");
                                return headers;
                            }
                            return Collections.emptyMap();
                        }
                    };
                    // No caching, 15000 ms timeout, no retries.
                    request.setShouldCache(false);
                    RequestQueue queue = requestQueue;
                    request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 2.0F));
                    queue.add(request);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The hour is (ts + 7 h) / 1 h mod 24, the GMT+7 hour of ts; example: ts at 22:00 UTC gives
     * hour 5. The weekday comes from ts in GMT+7. Sunday is closed, Monday opens at
     * startTime, and Saturday is open only before startTime.
     */
    public static boolean isMarketOpenAt(long ts) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        c.setTimeInMillis(ts);
        // GMT+7 has no daylight shift, so the arithmetic hour below matches this calendar's
        // HOUR_OF_DAY for the same instant.
        int d = c.get(Calendar.DAY_OF_WEEK);
        long adjusted = ts + 25200000L;
        if (Calendar.SUNDAY == d) return false;
        if (Calendar.MONDAY == d && adjusted / 3600000L % 24L < Setting.startTime) return false;
        return Calendar.SATURDAY != d || adjusted / 3600000L % 24L < Setting.startTime;
    }

    public static boolean isMarketOpenNow() {
        // 1 and 2 force the market state, any other value means it is computed from the clock
        if (marketStateOverride == 1) return true;
        if (marketStateOverride == 2) return false;
        // Applies the same rule as isMarketOpenAt to the current time. Example with startTime 5:
        // Monday 04:30 GMT+7 is closed, Monday 05:00 is open, Saturday 04:59 is open, Saturday
        // 05:00 is closed, and all of Sunday is closed.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        int d = c.get(Calendar.DAY_OF_WEEK);
        int h = c.get(Calendar.HOUR_OF_DAY);
        if (Calendar.SUNDAY == d) return false;
        if (Calendar.MONDAY == d && h < Setting.startTime) return false;
        return Calendar.SATURDAY != d || h < Setting.startTime;
    }

    /**
     * Builds the symbol lists for the next request and returns 0 to request prices, 1 when only
     * unsupported symbols missing from DEFAULT_SYMBOL_LIST need prices, or 2 when nothing needs a
     * request. A non-zero limit, used while the market is closed, skips symbols that already have
     * a rate unless they are Binance, crypto or m 9. Exceptions leave the lists partly built.
     */
    public final int evaluateAlertState(int limit) {
        // The four lists are reset on every call, so they describe only this evaluation.
        activeSymbols = "";
        allSymbols = "";
        activePairs = "";
        hasUnknownSymbol = false;
        int decision = 2;
        try {
            // A fixdelayF other than 1000, or server 2, forces a full fetch at once. The lists
            // then stay empty.
            if (Setting.fixdelayF != 1000L || Setting.server == 2) {
                decision = 0;
            } else {
                // Free users are limited to the first freeLimitAlarm pairs. Example:
                // freeLimitAlarm 3 with 5 pairs gives n = 3; paid users use all 5.
                int n = Setting.isPaid ? alarmList.length() : (alarmList.length() > (int) Setting.freeLimitAlarm ? (int) Setting.freeLimitAlarm : alarmList.length());
                // When the free limit gives 0 and the count from MainActivity.countCryptoPrefix is
                // within freeCrypto, n becomes the smaller of the list length and freeCrypto.
                // Example: 4 pairs with freeCrypto 2 gives n = 2.
                if (n == 0 && Setting.freeCrypto > 0L && MainActivity.countCryptoPrefix(alarmList) <= Setting.freeCrypto) n = alarmList.length() <= (int) Setting.freeCrypto ? alarmList.length() : (int) Setting.freeCrypto;
                for (int i = 0; i < n; i++) {
                    try {
                        JSONArray pair = alarmList.getJSONArray(i);
                        // A pair is skipped when both its first and second alarm are inactive.
                        if (!pair.getJSONObject(0).optBoolean("active") && !pair.getJSONObject(1).optBoolean("active")) {
                            continue;
                        }
                        String pairname = pair.getJSONObject(0).optString("name", "NONE");
                        // A category containing "Binance" selects binanceRates; every other
                        // category uses spotRates.
                        boolean isBin = pair.getJSONObject(0).optString("cate", "").indexOf("Binance") >= 0;
                        // A symbol without a rate entry is skipped before it enters allSymbols, so
                        // it is never requested.
                        if ((isBin ? binanceRates : spotRates).isNull(pairname)) continue;
                        boolean isSupport = Setting.unSupportList.indexOf(pairname) < 0;
                        allSymbols += pairname + ",";
                        JSONObject rateEntry = (isBin ? binanceRates : spotRates).getJSONObject(pairname);
                        // While the market is closed (limit 1), spot symbols that already hold a
                        // non-zero rate are skipped unless they are crypto or have m equal to 9.
                        if (limit != 0 && !isBin && !rateEntry.optString("cate").equals("Cryptocurrencies") && rateEntry.optInt("m", -1) != 9 && rateEntry.optDouble("rate", 0.0) != 0.0) {
                            continue;
                        }
                        // A pushed price counts only in rate-update mode 1 and with fcm set, which
                        // applyScheduledRates does for queued prices.
                        if (rateEntry.optDouble("rate", 0.0) > 0.0 && Setting.rateUpdMode == 1L && rateEntry.optBoolean("fcm", false)) {
                            // A fresh price pushed by FCM does not need to be requested again
                            if (Math.abs(rateEntry.optLong("lt", 0L) - System.currentTimeMillis()) <= 30000L || rateEntry.optLong("lt", 0L) - System.currentTimeMillis() > 0L) {
                                // Marking up lets notifyTriggeredAlarms list the symbol in the
                                // summary without a new request. The symbol goes only into
                                // activePairs, not activeSymbols.
                                rateEntry.put("up", true);
                                activePairs += pairname + ",";
                                continue;
                            }
                        }
                        // While a broadcast happened within the last 30 s (lastBroadcastTime is
                        // non-zero), symbols on Setting.breakList are left out of every list.
                        // notifyTriggeredAlarms clears lastBroadcastTime 30 s after the broadcast.
                        if (SchedulingService.lastBroadcastTime > 0L && Setting.breakList.indexOf(pairname) >= 0) {
                            continue;
                        }
                        // Supported symbols are requested through both lists; an unsupported one
                        // only raises hasUnknownSymbol.
                        if (isSupport) {
                            activeSymbols += pairname + ",";
                            activePairs += pairname + ",";
                        } else {
                            hasUnknownSymbol = true;
                        }
                        // Any counted symbol that is supported, or unsupported but found in
                        // DEFAULT_SYMBOL_LIST, forces 0. Unsupported symbols absent from that list
                        // give 1 unless 0 is already set. Example: one unsupported symbol not in
                        // the list gives 1; adding a supported symbol gives 0.
                        if (!isSupport && DEFAULT_SYMBOL_LIST.indexOf(pairname) < 0) {
                            if (decision != 0) {
                                decision = 1;
                            }
                        } else {
                            decision = 0;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        // When lastPushTime is more than 30 s old, prices are always requested, whatever the loop
        // found.
        return System.currentTimeMillis() - Setting.lastPushTime > 30000L ? 0 : decision;
    }

    /**
     * Fallback price source: downloads rows with an id "s", close price "cl" and time "d" from
     * defaultUrl and writes accepted prices into spotRates. Binance entries are never touched
     * here. Success, parse failure and network failure all end in notifyTriggeredAlarms.
     */
    public final void fetchServerRates() {
        Request jsArrayRequest = new GzipStringRequest(defaultUrl,
                new Response.Listener<String>() {
                    @Override
                    public final void onResponse(String responseText) {
                        try {
                            JSONArray response = new JSONArray(responseText);
                            // The id maps are rebuilt when they are empty or when
                            // MainActivity.isSoundEnabled is set; that flag is cleared here so the
                            // rebuild happens once per request.
                            if (idToSymbol == null || idToSymbol.length() == 0 || MainActivity.isSoundEnabled) {
                                if (MainActivity.isSoundEnabled) {
                                    MainActivity.isSoundEnabled = false;
                                }
                                String symbolListJson = DEFAULT_SYMBOL_LIST;
                                try {
                                    // A symbol_list stored in the tracking preferences replaces
                                    // DEFAULT_SYMBOL_LIST; text that fails to parse falls back to
                                    // the default below.
                                    symbolListJson = context.getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE).getString("symbol_list", DEFAULT_SYMBOL_LIST);
                                } catch (Exception e) {
                                }
                                symbolToId = new JSONObject();
                                idToSymbol = new JSONObject();
                                try {
                                    JSONArray symbolList;
                                    try {
                                        symbolList = new JSONArray(symbolListJson);
                                    } catch (Exception ex) {
                                        symbolList = new JSONArray(DEFAULT_SYMBOL_LIST);
                                    }
                                    // Each object adds one entry to each map. Example:
                                    // {"o":1,"s":"EURUSD"} gives idToSymbol "1" to "EURUSD" and
                                    // symbolToId "EURUSD" to "1".
                                    for (int i = 0; i < symbolList.length(); i++) {
                                        idToSymbol.put("" + symbolList.getJSONObject(i).getInt("o"), symbolList.getJSONObject(i).getString("s"));
                                        symbolToId.put(symbolList.getJSONObject(i).getString("s"), "" + symbolList.getJSONObject(i).getInt("o"));
                                    }
                                } catch (JSONException ex) {
                                }
                            }
                            int n = response.length();
                            for (int i = 0; i < n; i++) {
                                try {
                                    JSONObject curRates = response.getJSONObject(i);
                                    // Rows whose id has no symbol, or whose symbol has no spot
                                    // entry, are skipped without error.
                                    if (!idToSymbol.isNull("" + curRates.getInt("s")) && !spotRates.isNull(idToSymbol.optString("" + curRates.getInt("s")))) {
                                        JSONObject rateEntry = spotRates.getJSONObject(idToSymbol.optString("" + curRates.getInt("s")));
                                        long ti = curRates.getLong("d");
                                        // Times below the threshold are taken as seconds and
                                        // scaled to milliseconds. Example: 1700000000 becomes
                                        // 1700000000000, while a value already in milliseconds
                                        // passes unchanged.
                                        ti = ti * (ti < 158791313000L ? 1000 : 1);
                                        // ti2 adds the offset fxOffSetTime, plus fixdelay when
                                        // fixdelayF is above 5.
                                        long ti2 = Setting.fxOffSetTime + ti + (Setting.fixdelayF <= 5L ? 0L : Setting.fixdelay);
                                        // Accepted when ti2 is not older than the entry's lt and
                                        // at most fixdelay ahead of now, or always when fixdelay
                                        // is 0 or less. Example: offset 0, fixdelayF 1000,
                                        // fixdelay 2000 give ti2 = ti + 2000, so the row passes
                                        // when ti2 is at least lt and ti is not after now.
                                        if (ti2 >= rateEntry.optLong("lt", 0L) && ti2 - System.currentTimeMillis() <= Setting.fixdelay || Setting.fixdelay <= 0L) {
                                            rateEntry.put("rate", curRates.getDouble("cl"));
                                            // Only rate and time change here; lt keeps the value
                                            // the primary server last set.
                                            rateEntry.put("time", ti + Setting.fxOffSetTime);
                                        }
                                        // up is set even when the price was rejected, so the
                                        // symbol still counts as updated in the summary.
                                        rateEntry.put("up", true);
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            notifyTriggeredAlarms();
                        } catch (Exception e) {
                            notifyTriggeredAlarms();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        notifyTriggeredAlarms();
                    }
                });
        jsArrayRequest.setShouldCache(false);
        RequestQueue queue = requestQueue;
        // 5000 ms timeout and no retries, so a slow backup server ends quickly in the error
        // listener, which still runs the alarm check.
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 2.0F));
        queue.add(jsArrayRequest);
    }

    /**
     * Posts a request with pair "binance" to serverUrl and hands the reply to
     * SymbolListResponseListener, which receives force. Errors go to IgnoreErrorListener.
     * onReceive calls it with the pendingSync flag.
     */
    public final void syncBinanceSymbols(boolean force) {
        JSONObject postParams = new JSONObject();
        try {
            // Same identity fields as fetchPrices (k, tr, exp, u, d, tag) without ver.
            postParams.put("k", apiKey);
            postParams.put("tr", Setting.fullReward);
            postParams.put("exp", Setting.subExpTime);
            postParams.put("u", Setting.newUserId);
            postParams.put("d", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            postParams.put("pair", "binance");
            postParams.put("tag", Setting.tag);
        } catch (Exception e) {
        }
        Request jsArrayRequest = new JsonPostRequest(serverUrl, postParams, new SymbolListResponseListener(force), new IgnoreErrorListener());
        jsArrayRequest.setShouldCache(false);
        RequestQueue queue = requestQueue;
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 2.0F));
        queue.add(jsArrayRequest);
    }

    /**
     * Either resets or rebuilds the rate maps. When both maps hold entries and
     * MainActivity.isPriceDataUpdated is false, it clears "up" on every spot entry so each cycle
     * starts unmarked. Otherwise it rebuilds both maps from the stored symbol list, discarding all
     * cached rates. rangeMap is parsed only while it is empty.
     */
    public final void loadSymbolLists() {
        // Default name-to-code map, replaced below by the stored spec_oo when one exists.
        String cs = "{\"AUS200\":\"^AXJO\",\"HK50\":\"^HSI\",\"IT40\":\"FTSEMIB.MI\",\"JPN225\":\"NKD=F\",\"NAS100\":\"NQ=F\",\"US2000\":\"RTY=F\",\"F40\":\"^FCHI\",\"DE30\":\"^GDAXI\",\"ES35\":\"^IBEX\",\"STOXX50\":\"^STOXX50E\",\"UK100\":\"^FTSE\",\"US30\":\"YM=F\",\"US500\":\"ES=F\",\"CHINA50\":\"XIN9.FGI\",\"WTI\":\"CL=F\",\"BRENT\":\"BZ=F\",\"GOLD\":\"GC=F\",\"SILVER\":\"SI=F\",\"XPTUSD\":\"PL=F\",\"XPDUSD\":\"PA=F\",\"OJ\":\"OJ=F\",\"SOYB\":\"S=F\",\"COCOA\":\"CC=F\",\"COFFEE\":\"KC=F\",\"COTTON\":\"CT=F\",\"CORN\":\"C=F\",\"SUGAR\":\"SB=F\",\"COPPER\":\"HG=F\"}";
        if (spotRates != null && binanceRates != null && spotRates.length() != 0 && binanceRates.length() != 0 && !MainActivity.isPriceDataUpdated) {
            try {
                JSONArray keyList = spotRates.names();
                for (int i = 0; i < keyList.length(); ++i) {
                    // Only spot entries are reset; Binance entries keep their "up" flag from
                    // earlier cycles.
                    spotRates.getJSONObject(keyList.getString(i)).put("up", false);
                }
            } catch (Exception e) {
                Log.v("camap", "getlist update list error");
            }
        } else {
            if (MainActivity.isPriceDataUpdated) {
                // Consuming the flag here means a single rebuild per request from MainActivity.
                MainActivity.isPriceDataUpdated = false;
            }
            String strOldList = Setting.priceSymbols;
            JSONArray addedAlarms = AddAlarmActivity.alarmList;
            try {
                SharedPreferences sharedPref = context.getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE);
                // all_symbol_list is an object mapping each category to an array of symbol names.
                // Example: {"Forex":["EURUSD","GBPUSD"]} gives two spot entries with cate "Forex".
                // Setting.priceSymbols is the fallback.
                strOldList = sharedPref.getString("all_symbol_list", Setting.priceSymbols);
                cs = sharedPref.getString("spec_oo", cs);
            } catch (Exception e) {
                Log.v("camap", "getlist get list string error");
            }
            // Fresh maps start every rate at 0, so notifyTriggeredAlarms skips all symbols until a
            // fetch fills them.
            spotRates = new JSONObject();
            binanceRates = new JSONObject();
            try {
                JSONObject mainObject = new JSONObject(strOldList);
                JSONArray keyList = mainObject.names();
                for (int i = 0; i < keyList.length(); ++i) {
                    JSONArray tempArray = mainObject.getJSONArray(keyList.getString(i));
                    for (int j = 0; j < tempArray.length(); j++) {
                        // Every field read later gets a default, so the opt* lookups elsewhere
                        // never see a missing key for a new entry.
                        JSONObject newObj = new JSONObject();
                        newObj.put("name", tempArray.getString(j));
                        newObj.put("rate", 0);
                        newObj.put("time", 0);
                        newObj.put("info", "");
                        newObj.put("decs", "");
                        newObj.put("up", false);
                        newObj.put("cate", keyList.getString(i));
                        newObj.put("lt", 0);
                        newObj.put("tg", 0);
                        newObj.put("lnoti", 0);
                        newObj.put("fcm", false);
                        if (keyList.getString(i).indexOf("Binance") >= 0) {
                            binanceRates.put(tempArray.getString(j), newObj);
                        } else {
                            // A symbol listed under two categories keeps the entry from the last
                            // category read.
                            spotRates.put(tempArray.getString(j), newObj);
                        }
                    }
                    // An empty Binance category marks the list as incomplete, and onReceive then
                    // calls syncBinanceSymbols.
                    if (keyList.getString(i).indexOf("Binance") >= 0 && tempArray.length() == 0) {
                        pendingSync = true;
                    }
                }
                // specReverseMap swaps keys and values. Example: "AUS200" to "^AXJO" gives "^AXJO"
                // to "AUS200". When two names share a code, the later name wins.
                specMap = new JSONObject(cs);
                specReverseMap = new JSONObject();
                JSONArray specKeys = specMap.names();
                for (int i = 0; i < specKeys.length(); i++) {
                    specReverseMap.put(specMap.getString(specKeys.optString(i)), specKeys.optString(i));
                }
            } catch (JSONException t) {
                // A parse error stops the rebuild part-way, leaving only the entries built so far.
                Log.v("camap", "getlist create list error");
            }
        }
        try {
            if (rangeMap == null || rangeMap.length() == 0) {
                // Parsed only when rangeMap is missing or empty; a parse error leaves it
                // unchanged.
                rangeMap = new JSONObject(Setting.offSymbol);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads alarmList from preferences when it is empty and reports whether any alarm is active.
     * Parse and scan errors also return true, with syncError set. As a side effect it sets
     * syncError for crypto, Binance or m 9 alarms and fills missing categories from spotRates.
     */
    public final boolean loadAlarms() {
        String str = null;
        if (alarmList == null || alarmList.length() == 0) {
            // A stored value of null leaves an empty list.
            SharedPreferences sharedPref = context.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
            alarmList = new JSONArray();
            try {
                str = sharedPref.getString("list_alarm", null);
                if (str != null) {
                    alarmList = new JSONArray(str);
                }
            } catch (Exception e) {
                syncError = true;
                return true;
            }
        }
        if (alarmList != null && alarmList.length() != 0) {
            try {
                // The scan reads spotRates, which a new process has not built yet.
                if (spotRates == null) loadSymbolLists();
                // MainActivity's format upgrade, Setting.upgradeAlarmStruct, replaces the list
                // before the scan, so the scan and the save below use the upgraded form.
                alarmList = Setting.upgradeAlarmStruct(alarmList, context);
                // Reset before the scan, so only alarms active now can set syncError again.
                syncError = false;
                boolean isChanged = false;
                boolean ret = false;
                for (int i = 0; i < alarmList.length(); i++) {
                    JSONArray pair = alarmList.getJSONArray(i);
                    for (int j = 0; j < pair.length(); j++) {
                        JSONObject alarm = pair.getJSONObject(j);
                        if (alarm.optBoolean("active")) {
                            // A missing category is copied from the symbol's rate entry and marks
                            // the list for saving.
                            if (alarm.optString("cate", "").length() == 0 && !spotRates.isNull(alarm.optString("name"))) {
                                alarm.put("cate", spotRates.getJSONObject(alarm.optString("name")).optString("cate"));
                                isChanged = true;
                            }
                            if (alarm.optString("cate").equals("Cryptocurrencies") || alarm.optString("cate").indexOf("Binance") >= 0) {
                                syncError = true;
                            }
                            if (!syncError && !spotRates.isNull(alarm.optString("name")) && spotRates.getJSONObject(alarm.optString("name")).optInt("m", -1) == 9) {
                                syncError = true;
                            }
                            // true as soon as any alarm in any pair is active.
                            ret = true;
                        }
                    }
                }
                // The list is written back only when a category was filled in.
                if (isChanged) {
                    SharedPreferences.Editor mEditor = context.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                    mEditor.putString("list_alarm", alarmList.toString());
                    mEditor.commit();
                }
                return ret;
            } catch (Exception e) {
                syncError = true;
                return true;
            }
        }
        // Reached only with an empty list. A stored string longer than 10 characters is then
        // cleared, and a summary notification asks the user to reopen the app.
        if (str != null && str.length() > 10) {
            try {
                List<String> messList = new ArrayList<String>();
                SharedPreferences.Editor mEditor = context.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                mEditor.putString("list_alarm", null);
                mEditor.commit();
                messList = new ArrayList<String>();
                messList.add("Maybe this app get error while sync data with server.Please reopen app and add again,if this message still appear then try to clear app data.");
                showSummaryNotification(messList);
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Posts the symbol list to serverUrl and writes fresh prices into spotRates or binanceRates. A
     * status above 100 shows a throttled permission toast and may refresh user info. Otherwise
     * each row is accepted or rejected by its time. Reply or network errors fall back to
     * fetchServerRates. allowRetry is tradingOpen at the call sites and allows that fallback when
     * every price is stale.
     */
    public final void fetchPrices(String symbols, final boolean allowRetry) {
        // An empty list means all pairs, and requestPairs is kept in step so the leftover test
        // later sees "&pair=all".
        if (symbols.equals("&pair=")) {
            symbols = "&pair=all";
            requestPairs = "&pair=all";
        }
        // Example: "&pair=EURUSD,GBPUSD" becomes "EURUSD,GBPUSD" in the "pair" field.
        String urlCopy = symbols.replace("&pair=", "");
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("k", apiKey);
            postParams.put("tr", Setting.fullReward);
            postParams.put("exp", Setting.subExpTime);
            postParams.put("u", Setting.newUserId);
            postParams.put("d", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            postParams.put("pair", urlCopy);
            postParams.put("tag", Setting.tag);
            // The same number is compared with Setting.lockVersion in showAlert and onReceive.
            postParams.put("ver", 2261);
        } catch (Exception e) {
        }
        Request jsArrayRequest = new JsonPostRequest(serverUrl, postParams, new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {
                try {
                    // Status values above 100 are treated as refused access; no prices are read
                    // and the alarm check is not run in this case.
                    if (response.optInt("s") > 100) {
                        if (System.currentTimeMillis() - lastToastTime > 120000L) {
                            lastToastTime = System.currentTimeMillis();
                            Toast.makeText(context, "You do not have permissions to access the server (" + response.optInt("s") + "), please reopen the app or wait a moment if you have just purchased.", Toast.LENGTH_LONG).show();
                        }
                        long now = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(context));
                        // The account refresh runs at most once per 780000 ms (13 min), using the
                        // later of the clock and the backup server time.
                        if (now - lastRefreshTime > 780000L) {
                            lastRefreshTime = now;
                            fetchUserInfo(context);
                        }
                    } else {
                        JSONArray array = response.getJSONArray("d");
                        int n = array.length();
                        boolean isFxbFound = false;
                        int errorCount = 0;
                        boolean isSuccess = true;
                        // Each row carries s (symbol), e (source, "bin" for Binance), p (price), t
                        // (time), r, m, g, d and y. A row that throws only marks the reply
                        // unsuccessful.
                        for (int i = 0; i < n; i++) {
                            try {
                                JSONObject curRates = array.getJSONObject(i);
                                String symbol = curRates.optString("s", "");
                                boolean isBin = curRates.optString("e", "").equals("bin");
                                boolean isMissing = (isBin ? binanceRates : spotRates).isNull(symbol);
                                // Rows with no positive price, or with a symbol that has no entry,
                                // are ignored, though the fxb check below still sees them.
                                if (curRates.optDouble("p", 0.0) > 0.0 && !isMissing) {
                                    long ti = curRates.optLong("t", 0L);
                                    // Same seconds-to-milliseconds rule as fetchServerRates.
                                    ti = (ti < 158791313000L ? 1000 : 1) * ti;
                                    JSONObject rateEntry = isBin ? binanceRates.getJSONObject(symbol) : spotRates.getJSONObject(symbol);
                                    // Rejected when the time is not newer than lt, r is not 1, and
                                    // either the time is older than lt or more than 30 s from now.
                                    // Example: lt 10 s ago and a row with that same time is
                                    // accepted again; the same case 40 s ago is rejected. r equal
                                    // to 1 always accepts.
                                    if (ti <= rateEntry.optLong("lt", 0L) && curRates.optInt("r", 0) != 1 && (ti != rateEntry.optLong("lt", 0L) || Math.abs(ti - System.currentTimeMillis()) > 30000L)) {
                                        rateEntry.put("m", curRates.optInt("m", -1));
                                        rateEntry.put("g", curRates.optLong("g", 0L));
                                        // Only rejected prices older than 60000 ms count toward
                                        // the all-stale test, and only when a fallback is allowed.
                                        if (allowRetry && System.currentTimeMillis() - ti > 60000L) {
                                            errorCount++;
                                        }
                                        isSuccess = false;
                                    } else {
                                        rateEntry.put("rate", curRates.optDouble("p", 0.0));
                                        // lt records the newest accepted server time; "time" only
                                        // moves forward.
                                        rateEntry.put("lt", ti);
                                        if (ti > rateEntry.optLong("time", 0L)) {
                                            rateEntry.put("time", ti);
                                        }
                                        rateEntry.put("up", true);
                                        rateEntry.put("decs", curRates.optString("d", ""));
                                        rateEntry.put("m", curRates.optInt("m", -1));
                                        rateEntry.put("g", curRates.optLong("g", 0L));
                                        rateEntry.put("y", curRates.optInt("y", -1));
                                        // Removing the answered symbol from requestPairs leaves
                                        // only the symbols that got no usable price.
                                        requestPairs = requestPairs.replace(curRates.optString("s", ""), "");
                                    }
                                }
                                if (!isFxbFound && curRates.optString("e", "").equals("fxb")) {
                                    isFxbFound = true;
                                }
                            } catch (JSONException e) {
                                isSuccess = false;
                            }
                        }
                        // Every fxb price is stale: ask the backup server instead
                        if (Math.max(Setting.minBGInterval, Setting.interval) >= 10000L && allowRetry && Setting.doubleFxb == 1L && n > 0 && isFxbFound && errorCount == n && System.currentTimeMillis() - Setting.lastPushTime > 60000L) {
                            // errorCount equals n only when every row in the reply, fxb or not,
                            // was a rejected price older than 60 s. The test also needs polling at
                            // 10 s or slower, doubleFxb 1 and no push within 60 s.
                            fetchServerRates();
                        } else {
                            // Commas are stripped so the length test counts only unanswered symbol
                            // characters.
                            requestPairs = requestPairs.replace(",", "");
                            if ((!requestPairs.equals("&pair=all") && requestPairs.length() > 1 || hasUnknownSymbol ? false : isSuccess) && !AppState.isForeground) {
                                notifyTriggeredAlarms();
                            } else {
                                notifyTriggeredAlarms();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply falls back to the backup server,
                    // which then runs the alarm check.
                    fetchServerRates();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                fetchServerRates();
            }
        });
        jsArrayRequest.setShouldCache(false);
        RequestQueue queue = requestQueue;
        // 5000 ms timeout and no retries, so a slow reply moves to fetchServerRates after about 5
        // s.
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 2.0F));
        queue.add(jsArrayRequest);
    }

    /**
     * Applies the prices SchedulingService queued in symbolUpList and clears the queue. Returns
     * true when the queue held entries, and then calls loadSymbolLists first so the maps exist
     * before writing. Rows have s, e ("bin" for Binance), p and t.
     */
    public final boolean applyScheduledRates() {
        boolean isChanged = false;
        int n;
        try {
            if (SchedulingService.symbolUpList == null) {
                // No queue means no change, and onReceive then calls loadSymbolLists itself.
                return false;
            }
            n = SchedulingService.symbolUpList.length();
            if (n > 0) {
                loadSymbolLists();
                isChanged = true;
            }
        } catch (Exception e) {
            // A failure while reading the queue size returns false and leaves the queue in place.
            return false;
        }
        try {
            for (int i = 0; i < n; i++) {
                try {
                    JSONObject ord = SchedulingService.symbolUpList.getJSONObject(i);
                    String symbol = ord.optString("s", "");
                    boolean isBin = ord.optString("e", "").equals("bin");
                    // Rows for unknown symbols or without a positive price are skipped.
                    if ((!isBin && spotRates.isNull(symbol) || (isBin && binanceRates.isNull(symbol))) || ord.optDouble("p", 0) <= 0) {
                        continue;
                    }
                    JSONObject rateEntry = isBin ? binanceRates.getJSONObject(symbol) : spotRates.getJSONObject(symbol);
                    long ti = ord.optLong("t", 0L);
                    ti = ti * (ti < 158791313000L ? 1000 : 1);
                    // Accepted when fixdelayF is positive, the time is more than fixdelayF past
                    // the entry's time and newer than lt, or always when
                    // SchedulingService.forceRefresh is set. Example: fixdelayF 1000 with time and
                    // lt both at T needs a row time above T + 1000.
                    if (Setting.fixdelayF > 0L && ti - Setting.fixdelayF > rateEntry.optLong("time", 0L) && ti > rateEntry.optLong("lt", 0L) || SchedulingService.forceRefresh) {
                        rateEntry.put("rate", ord.optDouble("p", 0.0));
                        rateEntry.put("lt", ti);
                        // fcm marks the rate as pushed, so evaluateAlertState can skip requesting
                        // it again within 30 s.
                        rateEntry.put("fcm", true);
                        rateEntry.put("up", true);
                    }
                } catch (JSONException e) {
                }
            }
            // Cleared so the same queue is not applied twice.
            SchedulingService.symbolUpList = null;
            return isChanged;
        } catch (Exception e) {
        }
        return isChanged;
    }

    /**
     * Compares every counted alarm with its cached rate and posts a notification for each hit,
     * limited per alarm by alert_mode. Along the way it collects "SYMBOL: rate" lines for the
     * summary notification, shown when Setting.watchList is set. It loads alarmList from
     * preferences when empty, using the same pair limit as evaluateAlertState. At the end it
     * clears SchedulingService.lastBroadcastTime once 30 s have passed.
     */
    public final void notifyTriggeredAlarms() {
        try {
            boolean isNotification = false, speechStopped = false;
            List<String> messList = new ArrayList<String>();
            String str = null;
            if (alarmList == null || alarmList.length() == 0) {
                SharedPreferences sharedPref = context.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                alarmList = new JSONArray();
                try {
                    str = sharedPref.getString("list_alarm", null);
                } catch (Exception e) {
                    str = null;
                }
                if (str != null) {
                    try {
                        alarmList = new JSONArray(str);
                    } catch (Exception e) {
                    }
                }
            }
            // With still no alarms, a stored string longer than 10 characters is cleared and a
            // recovery message is shown; shorter or absent strings return quietly.
            if (alarmList == null || alarmList.length() == 0) {
                if (str == null || str.length() <= 10) {
                    return;
                }
                try {
                    SharedPreferences.Editor mEditor = context.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                    mEditor.putString("list_alarm", null);
                    mEditor.commit();
                    messList = new ArrayList<String>();
                    messList.add("Maybe this app get error while sync data with server.Please reopen app and add alarm again,if this message still appear then try to clear app data.");
                    showSummaryNotification(messList);
                    String tag = Setting.tag;
                } catch (Exception e) {
                }
                return;
            }
            // Same free-user limit as evaluateAlertState, so both consider the same first pairs.
            int n = Setting.isPaid ? alarmList.length() : (alarmList.length() > (int) Setting.freeLimitAlarm ? (int) Setting.freeLimitAlarm : alarmList.length());
            if (n == 0 && Setting.freeCrypto > 0L && MainActivity.countCryptoPrefix(alarmList) <= Setting.freeCrypto) n = alarmList.length() <= (int) Setting.freeCrypto ? alarmList.length() : (int) Setting.freeCrypto;
            long now = System.currentTimeMillis();
            for (int i = 0; i < n; i++) {
                try {
                    JSONArray pair = alarmList.getJSONArray(i);
                    if (!pair.getJSONObject(0).optBoolean("active") && !pair.getJSONObject(1).optBoolean("active"))
                        continue;
                    String pairname = pair.getJSONObject(0).optString("name", "NONE");
                    boolean isBin = pair.getJSONObject(0).optString("cate", "").indexOf("Binance") >= 0;
                    if ((isBin ? binanceRates : spotRates).isNull(pairname))
                        continue;
                    JSONObject rateEntry = isBin ? binanceRates.getJSONObject(pairname) : spotRates.getJSONObject(pairname);
                    // A zero rate means no price has arrived yet, so the pair is neither listed
                    // nor checked.
                    if (!(rateEntry.optDouble("rate", 0.0) > 0.0)) continue;
                    // Free users get no line and no notification for symbols on
                    // Setting.lockSymbol.
                    if (!Setting.isPaid && Setting.lockSymbol.indexOf(pairname) >= 0) continue;
                    if (rateEntry.optBoolean("up") || Math.abs(rateEntry.optLong("lt", 0L) - Setting.getLatestServerTime()) < 45000L || Math.abs(rateEntry.optLong("time", 0L) - Setting.getLatestServerTime()) < 45000L) {
                        // A symbol is listed when marked up or when lt or time is within 45000 ms
                        // of the latest server time. It needs the market open with m not 0 (or g
                        // over 30 s old), or the app in the foreground, a Binance or crypto
                        // symbol, or m equal to 9. The "NAME:" search keeps one line per symbol
                        // when several pairs share it.
                        boolean alreadyListed = false;
                        for (int pairIndex = 0; pairIndex < messList.size(); pairIndex++) {
                            if (messList.get(pairIndex).indexOf(pairname + ":") >= 0) {
                                alreadyListed = true;
                                break;
                            }
                        }
                        // Line shown in the summary notification
                        if (!alreadyListed && (tradingOpen && (rateEntry.optInt("m", -1) != 0 || Math.abs(System.currentTimeMillis() - rateEntry.optLong("g", 0L)) > 30000L) || AppState.isForeground || isBin || rateEntry.optString("cate").equals("Cryptocurrencies") || rateEntry.optInt("m", -1) == 9)) {
                            messList.add(pairname + ": " + BigDecimal.valueOf(rateEntry.optDouble("rate")).toPlainString());
                        }
                    }
                    // Within uiNotifyInterval of the last foreground notification, a foreground
                    // run skips the checks for this pair, and a background run skips only within
                    // 8500 ms. Example: interval 20000 and 10 s elapsed gives skip in the
                    // foreground, check in the background.
                    if (now - lastNotifyTime < Setting.uiNotifyInterval) {
                        if (AppState.isForeground) continue;
                        if (now - lastNotifyTime < 8500L) continue;
                    }
                    boolean isTriggered = false;
                    // Each active alarm in the pair is tested. cond 1 fires when the rate is at or
                    // below the target (type 0, down); cond 2 fires at or above it (type 1, up).
                    // Example: cond 2, target 1.1000, rate 1.1005 gives type 1.
                    for (int idx = 0; idx < pair.length(); idx++) {
                        JSONObject child = pair.getJSONObject(idx);
                        if (!child.optBoolean("active")) continue;
                        int type;
                        if (child.optInt("cond") == 1 && rateEntry.optDouble("rate") <= child.optDouble("rate")) {
                            type = 0;
                        } else if (child.optInt("cond") == 2 && rateEntry.optDouble("rate") >= child.optDouble("rate")) {
                            type = 1;
                        } else {
                            continue;
                        }
                        boolean shouldNotify = false;
                        try {
                            // Repeat throttle per alarm. alertModeSeconds maps alert_mode (default
                            // 1) to seconds, 30 when absent. Example: a mode mapped to 60 notifies
                            // at most once a minute while the price stays past the target.
                            if (System.currentTimeMillis() - child.optLong("lnoti", 0L) >= Setting.alertModeSeconds.optInt("" + child.optInt("alert_mode", 1), 30) * 1000) {
                                // lnoti changes only in memory here; nothing in this method saves
                                // alarmList.
                                child.put("lnoti", System.currentTimeMillis());
                                shouldNotify = true;
                            }
                        } catch (Exception e) {
                            // If the throttle lookup fails, the alarm notifies anyway and its
                            // lnoti is reset.
                            isNotification = true;
                            shouldNotify = true;
                            child.put("lnoti", System.currentTimeMillis());
                        }
                        if (shouldNotify) {
                            isNotification = true;
                            // Running speech is stopped once per run, before the first new alert,
                            // so it does not keep talking over new alerts.
                            if (!speechStopped) {
                                try {
                                    if (Setting.curVoiceMode > 0) {
                                        TextToSpeech tts = MySpeakService.tts;
                                        if (tts != null && tts.isSpeaking()) {
                                            MySpeakService.tts.stop();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                speechStopped = true;
                            }
                            // idx is the pair's 1-based position, so each pair owns one
                            // notification slot and a later hit replaces the earlier one.
                            postAlarmNotification(child.optString("name"), rateEntry.optDouble("rate"), child.optDouble("rate"), i + 1, type, child.optString("note"), child.optString("sound", ""), child.optLong("id", 0L));
                        }
                        // Marked triggered even when throttled, so "tg" is only reset for pairs
                        // whose condition no longer holds.
                        isTriggered = true;
                    }
                    if (!isTriggered) {
                        try {
                            rateEntry.put("tg", 0);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            }
            // lastNotifyTime moves only when the foreground run actually notified and the interval
            // had passed, which starts the next foreground throttle window.
            if (now - lastNotifyTime >= Setting.uiNotifyInterval && isNotification && AppState.isForeground) {
                lastNotifyTime = now;
            }
            // The summary is refreshed on every run while watchList is on; an empty line list
            // shows nothing.
            if (Setting.watchList) {
                showSummaryNotification(messList);
            }
        } catch (Exception r) {
            r.printStackTrace();
        }
        // Clearing it after 30 s lets evaluateAlertState request breakList symbols again.
        if (System.currentTimeMillis() - SchedulingService.lastBroadcastTime > 30000L)
            SchedulingService.lastBroadcastTime = 0L;
    }

    /**
     * Shows one pushed alert from the JSON in data: an indicator alert when isIndicator is set,
     * otherwise a cloud price alert. Each branch checks the lock, account and quota state, finds
     * the alert's stored parameters, drops duplicates, and prepends the event to the stored
     * history. It then posts a notification, falling back to simpler sounds and channels on
     * failure, and queues speech for a note. allowAbort makes an event not newer than the newest
     * stored history entry show nothing.
     */
    public final void showAlert(Context context, JSONObject data, boolean isIndicator, boolean allowAbort) {
        if (isIndicator) {
            JSONObject cIndParams = null;
            try {
                SharedPreferences sharedPref = context.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                try {
                    // Settings are reloaded because this path can run right after a push, before
                    // any regular cycle.
                    Setting.loadPreferences(context, false);
                    if (2261 <= Setting.lockVersion || Setting.cheatLockStatus >= 200L) {
                        return;
                    }
                    long testtime = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(context));
                    // A paid flag without a SKU turns false once the full reward has ended, and
                    // that is saved.
                    if (Setting.isPaid && Setting.lastSku.equals("none") && testtime > Setting.fullReward) {
                        Setting.isPaid = false;
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("isPaid", Setting.isPaid);
                        editor.commit();
                    }
                    // The account refresh needs the reward ended, the subscription expired over
                    // 7200000 ms (2 h) ago, and no refresh in the last 13 min.
                    if (testtime > Setting.fullReward && testtime - Setting.subExpTime > 7200000L && testtime - lastRefreshTime > 780000L) {
                        lastRefreshTime = testtime;
                        fetchUserInfo(context);
                    }
                    // After 10800000 ms (3 h) past expiry, at most every 4 h, it also runs
                    // syncIndicatorData and shows a warning. A zero deactivation time is set to 48
                    // h from now.
                    if (testtime > Setting.fullReward && testtime - Setting.subExpTime > 10800000L && System.currentTimeMillis() - Setting.lastShowIndiWarning > 14400000L) {
                        syncIndicatorData(context);
                        FcmService.showNotification(context, "Warning!", "Your trial or subscription expired\n.All your alert maybe deactivate");
                        Setting.lastShowIndiWarning = System.currentTimeMillis();
                        SharedPreferences.Editor mEditor = sharedPref.edit();
                        mEditor.putLong("lastShowIndiWarning", Setting.lastShowIndiWarning);
                        if (Setting.timeToDeacticeUser == 0L) {
                            mEditor.putLong("timeToDeacticeUser", Setting.timeToDeacticeUser = 172800000L + testtime);
                        }
                        mEditor.commit();
                    }
                    int maxIndiGroup, maxIndi;
                    // Limits come only for SKUs listed in Setting.useQuota; any other SKU gets 0,
                    // so any existing group or symbol exceeds them.
                    if (Setting.useQuota.has(Setting.lastSku)) {
                        maxIndiGroup = MainActivity.getDailyLimit(1);
                        maxIndi = MainActivity.getDailyLimit(2);
                    } else {
                        maxIndiGroup = 0;
                        maxIndi = 0;
                    }
                    // Over the limit, the alert is dropped every time; the warning and sync happen
                    // at most once per 7200000 ms (2 h).
                    if (MainActivity.countAlarmGroups() > maxIndiGroup || MainActivity.countSymbols() > maxIndi) {
                        if (System.currentTimeMillis() - Setting.lastShowIndiLimit > 7200000L) {
                            syncIndicatorData(context);
                            FcmService.showNotification(context, "Warning!", "You have exceeded the allowed number of indicators. Please open the app to delete exceeded indicators or subscribe to the appropriate package to continue receive alerts.");
                            Setting.lastShowIndiLimit = System.currentTimeMillis();
                            SharedPreferences.Editor mEditor = sharedPref.edit();
                            mEditor.putLong("lastShowIndiLimit", Setting.lastShowIndiLimit);
                            if (Setting.timeToDeacticeUser == 0L) {
                                mEditor.putLong("timeToDeacticeUser", Setting.timeToDeacticeUser = testtime + 172800000L);
                            }
                            mEditor.commit();
                        }
                        return;
                    }
                } catch (Exception e) {
                }
                long alertId = data.optLong("id", 0L);
                try {
                    // Setting.indiAlarmList holds indicator alarms grouped by symbol, as written by
                    // syncIndicatorData. If several groups hold the id, the last one found wins.
                    for (Iterator<String> iter = Setting.indiAlarmList.keys(); iter.hasNext(); ) {
                        String key1 = iter.next();
                        if (Setting.indiAlarmList.getJSONObject(key1).has("" + alertId)) {
                            cIndParams = Setting.indiAlarmList.getJSONObject(key1).getJSONObject("" + alertId);
                        }
                    }
                } catch (Exception e) {
                }
                // Ids not found in any group show nothing.
                if (cIndParams == null) return;
                try {
                    long lastTime = data.optLong("bar", 0L);
                    double lastRate = data.optDouble("p", 0.0);
                    JSONArray dataArray = data.getJSONArray("k");
                    // Duplicate key: the id, the price, then the bar time.
                    // Example: id 12, p 1.5 and bar 1700000000000 give "12-1.5-1700000000000".
                    String alertKey = alertId + "-" + lastRate;
                    if (sentAlertKeys.has(alertKey + "-" + lastTime)) return;
                    sentAlertKeys.put(alertKey + "-" + lastTime, 1);
                    JSONArray hisIndi = cIndParams.optJSONArray("his");
                    if (hisIndi != null && hisIndi.length() > 0) {
                        // History is newest first, each entry [bar, price, k]. Only a bar newer
                        // than the first stored entry is prepended and saved; an equal or older
                        // bar returns when allowAbort is set, otherwise it still notifies without
                        // saving.
                        if (lastTime > hisIndi.getJSONArray(0).optLong(0, 0L)) {
                            JSONArray newArray = new JSONArray();
                            newArray.put(lastTime);
                            newArray.put(lastRate);
                            newArray.put(dataArray);
                            JSONArray newHistory = new JSONArray();
                            newHistory.put(newArray);
                            for (int i = 0; i < hisIndi.length(); i++) {
                                newHistory.put(hisIndi.getJSONArray(i));
                            }
                            cIndParams.put("his", newHistory);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("indi_alarm_list", Setting.indiAlarmList.toString());
                            editor.commit();
                        } else if (allowAbort) {
                            return;
                        }
                    } else {
                        // With no history yet, the event becomes the only entry.
                        JSONArray newArray = new JSONArray();
                        newArray.put(lastTime);
                        newArray.put(lastRate);
                        newArray.put(dataArray);
                        JSONArray newHistory = new JSONArray();
                        newHistory.put(newArray);
                        cIndParams.put("his", newHistory);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("indi_alarm_list", Setting.indiAlarmList.toString());
                        editor.commit();
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                cIndParams = null;
            }
            try {
                String alertTag = data.optString("tag");
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // When more than maxNotiDraw notifications are active, they are sorted
                        // with PostTimeComparator3 and every entry from index maxNotiDraw on is
                        // cancelled.
                        StatusBarNotification[] statusBarNotifications = nm.getActiveNotifications();
                        if (statusBarNotifications.length > Setting.maxNotiDraw) {
                            Arrays.sort(statusBarNotifications, new PostTimeComparator3());
                            for (int i = statusBarNotifications.length - 1; i >= Setting.maxNotiDraw; --i) {
                                try {
                                    nm.cancel(statusBarNotifications[i].getTag(), statusBarNotifications[i].getId());
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                String title = data.optString("title") + "";
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("name", "indicator");
                intent.putExtra("symbol", cIndParams.getString("symbol"));
                intent.putExtra("id", data.optLong("id", 0L));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request code adds the id to the current milliseconds mod 100000, so most
                // alerts get separate pending intents. Example: id 12 at a time ending in 34567
                // gives 34579.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) data.optLong("id", 0L) + (int) (System.currentTimeMillis() % 100000L), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // Base channel id, with "lp" appended in alarm mode (alarmCn 1).
                String channelID = "com.tornenor.forexalarm_indi" + (Setting.alarmCn == 1 ? "lp" : "");
                String mySound = cIndParams.has("sound") ? cIndParams.optString("sound") : "";
                Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                // A sound shorter than 2 characters uses the bundled defaultnoti sound. A custom
                // URI gets its own channel id that embeds the URI, unless the data names a channel
                // in "cn", because a channel's sound cannot change once it is created.
                if (mySound.length() < 2) {
                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.defaultnoti);
                } else {
                    soundUri = Uri.parse(mySound);
                    channelID = data.has("cn") ? data.optString("cn") : "com.tornenor.forexalarm_indi" + mySound + (Setting.alarmCn == 1 ? "lp" : "");
                    if (context.checkCallingOrSelfUriPermission(soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_DENIED) {
                        try {
                            if (Build.VERSION.SDK_INT <= Setting.useStrictFor) {
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                builder.detectFileUriExposure();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                NotificationCompat.Builder nb;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A channel is created only when absent; an existing one keeps its original
                    // sound, importance and vibration.
                    if (nm.getNotificationChannel(channelID) == null) {
                        NotificationChannel notificationChannel = new NotificationChannel(channelID, "Indicator Notification", NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
                        notificationChannel.setSound(soundUri, new AudioAttributes.Builder().setUsage(Setting.alarmCn == 1 ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                        notificationChannel.setGroup("group_indi");
                        nm.createNotificationChannel(notificationChannel);
                    }
                    nb = new NotificationCompat.Builder(context, channelID);
                    nb.setSmallIcon(R.mipmap.ic_launcher);
                    nb.setContentTitle(HtmlUtil.fromHtml("<font color=\"-688361\">" + title + "</font>"));
                    nb.setSound(soundUri);
                    nb.setAutoCancel(true);
                    nb.setContentIntent(pendingIntent);
                    try {
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(data.optString("body", ""));
                        nb.setStyle(style);
                        nb.setColor(-688361);
                    } catch (Exception e) {
                    }
                } else {
                    // Before Android O there are no channels, so priority, vibration, lights and
                    // the alarm stream are set on the builder.
                    nb = new NotificationCompat.Builder(context, channelID);
                    nb.setSmallIcon(R.mipmap.ic_launcher);
                    nb.setContentTitle(HtmlUtil.fromHtml("<font color=\"-688361\">" + title + "</font>"));
                    nb.setSound(soundUri);
                    nb.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                    nb.setAutoCancel(true);
                    nb.setPriority(NotificationCompat.PRIORITY_HIGH);
                    nb.setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
                    nb.setContentIntent(pendingIntent);
                    try {
                        if (Setting.alarmCn == 1) nb.setSound(soundUri, AudioManager.STREAM_ALARM);
                    } catch (Exception e) {
                    }
                    try {
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(data.optString("body", ""));
                        nb.setStyle(style);
                        nb.setColor(-688361);
                    } catch (Exception e) {
                    }
                }
                // This final color replaces the -688361 set above.
                nb.setColor(context.getResources().getColor(R.color.colorIndicatorAlert));
                try {
                    // Uses the same id formula as the pending intent and the push's tag. If
                    // posting fails, it retries on the bundled-sound channel, then on the plain
                    // default channel.
                    nm.notify(alertTag, (int) data.optLong("id", 0L) + (int) (System.currentTimeMillis() % 100000L), nb.build());
                } catch (Exception e) {
                    // The custom sound could not be used: retry with the bundled sound
                    Uri soundUriEx = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.defaultnoti);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelID2 = "com.tornenor.forexalarm_indi" + (Setting.alarmCn == 1 ? "lp" : "");
                        if (nm.getNotificationChannel(channelID2) == null) {
                            NotificationChannel notificationChannel = new NotificationChannel(channelID2, "Indicator Notification", NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                            notificationChannel.enableVibration(true);
                            notificationChannel.setVibrationPattern(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
                            notificationChannel.setSound(soundUriEx, new AudioAttributes.Builder().setUsage(Setting.alarmCn == 1 ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                            notificationChannel.setGroup("group_indi");
                            nm.createNotificationChannel(notificationChannel);
                        }
                        nb = new NotificationCompat.Builder(context, channelID2);
                        nb.setSmallIcon(R.mipmap.ic_launcher);
                        nb.setContentTitle(HtmlUtil.fromHtml("<font color=\"-688361\">" + title + "</font>"));
                        nb.setSound(soundUriEx);
                        nb.setAutoCancel(true);
                        nb.setContentIntent(pendingIntent);
                        nb.setColor(-688361);
                        try {
                            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                            style.bigText(data.optString("body", ""));
                            nb.setStyle(style);
                            nb.setColor(-688361);
                        } catch (Exception e3) {
                        }
                    } else {
                        nb.setSound(soundUriEx);
                        try {
                            if (Setting.alarmCn == 1) nb.setSound(soundUriEx, AudioManager.STREAM_ALARM);
                        } catch (Exception e3) {
                        }
                    }
                    try {
                        nm.notify(alertTag, (int) data.optLong("id", 0L) + (int) (System.currentTimeMillis() % 100000L), nb.build());
                        // The toast about a non-ringtone sound appears only when the bundled-sound
                        // retry succeeded and defaultSound is off.
                        if (!Setting.defaultSound) {
                            try {
                                Toast.makeText(context, "Your custom sound not a System Ringtone!", Toast.LENGTH_LONG).show();
                            } catch (Exception e3) {
                            }
                        }
                    } catch (Exception e1) {
                        // Last fallback uses the system default sound. Its notify is not guarded
                        // here, so a failure ends in the outer catch.
                        Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String channelID3 = "com.tornenor.forexalarm" + (Setting.alarmCn == 1 ? "lp" : "");
                            if (nm.getNotificationChannel(channelID3) == null) {
                                NotificationChannel notificationChannel = new NotificationChannel(channelID3, "Alarm Default", NotificationManager.IMPORTANCE_HIGH);
                                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                                notificationChannel.enableVibration(true);
                                notificationChannel.setVibrationPattern(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
                                notificationChannel.setSound(defaultUri, new AudioAttributes.Builder().setUsage(Setting.alarmCn == 1 ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                                notificationChannel.setGroup("group_indi");
                                nm.createNotificationChannel(notificationChannel);
                            }
                            nb = new NotificationCompat.Builder(context, channelID3);
                            nb.setSmallIcon(R.mipmap.ic_launcher);
                            nb.setContentTitle(HtmlUtil.fromHtml("<font color=\"-688361\">" + title + "</font>"));
                            nb.setSound(defaultUri);
                            nb.setAutoCancel(true);
                            nb.setContentIntent(pendingIntent);
                            nb.setColor(-688361);
                            try {
                                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                                style.bigText(data.optString("body", ""));
                                nb.setStyle(style);
                                nb.setColor(-688361);
                            } catch (Exception e3) {
                            }
                        } else {
                            nb.setSound(defaultUri);
                            try {
                                if (Setting.alarmCn == 1) nb.setSound(defaultUri, AudioManager.STREAM_ALARM);
                            } catch (Exception e3) {
                            }
                        }
                        nm.notify(alertTag, (int) data.optLong("id", 0L) + (int) (System.currentTimeMillis() % 100000L), nb.build());
                    }
                }
            } catch (Exception e) {
            }
            try {
                // Speech is queued only in voice mode and only for a non-empty note.
                if (Setting.curVoiceMode > 0 && data.optString("note", "").length() > 0) {
                    Intent serviceIntent = new Intent();
                    serviceIntent.putExtra("MESSAGE", data.optString("note", ""));
                    MySpeakService.enqueueSpeech(context, serviceIntent);
                }
            } catch (Exception e) {
            }
            return;
        }
        JSONObject cIndParams = null;
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
            try {
                Setting.loadPreferences(context, false);
                String tag = Setting.tag;
                if (2261 <= Setting.lockVersion || Setting.cheatLockStatus >= 200L) {
                    return;
                }
                long testtime = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(context));
                if (Setting.isPaid && Setting.lastSku.equals("none") && testtime > Setting.fullReward) {
                    Setting.isPaid = false;
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("isPaid", Setting.isPaid);
                    editor.commit();
                }
                if (testtime > Setting.fullReward && testtime - Setting.subExpTime > 7200000L && testtime - lastRefreshTime > 780000L) {
                    lastRefreshTime = testtime;
                    fetchUserInfo(context);
                }
                if (testtime > Setting.fullReward && testtime - Setting.subExpTime > 10800000L && System.currentTimeMillis() - Setting.lastShowIndiWarning > 14400000L) {
                    FcmService.showNotification(context, "Warning!", "Your trial or subscription expired\n.All your alert maybe deactivate");
                    Setting.lastShowIndiWarning = System.currentTimeMillis();
                    SharedPreferences.Editor mEditor = sharedPref.edit();
                    mEditor.putLong("lastShowIndiWarning", Setting.lastShowIndiWarning);
                    mEditor.commit();
                }
                // The cloud price limit comes from getDailyLimit(4). An unknown SKU allows 0.
                int maxPriceAlert = Setting.useQuota.has(Setting.lastSku) ? MainActivity.getDailyLimit(4) : 0;
                if (MainActivity.countActiveAlarms2() > maxPriceAlert) {
                    if (System.currentTimeMillis() - Setting.lastShowPriceLimit > 7200000L) {
                        syncIndicatorData(context);
                        FcmService.showNotification(context, "Warning!", "You have exceeded the allowed number of Cloud Price Alert. Please open the app to delete exceeded Alert or subscribe to the appropriate package to continue receive alerts.");
                        Setting.lastShowPriceLimit = System.currentTimeMillis();
                        SharedPreferences.Editor mEditor = sharedPref.edit();
                        mEditor.putLong("lastShowPriceLimit", Setting.lastShowPriceLimit);
                        mEditor.commit();
                    }
                    return;
                }
            } catch (Exception e) {
            }
            long alertId = data.optLong("id", 0L);
            try {
                // Setting.subInfo maps each alert id, as a string, to its stored parameters.
                cIndParams = Setting.subInfo.getJSONObject("" + alertId);
            } catch (Exception r) {
            }
            if (cIndParams == null) return;
            try {
                // Duplicate check by tag. Tags of 2 characters or fewer are never treated as
                // repeats but are still recorded.
                if (data.optString("tag").length() > 2 && sentAlertKeys.has(data.optString("tag"))) return;
                sentAlertKeys.put(data.optString("tag"), 1);
                JSONArray hisIndi = cIndParams.optJSONArray("his");
                if (hisIndi != null && hisIndi.length() > 0) {
                    // data's "his" is one entry whose first value is its time. A newer time is
                    // prepended and the whole subInfo is saved as price_alert.
                    if (data.getJSONArray("his").optLong(0, 0L) > hisIndi.getJSONArray(0).optLong(0, 0L)) {
                        JSONArray newHistory = new JSONArray();
                        newHistory.put(data.getJSONArray("his"));
                        for (int i = 0; i < cIndParams.getJSONArray("his").length(); i++) {
                            newHistory.put(cIndParams.getJSONArray("his").getJSONArray(i));
                        }
                        cIndParams.put("his", newHistory);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("price_alert", Setting.subInfo.toString());
                        editor.commit();
                    } else if (allowAbort) {
                        return;
                    }
                } else {
                    JSONArray newHistory = new JSONArray();
                    newHistory.put(data.getJSONArray("his"));
                    cIndParams.put("his", newHistory);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("price_alert", Setting.subInfo.toString());
                    editor.commit();
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            cIndParams = null;
        }
        try {
            String alertTag = data.optString("tag");
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    StatusBarNotification[] statusBarNotifications = nm.getActiveNotifications();
                    if (statusBarNotifications.length > Setting.maxNotiDraw) {
                        Arrays.sort(statusBarNotifications, new PostTimeComparator3());
                        for (int i = statusBarNotifications.length - 1; i >= Setting.maxNotiDraw; --i) {
                            try {
                                nm.cancel(statusBarNotifications[i].getTag(), statusBarNotifications[i].getId());
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // his[2] equal to 1 marks an upward alert: blue 0xFF007BFF and sound_up. Anything else
            // is downward: red 0xFFDB1818 and sound_down.
            boolean isLong = data.getJSONArray("his").optInt(2, 0) == 1;
            int alertColor = isLong ? 0xFF007BFF : 0xFFDB1818;
            String title = "" + data.optString("title");
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("name", "cloud_price");
            intent.putExtra("symbol", cIndParams.getString("symbol"));
            intent.putExtra("id", data.optLong("id", 0L));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) data.optLong("id", 0L) + (int) (System.currentTimeMillis() % 100000L), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            String mySound = cIndParams.optString(isLong ? "sound_up" : "sound_down", "");
            Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            String channelID;
            if (mySound.length() < 2) {
                // Without a custom sound, the bundled up or down sound is used on the same priceup
                // or pricedown channels that postAlarmNotification uses.
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + (isLong ? R.raw.soundup : R.raw.sounddown));
                String baseID = isLong ? "com.tornenor.forexalarm_priceup" : "com.tornenor.forexalarm_pricedown";
                channelID = baseID + (Setting.alarmCn == 1 ? "lp" : "");
            } else {
                soundUri = Uri.parse(mySound);
                if (data.has("cn")) {
                    channelID = data.optString("cn");
                } else {
                    channelID = "com.tornenor.forexalarm_price" + mySound + (Setting.alarmCn == 1 ? "lp" : "");
                }
                if (context.checkCallingOrSelfUriPermission(soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_DENIED) {
                    try {
                        if (Build.VERSION.SDK_INT <= Setting.useStrictFor) {
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            builder.detectFileUriExposure();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            NotificationCompat.Builder nb;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (nm.getNotificationChannel(channelID) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(channelID, "Price Notification", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
                    notificationChannel.setSound(soundUri, new AudioAttributes.Builder().setUsage(Setting.alarmCn == 1 ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                    notificationChannel.setGroup("group_price");
                    nm.createNotificationChannel(notificationChannel);
                }
                nb = new NotificationCompat.Builder(context, channelID);
                nb.setSmallIcon(R.mipmap.ic_launcher);
                // The color is joined as a signed decimal. Example: 0xFF007BFF gives
                // color="-16745473" and 0xFFDB1818 gives "-2418664".
                nb.setContentTitle(HtmlUtil.fromHtml("<font color=\"" + alertColor + "\">" + title + "</font>"));
                nb.setSound(soundUri);
                nb.setAutoCancel(true);
                nb.setContentIntent(pendingIntent);
                try {
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(data.optString("body", ""));
                    nb.setStyle(style);
                    nb.setColor(alertColor);
                } catch (Exception e) {
                }
            } else {
                nb = new NotificationCompat.Builder(context, channelID);
                nb.setSmallIcon(R.mipmap.ic_launcher);
                nb.setContentTitle(HtmlUtil.fromHtml("<font color=\"" + alertColor + "\">" + title + "</font>"));
                nb.setSound(soundUri);
                nb.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                nb.setAutoCancel(true);
                nb.setPriority(NotificationCompat.PRIORITY_HIGH);
                nb.setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
                nb.setContentIntent(pendingIntent);
                try {
                    if (Setting.alarmCn == 1) nb.setSound(soundUri, AudioManager.STREAM_ALARM);
                } catch (Exception e) {
                }
                try {
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(data.optString("body", ""));
                    nb.setStyle(style);
                    nb.setColor(alertColor);
                } catch (Exception e) {
                }
            }
            nb.setColor(alertColor);
            try {
                // On failure it retries with the bundled direction sound, then with the
                // default-sound channel; the last notify is guarded only by the outer catch.
                nm.notify(alertTag, (int) data.optLong("id", 0L) + (int) (System.currentTimeMillis() % 100000L), nb.build());
            } catch (Exception e) {
                // The custom sound could not be used: retry with the bundled sound
                Uri soundUriEx = Uri.parse("android.resource://" + context.getPackageName() + "/" + (isLong ? R.raw.soundup : R.raw.sounddown));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String baseID = isLong ? "com.tornenor.forexalarm_priceup" : "com.tornenor.forexalarm_pricedown";
                    String channelID2 = baseID + (Setting.alarmCn == 1 ? "lp" : "");
                    if (nm.getNotificationChannel(channelID2) == null) {
                        NotificationChannel notificationChannel = new NotificationChannel(channelID2, "Price Notification", NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
                        notificationChannel.setSound(soundUriEx, new AudioAttributes.Builder().setUsage(Setting.alarmCn == 1 ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                        notificationChannel.setGroup("group_price");
                        nm.createNotificationChannel(notificationChannel);
                    }
                    nb = new NotificationCompat.Builder(context, channelID2);
                    nb.setSmallIcon(R.mipmap.ic_launcher);
                    nb.setContentTitle(HtmlUtil.fromHtml("<font color=\"" + alertColor + "\">" + title + "</font>"));
                    nb.setSound(soundUriEx);
                    nb.setAutoCancel(true);
                    nb.setContentIntent(pendingIntent);
                    nb.setColor(alertColor);
                    try {
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(data.optString("body", ""));
                        nb.setStyle(style);
                        nb.setColor(alertColor);
                    } catch (Exception e3) {
                    }
                } else {
                    nb.setSound(soundUriEx);
                    try {
                        if (Setting.alarmCn == 1) nb.setSound(soundUriEx, AudioManager.STREAM_ALARM);
                    } catch (Exception e3) {
                    }
                }
                try {
                    nm.notify(alertTag, (int) data.optLong("id", 0L) + (int) (System.currentTimeMillis() % 100000L), nb.build());
                    if (!Setting.defaultSound) {
                        try {
                            Toast.makeText(context, "Your custom sound not a System Ringtone!", Toast.LENGTH_LONG).show();
                        } catch (Exception e3) {
                        }
                    }
                } catch (Exception e1) {
                    Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        nb.setSound(defaultUri);
                        try {
                            if (Setting.alarmCn == 1) nb.setSound(defaultUri, AudioManager.STREAM_ALARM);
                        } catch (Exception e3) {
                        }
                    } else {
                        String channelID3 = "com.tornenor.forexalarm" + (Setting.alarmCn == 1 ? "lp" : "");
                        if (nm.getNotificationChannel(channelID3) == null) {
                            NotificationChannel notificationChannel = new NotificationChannel(channelID3, "Alarm Default", NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                            notificationChannel.enableVibration(true);
                            notificationChannel.setVibrationPattern(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
                            notificationChannel.setSound(defaultUri, new AudioAttributes.Builder().setUsage(Setting.alarmCn == 1 ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                            notificationChannel.setGroup("group_price");
                            nm.createNotificationChannel(notificationChannel);
                        }
                        nb = new NotificationCompat.Builder(context, channelID3);
                        nb.setSmallIcon(R.mipmap.ic_launcher);
                        nb.setContentTitle(HtmlUtil.fromHtml("<font color=\"" + alertColor + "\">" + title + "</font>"));
                        nb.setSound(defaultUri);
                        nb.setAutoCancel(true);
                        nb.setContentIntent(pendingIntent);
                        nb.setColor(alertColor);
                        try {
                            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                            style.bigText(data.optString("body", ""));
                            nb.setStyle(style);
                            nb.setColor(alertColor);
                        } catch (Exception e3) {
                        }
                    }
                    nm.notify(alertTag, (int) data.optLong("id", 0L) + (int) (System.currentTimeMillis() % 100000L), nb.build());
                }
            }
        } catch (Exception e) {
        }
        try {
            // Same voice rule as the indicator branch.
            if (Setting.curVoiceMode > 0 && data.optString("note", "").length() > 0) {
                Intent serviceIntent = new Intent();
                serviceIntent.putExtra("MESSAGE", data.optString("note", ""));
                MySpeakService.enqueueSpeech(context, serviceIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts one price-alarm notification for pair slot idx (1-based), replacing that slot's
     * earlier one. type 0 means price at or below target, 1 means at or above. Then it queues
     * speech when voice mode is on. Example title for type 1: "EURUSD: 1.1005\nAlarm >= 1.1".
     */
    public final void postAlarmNotification(String pairname, double nowRate, double targetRate, int idx, int type, String alarmNote, String sound, long localId) {
        String mySound = sound;
        try {
            String title = pairname + ": " + BigDecimal.valueOf(nowRate).toPlainString() + "\n" + (type == 0 ? "Alarm <= " : "Alarm >= ") + BigDecimal.valueOf(targetRate).toPlainString();
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("local_id", localId);
            intent.putExtra("name", pairname);
            // index is the pair's 0-based position in alarmList, passed so MainActivity and
            // StopAlarm can find it.
            int index = idx - 1;
            intent.putExtra("index", index);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code is the current milliseconds mod 100000, so two calls in different
            // milliseconds get separate pending intents.
            int pn = (int) (System.currentTimeMillis() % 100000L);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, pn, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
                    // Same trimming as elsewhere, but sorted with PostTimeComparator.
                    if (statusBarNotifications.length > Setting.maxNotiDraw) {
                        Arrays.sort(statusBarNotifications, new PostTimeComparator());
                        for (int i = statusBarNotifications.length - 1; i >= Setting.maxNotiDraw; --i) {
                            try {
                                notificationManager.cancel(statusBarNotifications[i].getTag(), statusBarNotifications[i].getId());
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            String channelID;
            String channelName;
            // Voice mode 1 plays a one-second silent sound on a voice-only channel, leaving the
            // spoken message as the alert.
            if (Setting.curVoiceMode == 1) {
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.silence_1sec);
                channelID = "com.tornenor.forexalarm_voice_only" + (Setting.alarmCn == 1 ? "lp" : "");
                channelName = "Voice Alarm";
            } else if (sound.length() == 0) {
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + (type == 0 ? R.raw.sounddown : R.raw.soundup));
                if (type == 0) {
                    channelID = "com.tornenor.forexalarm_pricedown" + (Setting.alarmCn == 1 ? "lp" : "");
                    channelName = "Alarm Down" + (Setting.alarmCn == 1 ? "(alarm)" : "");
                } else {
                    channelID = "com.tornenor.forexalarm_priceup" + (Setting.alarmCn == 1 ? "lp" : "");
                    channelName = "Alarm up" + (Setting.alarmCn == 1 ? "(alarm)" : "");
                }
            } else {
                if (sound.length() == 0) mySound = (type == 0 ? Setting.soundDownUri : Setting.soundUpUri);
                soundUri = Uri.parse(mySound);
                try {
                    Ringtone ringtone = RingtoneManager.getRingtone(context, soundUri);
                    // The channel is named after the ringtone title. If that fails, the last path
                    // segment of the URI is used; example: a URI ending in "/42" gives "42".
                    channelName = ringtone.getTitle(context) + (Setting.alarmCn == 1 ? "(alarm)" : "");
                } catch (Exception e) {
                    channelName = sound.split("/")[sound.split("/").length - 1] + (Setting.alarmCn == 1 ? "(alarm)" : "");
                }
                // Embedding the URI gives each custom sound its own channel, since a channel's
                // sound is fixed once created.
                channelID = "com.tornenor.forexalarm_price" + mySound + (Setting.alarmCn == 1 ? "lp" : "");
                if (context.checkCallingOrSelfUriPermission(soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_DENIED) {
                    try {
                        if (Build.VERSION.SDK_INT <= Setting.useStrictFor) {
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            builder.detectFileUriExposure();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            NotificationCompat.Builder nb;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Existing channels are reused as they are; changing channelName only affects
                // channels created later.
                if (notificationManager.getNotificationChannel(channelID) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
                    notificationChannel.setSound(soundUri, new AudioAttributes.Builder().setUsage(Setting.alarmCn == 1 ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                    notificationChannel.setGroup("group_price");
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                nb = new NotificationCompat.Builder(context, channelID);
                nb.setSmallIcon(R.mipmap.ic_launcher);
                nb.setContentTitle(title);
                nb.setSound(soundUri);
                nb.setAutoCancel(true);
                nb.setContentIntent(pendingIntent);
                nb.setGroup("com.tornenor.forexalarm_group_price_alert");
                try {
                    if (alarmNote.length() > 0) {
                        // A note becomes the content text, colored red for down or blue for up.
                        nb.setContentText(HtmlUtil.fromHtml((type == 0 ? "<font color='#DB1818'>" : "<font color='#007BFF'>") + alarmNote + "</font>"));
                        nb.setColor(type == 0 ? 0xFFDB1818 : 0xFF007BFF);
                    }
                } catch (Exception e) {
                }
            } else {
                nb = new NotificationCompat.Builder(context, channelID);
                nb.setSmallIcon(R.mipmap.ic_launcher);
                nb.setContentTitle(title);
                nb.setSound(soundUri);
                nb.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                nb.setAutoCancel(true);
                nb.setPriority(NotificationCompat.PRIORITY_MAX);
                nb.setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
                nb.setContentIntent(pendingIntent);
                try {
                    if (Setting.alarmCn == 1) nb.setSound(soundUri, AudioManager.STREAM_ALARM);
                } catch (Exception e) {
                }
                try {
                    if (alarmNote.length() > 0) {
                        nb.setContentText(HtmlUtil.fromHtml((type == 0 ? "<font color='#DB1818'>" : "<font color='#007BFF'>") + alarmNote + "</font>"));
                        nb.setColor(type == 0 ? 0xFFDB1818 : 0xFF007BFF);
                    }
                } catch (Exception e) {
                }
            }
            // Sets the direction color even when there is no note.
            nb.setColor(type == 0 ? 0xFFDB1818 : 0xFF007BFF);
            // The stop action is added for paid users when alertOption is 1, and for everyone
            // when it is above 1.
            if (Setting.alertOption == 1L && Setting.isPaid || Setting.alertOption > 1L) {
                // The Stop action broadcasts to StopAlarm with the alarm's identity. cond is type
                // + 1, mapping back to 1 (down) or 2 (up). The request code idx + 6789 is fixed
                // per pair slot, so FLAG_UPDATE_CURRENT refreshes that slot's extras.
                Intent stopAlarmIntent = new Intent(context, StopAlarm.class);
                stopAlarmIntent.putExtra("local_id", localId);
                stopAlarmIntent.putExtra("name", pairname);
                stopAlarmIntent.putExtra("index", index);
                stopAlarmIntent.putExtra("target", targetRate);
                stopAlarmIntent.putExtra("cond", type + 1);
                stopAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nb.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", PendingIntent.getBroadcast(context, idx + 6789, stopAlarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }
            try {
                // Removes the slot's earlier notification before posting the new one with the same
                // id.
                notificationManager.cancel(idx);
            } catch (Exception e) {
            }
            try {
                // On failure it retries with the bundled direction sound, then with the
                // default-sound channel; only the last attempt can escape to the outer catch.
                notificationManager.notify(idx, nb.build());
            } catch (Exception e) {
                // The custom sound could not be used: retry with the bundled sound
                Uri soundUriEx = Uri.parse("android.resource://" + context.getPackageName() + "/" + (type == 0 ? R.raw.sounddown : R.raw.soundup));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelID2;
                    String channelName2 = "Alarm up";
                    if (type == 0) {
                        channelID2 = "com.tornenor.forexalarm_pricedown" + (Setting.alarmCn == 1 ? "lp" : "");
                        channelName2 = "Alarm Down";
                    } else {
                        channelID2 = "com.tornenor.forexalarm_priceup" + (Setting.alarmCn == 1 ? "lp" : "");
                    }
                    if (notificationManager.getNotificationChannel(channelID2) == null) {
                        NotificationChannel notificationChannel = new NotificationChannel(channelID2, channelName2, NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
                        notificationChannel.setSound(soundUriEx, new AudioAttributes.Builder().setUsage(Setting.alarmCn == 1 ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                        notificationChannel.setGroup("group_price");
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    nb = new NotificationCompat.Builder(context, channelID2);
                    nb.setSmallIcon(R.mipmap.ic_launcher);
                    nb.setContentTitle(title);
                    nb.setSound(soundUriEx);
                    nb.setAutoCancel(true);
                    nb.setGroup("com.tornenor.forexalarm_group_price_alert");
                    nb.setContentIntent(pendingIntent);
                    nb.setColor(type == 0 ? 0xFFDB1818 : 0xFF007BFF);
                    try {
                        if (alarmNote.length() > 0) {
                            nb.setContentText(HtmlUtil.fromHtml((type == 0 ? "<font color='#DB1818'>" : "<font color='#007BFF'>") + alarmNote + "</font>"));
                            nb.setColor(type == 0 ? 0xFFDB1818 : 0xFF007BFF);
                        }
                    } catch (Exception ex2) {
                    }
                } else {
                    nb.setSound(soundUriEx);
                    try {
                        if (Setting.alarmCn == 1) nb.setSound(soundUriEx, AudioManager.STREAM_ALARM);
                    } catch (Exception ed) {
                    }
                }
                try {
                    notificationManager.notify(idx, nb.build());
                    if (!Setting.defaultSound) {
                        try {
                            // Shown only when the bundled-sound retry worked and defaultSound is
                            // off.
                            Toast.makeText(context, "Your custom sound not a System Ringtone!", Toast.LENGTH_LONG).show();
                        } catch (Exception e3) {
                        }
                    }
                } catch (Exception e1) {
                    Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelID3 = "com.tornenor.forexalarm" + (Setting.alarmCn == 1 ? "lp" : "");
                        if (notificationManager.getNotificationChannel(channelID3) == null) {
                            NotificationChannel notificationChannel = new NotificationChannel(channelID3, "Alarm Default", NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.enableVibration(true);
                            notificationChannel.setVibrationPattern(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
                            notificationChannel.setSound(defaultUri, new AudioAttributes.Builder().setUsage(Setting.alarmCn == 1 ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                        nb = new NotificationCompat.Builder(context, channelID3);
                        nb.setSmallIcon(R.mipmap.ic_launcher);
                        nb.setContentTitle(title);
                        nb.setSound(defaultUri);
                        nb.setAutoCancel(true);
                        nb.setGroup("com.tornenor.forexalarm_group_price_alert");
                        nb.setContentIntent(pendingIntent);
                        nb.setColor(type == 0 ? 0xFFDB1818 : 0xFF007BFF);
                        try {
                            if (alarmNote.length() > 0) {
                                nb.setContentText(HtmlUtil.fromHtml((type == 0 ? "<font color='#DB1818'>" : "<font color='#007BFF'>") + alarmNote + "</font>"));
                                nb.setColor(type == 0 ? 0xFFDB1818 : 0xFF007BFF);
                            }
                        } catch (Exception ex3) {
                        }
                    } else {
                        nb.setSound(defaultUri);
                        try {
                            if (Setting.alarmCn == 1) nb.setSound(defaultUri, AudioManager.STREAM_ALARM);
                        } catch (Exception ed) {
                        }
                    }
                    notificationManager.notify(idx, nb.build());
                }
            }
        } catch (Exception e) {
        }
        try {
            if (Setting.curVoiceMode > 0) {
                Intent serviceIntent = new Intent();
                // Speaks the note, or else "SYMBOL rate". Example: "EURUSD 1.1005".
                serviceIntent.putExtra("MESSAGE", alarmNote.length() == 0 ? pairname + " " + BigDecimal.valueOf(nowRate).toPlainString() : alarmNote);
                MySpeakService.enqueueSpeech(context, serviceIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows or replaces the ongoing summary notification (id 0) listing messList, one line per
     * entry. The title states the background update interval. An empty list returns without
     * touching the existing notification.
     */
    public final void showSummaryNotification(List<String> messList) {
        if (messList.size() == 0) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int pn = (int) (System.currentTimeMillis() % 100000L);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, pn, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
                if (statusBarNotifications.length > Setting.maxNotiDraw) {
                    // Same trimming as elsewhere, sorted with PostTimeComparator2.
                    Arrays.sort(statusBarNotifications, new PostTimeComparator2());
                    for (int i = statusBarNotifications.length - 1; i >= Setting.maxNotiDraw; --i) {
                        try {
                            notificationManager.cancel(statusBarNotifications[i].getTag(), statusBarNotifications[i].getId());
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.defaultnoti);
        long interval = Setting.interval;
        String sum = "";
        String messTitle;
        // The unit follows the interval, and every "%" in the string resource is replaced.
        // Example: 30000 gives seconds with 30, 300000 gives minutes with 5, 7200000 gives hours
        // with 2.
        if (interval < 60000L) {
            messTitle = context.getString(R.string.bgUpdateSec).replace("%", "" + Setting.interval / 1000L);
        } else if (interval < 3600000L) {
            messTitle = context.getString(R.string.bgUpdateMin).replace("%", "" + Setting.interval / 60000L);
        } else {
            messTitle = context.getString(R.string.bgUpdateHrs).replace("%", "" + Setting.interval / 3600000L);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            try {
                // notiPriority is used directly as the channel importance.
                importance = (int) Setting.notiPriority;
            } catch (Exception ri) {
            }
            // The channel id ends in the priority, for example "com.tornenor.forexalarm_main2"
            // for notiPriority 2.
            if (notificationManager.getNotificationChannel("com.tornenor.forexalarm_main" + importance) == null) {
                // The channel importance cannot be changed, so older main channels are replaced
                try {
                    // Every channel whose id contains the main prefix is deleted, whatever
                    // priority it ended with.
                    for (NotificationChannel noti : notificationManager.getNotificationChannels()) {
                        if (noti.getId().indexOf("com.tornenor.forexalarm_main") >= 0) {
                            notificationManager.deleteNotificationChannel(noti.getId());
                        }
                    }
                } catch (Exception e) {
                }
                NotificationChannel notificationChannel = new NotificationChannel("com.tornenor.forexalarm_main" + importance, "Update rate", importance);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_UNKNOWN).setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).build());
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.tornenor.forexalarm_main" + importance);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle(messTitle);
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setGroup("com.tornenor.forexalarm_group_price_alert");
            notificationBuilder.setContentIntent(pendingIntent);
            summaryBuilder = notificationBuilder;
        } else {
            // Pre-O builders ignore the channel id; priority, sound and lights come from the
            // builder.
            NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "com.tornenor.forexalarm_main");
            nb.setSmallIcon(R.mipmap.ic_launcher);
            nb.setContentTitle(messTitle);
            nb.setSound(soundUri);
            nb.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            nb.setAutoCancel(false);
            nb.setPriority(NotificationCompat.PRIORITY_MAX);
            nb.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            nb.setOngoing(true);
            nb.setContentIntent(pendingIntent);
            summaryBuilder = nb;
        }
        // The collapsed view shows the first line and the expanded big text shows all of them.
        summaryBuilder.setContentText(messList.get(0));
        summaryBuilder.setColor(0xFF00FF00);
        for (int pairIndex = 0; pairIndex < messList.size(); pairIndex++) {
            sum = sum + messList.get(pairIndex) + "\n";
        }
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(sum);
        summaryBuilder.setStyle(style);
        Notification notification = summaryBuilder.build();
        // FLAG_NO_CLEAR, together with ongoing, keeps the summary from being cleared by the user.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Fixed id 0, so each call replaces the summary; postAlarmNotification uses ids from 1
        // upward.
        notificationManager.notify(0, notification);
    }

    /**
     * Entry point for every broadcast. Alert intents (indimess or pricemess) go to showAlert and
     * return. Other intents run one price cycle: housekeeping, loading alarms, lock and timing
     * gates, optional delay tracking, choosing a server, then requesting prices or checking cached
     * ones, and finally an optional Binance symbol sync. Most steps swallow their own exceptions
     * so later steps still run.
     */
    @Override
    public final void onReceive(Context cont, Intent intent) {
        boolean needLock;
        boolean singleCall;
        try {
            // This branch needs isLocked to be false, so needLock is false and the interval
            // check further down is skipped for this call. singleCall is passed to
            // loadPreferences.
            if (!Setting.isPaid && Setting.getLatestServerTime() > 0L && Setting.isRewardVideoActive() && Setting.forceStopFullFeature && !Setting.isLocked && !AppState.isForeground && Setting.getLatestServerTime() - Setting.nextWatchVideo > 0L) {
                singleCall = true;
                needLock = Setting.isLocked;
            } else {
                singleCall = false;
                needLock = true;
            }
        } catch (Exception e) {
            singleCall = false;
            needLock = true;
        }
        try {
            // Preferences are loaded before routing, so both alert and price paths see current
            // settings.
            Setting.loadPreferences(cont, singleCall);
            try {
                // Keeps at most maxNotiDraw notifications. After sorting with PostTimeComparator3,
                // every entry from index maxNotiDraw onward is cancelled. Example: maxNotiDraw 20
                // with 23 active removes the last 3 in sorted order.
                NotificationManager manager = (NotificationManager) cont.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StatusBarNotification[] statusBarNotifications = manager.getActiveNotifications();
                    if (statusBarNotifications.length > Setting.maxNotiDraw) {
                        Arrays.sort(statusBarNotifications, new PostTimeComparator3());
                        for (int i = statusBarNotifications.length - 1; i >= Setting.maxNotiDraw; --i) {
                            try {
                                manager.cancel(statusBarNotifications[i].getTag(), statusBarNotifications[i].getId());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            try {
                if (intent.hasExtra("indimess")) {
                    // Only value 1 shows the alert, but any intent carrying the extra returns
                    // here. A body that fails to parse skips the return, and the run continues
                    // into the price cycle.
                    if (intent.getIntExtra("indimess", 0) == 1) {
                        showAlert(cont, new JSONObject(intent.getStringExtra("body")), true, intent.getBooleanExtra("allowAbort", true));
                    }
                    return;
                }
                if (intent.hasExtra("pricemess")) {
                    if (intent.getIntExtra("pricemess", 0) == 1) {
                        showAlert(cont, new JSONObject(intent.getStringExtra("body")), false, intent.getBooleanExtra("allowAbort", true));
                    }
                    return;
                }
            } catch (Exception e) {
            }
        } catch (Exception ed) {
        }
        try {
            // Stored statically for the instance methods used later in this run.
            context = cont;
            // noalarm: any negative value forces AppState.prepare below, -5 suppresses it, and
            // values below -8 are handled next.
            int noalarm = intent.getIntExtra("noalarm", 0);
            try {
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                }
            } catch (Exception e) {
            }
            boolean hasUpdate = false;
            boolean isFcmActive = false;
            try {
                // Values below -8 first pause 500 ms in bgMode. For -11, paid users or those with
                // freeGoldServer then get the prices queued in SchedulingService.symbolUpList applied.
                // noalarm is reset to 0 afterwards, so the rest of the run treats the call as
                // ordinary.
                if (noalarm < -8) {
                    if (Setting.bgMode) {
                        try {
                            Thread.sleep(500L);
                        } catch (Exception js) {
                        }
                    }
                    if (noalarm == -11) {
                        try {
                            if (Setting.isPaid || Setting.freeGoldServer) {
                                hasUpdate = applyScheduledRates();
                                isFcmActive = true;
                            }
                        } catch (Exception e) {
                            hasUpdate = false;
                            isFcmActive = false;
                        }
                    }
                    noalarm = 0;
                }
                // In background mode, notifications tagged "Sync" are cancelled on every cycle.
                if (Setting.bgMode) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
                        for (int i = 0; i < statusBarNotifications.length; ++i) {
                            if (statusBarNotifications[i].getTag() != null && statusBarNotifications[i].getTag().equals("Sync")) {
                                notificationManager.cancel(statusBarNotifications[i].getTag(), statusBarNotifications[i].getId());
                            }
                        }
                    } else {
                        notificationManager.cancel("Sync", 0);
                    }
                }
            } catch (Exception e) {
            }
            try {
                syncOk = true;
                // syncOk starts true and takes loadAlarms' result, which also refreshes syncError.
                syncOk = loadAlarms();
                // Without the local-time flag, tradingOpen keeps its previous value.
                if (Setting.marketStateByLocalTimeFlag) {
                    tradingOpen = isMarketOpenNow();
                }
                String fp = Setting.tag;
                // A locked build stops the cycle here, after alarms were loaded.
                if (2261 <= Setting.lockVersion || Setting.cheatLockStatus >= 200L) {
                    return;
                }
            } catch (Exception e) {
            }
            // prepare runs in the foreground, for negative noalarm, when alarms exist and the
            // market is open, or when the last cycle fetched prices or alarms have sync errors.
            // noalarm -5 always skips it.
            if (AppState.isForeground || noalarm < 0 || (syncOk && tradingOpen || (!lastResultFlag || syncError))) {
                if (noalarm != -5) {
                    AppState.prepare(cont);
                }
            }
            if (!Setting.isPaid) {
                JSONObject binList = binanceRates;
                // Unpaid users stop here once more than 10 Binance symbols are loaded and a backup
                // server time exists.
                if (binList != null && binList.length() > 10 && Setting.getBackupServerTime(context) > 0L) {
                    return;
                }
            }
            long sinceLastTask = System.currentTimeMillis() - lastTaskTime;
            // Prevent two tasks running too close to each other
            if (sinceLastTask < Math.min(4173L, Setting.minBGInterval)) {
                return;
            }
            // After a restart, a locked schedule restores the persisted lastTask time so the
            // interval gate below still applies.
            if (Setting.isLocked && lastTaskTime == 0L) {
                try {
                    lastTaskTime = context.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).getLong("lastTask", 0L);
                } catch (Exception e) {
                }
            }
            if (!AppState.isForeground && (Setting.isLocked && needLock)) {
                long sinceLastTask2 = System.currentTimeMillis() - lastTaskTime;
                // With isLocked and needLock, a full interval must pass, less 4173 ms of slack.
                // Example: interval 60000 returns until 55827 ms have passed since the last task.
                if (sinceLastTask2 + 4173L < Setting.interval) {
                    return;
                }
            }
            if (isFcmActive) {
                System.currentTimeMillis();
            }
            AppState.init(cont);
            // A secret key under 10 characters or an empty tag ends the cycle before any request.
            if (Setting.secretKey.length() < 10 || "".equals(Setting.tag)) {
                return;
            }
            try {
                // Records long background gaps while the market was open at both ends. The
                // threshold is the larger of six intervals and 60000 ms; example: interval 5000
                // gives 60000, interval 20000 gives 120000. Entries hold the first delay dl, the
                // latest dl1, the task time lt and a count num.
                if (Setting.bgRunningTrackingFlag && (syncOk && !AppState.isForeground)) {
                    if (!tradingOpen) {
                        String tag = Setting.tag;
                    } else if (lastTaskTime > 0L && Setting.interval > 0L) {
                        int bgDelay = (int) (System.currentTimeMillis() - lastTaskTime);
                        if (bgDelay > Math.max(Setting.interval * 6L, 60000L)) {
                            if (isMarketOpenAt(lastTaskTime) && isMarketOpenAt(System.currentTimeMillis())) {
                                boolean found = false;
                                for (int k1 = 0; k1 < Setting.delayBGArray.length(); k1++) {
                                    JSONObject delayItem = Setting.delayBGArray.getJSONObject(k1);
                                    // The same lastTaskTime again means no task ran in between;
                                    // the count grows only when the delay differs from the first
                                    // one recorded.
                                    if (lastTaskTime == delayItem.optLong("lt")) {
                                        if (bgDelay != delayItem.optInt("dl")) {
                                            delayItem.put("num", delayItem.optInt("num", 0) + 1);
                                            delayItem.put("dl1", bgDelay);
                                        }
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    JSONObject delayItem = new JSONObject();
                                    delayItem.put("dl", bgDelay);
                                    delayItem.put("dl1", bgDelay);
                                    delayItem.put("lt", lastTaskTime);
                                    delayItem.put("num", 1);
                                    // The list grows to 101 entries; after that the oldest is
                                    // dropped for each new one.
                                    if (Setting.delayBGArray.length() <= 100) {
                                        Setting.delayBGArray.put(delayItem);
                                    } else {
                                        Setting.delayBGArray.remove(0);
                                        Setting.delayBGArray.put(delayItem);
                                    }
                                }
                                SharedPreferences.Editor mEditor = context.getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE).edit();
                                mEditor.putString("delayBGArray", Setting.delayBGArray.toString());
                                mEditor.commit();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(cont);
            }
            // Server choice order: server, overridden by forceServer, then by
            // forceFreeServerId for free users. -1 in either setting means no override.
            int status = Setting.server;
            try {
                // When applyScheduledRates already ran loadSymbolLists, calling it again would
                // clear the "up" flags just set by queued prices.
                if (!hasUpdate) {
                    loadSymbolLists();
                }
                if (Setting.forceServer != -1L) {
                    status = (int) Setting.forceServer;
                }
                if (!Setting.isPaid) {
                    if (Setting.forceFreeServerId != -1L) {
                        status = (int) Setting.forceFreeServerId;
                    }
                }
            } catch (Exception e) {
            }
            // Normal path: the market is open with active alarms, or the app is in the foreground.
            if (tradingOpen && syncOk || AppState.isForeground) {
                int decision = evaluateAlertState(0);
                if (AppState.isForeground) {
                    // In the foreground, symbols of active cloud price alerts (da or ua act 1) and
                    // the pair open in AddAlarmActivity join allSymbols, and a fetch is forced.
                    if (Setting.subInfo.length() > 0) {
                        JSONArray keys = Setting.subInfo.names();
                        for (int k = 0; k < keys.length(); k++) {
                            JSONObject priceAlert = Setting.subInfo.getJSONObject(keys.getString(k));
                            if (priceAlert.getJSONObject("data").getJSONObject("da").optInt("act", 0) == 1 || priceAlert.getJSONObject("data").getJSONObject("ua").optInt("act", 0) == 1) {
                                allSymbols = allSymbols + priceAlert.optString("symbol", "XAUUSD") + ",";
                            }
                        }
                    }
                    if (AddAlarmActivity.selectedPair.length() > 0) {
                        allSymbols = allSymbols + AddAlarmActivity.selectedPair + ",";
                    }
                    decision = 0;
                }
                // Polling faster than 10 s always fetches, whatever evaluateAlertState returned.
                boolean skip = Math.max(Setting.minBGInterval, Setting.interval) < 10000L;
                if (skip) {
                    decision = 0;
                }
                if (decision < 2) {
                    lastResultFlag = Boolean.FALSE;
                    // A non-negative forceServer always decides the server. Otherwise a result
                    // of 1, meaning only unsupported symbols, sets status 1, which only re-checks
                    // cached rates.
                    if (Setting.forceServer < 0L) {
                        if (decision == 1) {
                            status = decision;
                        }
                    } else {
                        status = (int) Setting.forceServer;
                    }
                    // Status 0 without a usable serverUrl switches to the backup source.
                    if (status == 0 && serverUrl.length() < 10) {
                        status = 3;
                    }
                    if (status == 0) {
                        requestPairs = "";
                        // The first foreground cycle requests all pairs once;
                        // MainActivity.allPairsRequested then holds it off.
                        if (AppState.isForeground && !MainActivity.allPairsRequested) {
                            requestPairs = "&pair=all";
                            fetchPrices("&pair=all", tradingOpen);
                            MainActivity.allPairsRequested = true;
                        } else {
                            requestPairs = activeSymbols;
                            // Within 30 s of lastPushTime, outside busy and fast mode, activePairs is
                            // sent when any symbol is active. It also lists symbols that already
                            // hold a fresh pushed price. Otherwise every symbol with an active
                            // alarm is requested.
                            if (System.currentTimeMillis() - Setting.lastPushTime <= 30000L && (!AppState.isForeground && !skip)) {
                                if (activeSymbols.length() > 1) {
                                    requestPairs = activePairs;
                                }
                            } else {
                                requestPairs = allSymbols;
                            }
                            // Example: "EURUSD,GBPUSD," becomes "EURUSD,GBPUSD". A result of one
                            // character or less means nothing to request, so cached rates are
                            // checked instead.
                            if (requestPairs.endsWith(",")) {
                                requestPairs = requestPairs.substring(0, requestPairs.length() - 1);
                            }
                            if (requestPairs.length() > 1) {
                                fetchPrices("&pair=" + requestPairs, tradingOpen);
                            } else {
                                notifyTriggeredAlarms();
                            }
                        }
                    } else if (status == 3) {
                        fetchServerRates();
                    } else {
                        notifyTriggeredAlarms();
                    }
                } else {
                    lastResultFlag = Boolean.TRUE;
                    notifyTriggeredAlarms();
                }
                // Marks the cycle as done now, even though the requests are still in flight; it is
                // persisted when locked.
                lastTaskTime = System.currentTimeMillis();
                if (Setting.isLocked) {
                    try {
                        SharedPreferences.Editor editor = context.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                        editor.putLong("lastTask", lastTaskTime);
                        editor.commit();
                    } catch (Exception e) {
                    }
                }
            } else if (!tradingOpen || syncError) {
                long curMin = System.currentTimeMillis() / 60000L % 60L;
                // While the market is closed, check again only around the start of each hour
                if (!((curMin > 2L && System.currentTimeMillis() - lastTaskTime < 3600000L || !syncOk) && !syncError)) {
                    // Runs when syncError is set, or when syncOk holds and either the minute is 0
                    // to 2 or an hour has passed since the last task. Example: 10:01 runs; 10:15
                    // with the last task 20 min ago does not; 10:15 with the last task 70 min ago
                    // does. Limit 1 while closed means only symbols lacking a rate count.
                    int decision = evaluateAlertState(tradingOpen ? 0 : 1);
                    if (AppState.isForeground) {
                        if (AddAlarmActivity.selectedPair.length() > 0) {
                            allSymbols = allSymbols + AddAlarmActivity.selectedPair + ",";
                        }
                        // In the foreground every listed symbol is requested.
                        activeSymbols = allSymbols;
                        decision = 0;
                    }
                    if (decision < 2) {
                        lastResultFlag = Boolean.FALSE;
                        if (status == 0 && serverUrl.length() < 10) {
                            status = 3;
                        }
                        if (status == 0) {
                            requestPairs = activeSymbols;
                            if (requestPairs.endsWith(",")) {
                                requestPairs = requestPairs.substring(0, requestPairs.length() - 1);
                            }
                            if (requestPairs.length() > 1) {
                                fetchPrices("&pair=" + requestPairs, tradingOpen);
                            } else {
                                notifyTriggeredAlarms();
                            }
                        } else {
                            notifyTriggeredAlarms();
                        }
                    } else {
                        lastResultFlag = Boolean.TRUE;
                        notifyTriggeredAlarms();
                    }
                    long taskTime = lastTaskTime = System.currentTimeMillis();
                    // While closed, lastTaskTime is backdated to minute 2 of the current hour.
                    // Example: a run at 10:17 stores 10:02, and the next run starts at 11:00
                    // through the minute rule.
                    if (!tradingOpen && (!syncError && curMin > 2L)) {
                        lastTaskTime = taskTime - (curMin - 2L) * 60L * 1000L;
                    }
                    if (Setting.isLocked) {
                        try {
                            SharedPreferences.Editor editor = context.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                            editor.putLong("lastTask", lastTaskTime);
                            editor.commit();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            try {
                // pendingSync is set when a Binance category in the stored symbol list is empty.
                // directBinan 1 calls syncBinanceSymbols on every task.
                if (pendingSync || Setting.directBinan == 1L) {
                    syncBinanceSymbols(pendingSync);
                    // Cleared right after the call; the reply listener receives the value that was
                    // passed.
                    pendingSync = false;
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // When the task fails, alarms are still checked as long as lastPushTime is within 30 s.
            // AppState.prepare always runs.
            if (System.currentTimeMillis() - Setting.lastPushTime <= 30000L) {
                notifyTriggeredAlarms();
            }
            AppState.prepare(cont);
        }
    }
}
