/*
 * Runs the app's main screen. It lists local price alarms (alarmList, stored under list_alarm),
 * cloud price alerts (Setting.subInfo) and indicator alerts (Setting.indiAlarmList) on three
 * bottom-navigation tabs. onCreate loads saved preferences, creates notification channels and
 * opens any alert named by a notification's extras. Each onResume reloads preferences and may
 * refetch remote config. It syncs the user, order and alert lists through Volley or Firestore,
 * then starts a timer that repaints rates every few seconds. State is shared through public static
 * fields here and in Setting, AlarmReceiver and AddAlarmActivity, and callbacks reach the screen
 * through instance.
 */
package com.tornenor.forexalarm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.internal.view.SupportMenu;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.scottyab.rootbeer.RootBeer;
import com.tornenor.forexalarm.service.AlarmReceiver;

import app.alert.ui.AlarmListFragment;
import app.alert.ui.AlertHistoryFragment;
import app.alert.ui.AutoStartDialog;
import app.alert.ui.BatteryOptimizationDialog;
import app.alert.ui.CheatBannedDialog;
import app.alert.ui.CheatLockDialog;
import app.alert.ui.CheatBannedFragment;
import app.alert.ui.ErrorDialog;
import app.alert.ui.ExactAlarmDialogFragment;
import app.alert.ui.ExternalLinkWebViewClient;
import app.alert.ui.FreeTrialDialog;
import app.alert.ui.IndiAlertDetailFragment;
import app.alert.ui.IndicatorUsedFragment;
import app.alert.ui.InitPendingDialog;
import app.alert.ui.LimitDialog;
import app.alert.ui.MailAlertFragment;
import app.alert.ui.MessageDialog;
import app.alert.ui.NotFoundDialog;
import app.alert.ui.OutdatedVersionDialog;
import app.alert.ui.PriceHistoryFragment;
import app.alert.ui.RateDialogFragment;
import app.alert.ui.SpacingDecoration;
import app.alert.ui.SubscriptionInfoDialog;
import app.alert.ui.SubscriptionLimitDialog;
import app.alert.ui.TintedImageSpan;
import app.alert.ui.TutorialAnimEndListener;
import app.billing.BillingManager;
import app.callout.CircleCallout;
import app.callout.RoundRectCallout;
import app.shop.ShopDialog;
import billing.BillingListener;
import html.HtmlUtil;
import state.AppState;
import target.CalloutInfo;
import tutorial.TutorialManager;
import util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements BillingListener, TutorialManager.TutorialListener {

    /**
     * Id of the cloud price alert to bring into view; -2 means none. onCreate sets it from a
     * notification's extras. refreshPriceAlerts scrolls to the row whose id equals it and falls
     * back to the top of the list when no row matches.
     */
    public static long cloudPriceAlertId = -2L;
    /**
     * Read from the isCustomSort preference by loadAlarmData. When true, a full indicator sync in
     * requestIndiAlarms keeps the symbols in their previous order and appends new symbols after
     * them. When false, the list takes the key order of the server reply.
     */
    public static boolean customSort;
    /**
     * One-shot request for a full reload. onResume clears it, then forces type 0 indicator and
     * price requests, marks user messages for upload and calls registerUser. If that block throws,
     * the flag is set back to true so the next resume tries again.
     */
    public static boolean isLoading;
    /**
     * Resume counter for paid users, persisted as openAppCount in the tracking preferences.
     * onResume adds one each time. Once it passes 10, the value is logged in an analytics event
     * and the counter restarts from 0, so the stored value stays between 0 and 10.
     */
    public static int pendingCount;
    /**
     * Raw message descriptor copied from the mess remote parameter by fetchRemoteConfig; onResume
     * splits it on the percent sign into cachedSymbols. The default none splits into a single
     * piece, which fails the length check, so no message dialog appears before config arrives.
     */
    public static String selectedSku = "none";
    /**
     * Pieces of selectedSku. onResume passes pieces 0 and 1 as integers to shouldShowMessage. When
     * piece 1 is 1, it appends a gift-code line to piece 3, so that form needs at least four
     * pieces; otherwise the exception is swallowed and no dialog appears.
     */
    public static String[] cachedSymbols;
    /**
     * Time the last notice dialog was shown; back presses never set it. The exact-alarm notice
     * waits 600000 ms (10 minutes) after it, and the remote message dialog waits four times
     * fullAdsInterval. Each notice that opens resets it, which spaces the next one out.
     */
    public static long lastBackPressTime;
    /**
     * While false, the first refresh-timer tick, or refreshRates pricing a row from the exchange
     * map, sets AlarmReceiver.pendingSync and flips this to true. The receiver is therefore asked
     * to sync once per process. onCreate also sets it when the default price data has no BTCUSDT
     * key.
     */
    public static boolean isFirstLaunch;
    public static boolean isFirstLaunch2;
    public static boolean isAlarmEnabled;
    /**
     * Gate for the remote message and rate dialogs in onResume. This class only clears it: in
     * onCreate, when the rate dialog opens, and at the end of every onResume. Those dialogs can
     * therefore open only when it has been set true since the last resume.
     */
    public static boolean isConfigApplied;
    public static boolean isPriceDataLoaded;
    /**
     * Signals that price data or the user's reward state changed. fetchRemoteConfig, both user
     * syncs and the Firestore callbacks set it. The refresh timer treats it as one trigger of the
     * free-trial dialog and clears it once that check passes.
     */
    public static boolean isPriceDataUpdated;
    /**
     * Whether the app is exempt from battery optimisation, read in onCreate; true on versions
     * before Android 6. It suppresses the battery-optimisation notice in onResume, fills a line of
     * the support mail and gates the background warning toast.
     */
    public static boolean allowBackground;
    public static long lastSyncTime;
    /**
     * Firestore handle set in onCreate inside a try block. The Firestore branch of onResume reads
     * and writes the users and orders documents through it.
     */
    public static FirebaseFirestore firestore;
    /**
     * When set and the saved tab is not the cloud tab, the next timer tick rebuilds the local
     * alarm list with reloadAlertList and clears the flag. Setting it from another screen
     * therefore requests one rebuild.
     */
    public static boolean indicatorAlertEnabled;
    /**
     * Set to true after fetchRemoteConfig rewrites the stored symbol_list from listSymbolJsonAdd.
     */
    public static boolean isSoundEnabled;
    /**
     * Compared with Setting.lastNavIndex in isSetupValid, where mode 0 has no named constant.
     * These are not final, so reassigning one changes that check.
     *
     * Indexes into the bottom navigation menu: index 1 opens cloud alarms and index 2 opens
     * indicator alerts.
     */
    public static int TAB_CLOUD = 1;
    public static int TAB_INDICATOR = 2;
    /**
     * Local price alarms. Each element is a two-object array whose objects carry keys such as
     * name, cate, cond, id and active. The same array object is handed to AlarmReceiver.alarmList
     * and AddAlarmActivity.alarmList, so both see in-place edits. A reassignment must be handed on
     * again, as loadAlarmData, removeAlarm and the timer do.
     */
    public static JSONArray alarmList;
    /**
     * The current activity, set early in onCreate. Static helpers and network callbacks reach the
     * screen through it, so they act on whichever MainActivity was created last, even if an older
     * one is still finishing.
     */
    public static MainActivity instance;
    public static FragmentManager supportFragmentManager;
    public static FragmentManager fragmentManager;
    /**
     * Candidate settings screens, rebuilt on every openAutoStartSettings call and only read inside
     * that method.
     */
    public static ArrayList autoStartIntents;
    /**
     * Shared Volley queue. Every request method creates it on first use with the application
     * context and then reuses it, so all requests from this screen and its static helpers go
     * through one queue.
     */
    public static RequestQueue requestQueue;
    /**
     * Id of a local alarm to scroll to, taken from the local_id extra in onCreate. reloadAlertList
     * scrolls to the pair that holds it on either side when it is above 0; the -2 default matches
     * nothing.
     */
    public static long focusIndicatorAlertId = -2L;
    /**
     * Replaced by a new empty object on each successful fetch before parsing. When the config
     * string fails to parse, every opt lookup in the callback falls back to its default value.
     */
    public static JSONObject cacheJson = new JSONObject(); // remote "config" parameter
    /**
     * Holds the topic number last computed by syncTopicSubscriptions, the rounded-up fcmId.
     */
    public static int fetchAttemptCount = 0;
    /**
     * Static, so the 30-second throttle of requestPriceAlarms also holds across a recreated
     * activity. The indicator throttle uses firstUseTime, an instance field.
     */
    public static long lastPriceTime = 0L;
    public static long lastPatternTime = 0L;
    /**
     * Deadline before which handleAddAction skips the crypto allowance check on the local tab.
     * fetchRemoteConfig sets it 300000 ms (5 minutes) ahead for free users who never bought and
     * have a lockDuration but no reward yet. During that window the add screen opens directly.
     */
    public static long lastUpdateTime = 0L;
    /**
     * Time the get_u user sync was last sent. onResume skips a new one when the last read is
     * within readDocInterval and either no user update is due or the last send was under 30000 ms
     * ago.
     */
    public static long lastUserSync = 0L;
    public static long pendingAlertId = -2L;
    public static String[] itemNames;
    public static boolean isDataChanged;
    public static boolean isListChanged;
    public static boolean isFirestoreReady;
    public static boolean isFirestoreSynced;
    public static int primaryMode = 1;
    public static int secondaryMode = 2;
    public static JSONArray cachedArray;
    public static ArrayList itemList;
    public static int currentFragment = 0;
    public static boolean turnOffTutorial;
    // tab index of the cloud price alarms
    public static int cloudTabIndex = 1;
    // Set by AlarmReceiver once it has asked for every pair while the app is in the foreground.
    public static boolean allPairsRequested;

    /**
     * Bottom navigation. Menu item 0 is the local price tab, and the items at TAB_CLOUD and
     * TAB_INDICATOR are the cloud and indicator tabs. The selected item decides which list the
     * refresh timer repaints and which flow handleAddAction opens.
     */
    public BottomNavigationView bottomNav;
    public TextView emptyText;
    public TextView infoText;
    public TextView headerText;
    /**
     * Usage labels. alertUsedText shows price-alert usage, alertCountText shows indicator alert
     * entries against getDailyLimit(1), and statusText shows indicator and pattern keys against
     * getDailyLimit(2).
     */
    public TextView statusText;
    public TextView alertCountText;
    public TextView alertUsedText;
    public TextView countText;
    /**
     * Shared by the local and cloud tabs. reloadAlertList and refreshPriceAlerts each set a new
     * adapter and layout manager on it, so its rows show whichever list was drawn last.
     */
    public RecyclerView alarmRecycler;
    public RecyclerView indiAlarmRecycler;
    public AlarmAdapter alarmAdapter;
    public IndiSymbolAdapter alarmAdapter2;
    public LinearLayoutManager layoutManager;
    public Space spacer;
    public Space bottomSpace;
    /**
     * The web view frame. openLink shows it while a page loads in the in-app web view.
     * onBackPressed hides it again and restores the action bar and bottom navigation.
     */
    public View loadingView;
    /**
     * Started by each onResume, which first cancels any earlier timer, and cancelled by onPause
     * and onDestroy. At most one refresh timer therefore runs per activity.
     */
    public Timer refreshTimer;
    public Timer timer;
    /**
     * Container of the price lists, shared by the local and cloud tabs, and container of the
     * indicator list. When the layout ids are missing, onCreate falls back to the parents of the
     * two recyclers.
     */
    public ConstraintLayout emptyLayout;
    public ConstraintLayout adLayout;
    /**
     * Full-screen progress overlay. While it is visible the back key does nothing and the refresh
     * timer holds back tips. showLoading, hideLoading and the free-user path in onCreate show it,
     * and showMainContent hides it.
     */
    public View bannerView;
    public FirebaseRemoteConfig adHelper;
    public BillingManager billingManager;
    /**
     * Subscription checker created in onCreate. Its purchase listener is handed to BillingManager,
     * and getFirstAccountKey reads its pendingParams.
     */
    public SubscriptionChecker account;
    public com.android.billingclient.api.BillingClient billingClient;
    /**
     * The shop dialog, created once and reused by openShop. isIndiFragmentShowing reports whether
     * this dialog is attached.
     */
    public ShopDialog consentForm;
    public IndiAlertDetailFragment indiSymbolFragment;
    public AlarmListFragment indiAlertFragment;
    public IndicatorUsedFragment indiUsedFragment;
    public MailAlertFragment indiMailFragment;
    public FirebaseAnalytics analytics;
    /**
     * RootBeer instance created in onCreate. isRooted and both user-registration bodies ask it
     * whether the device is rooted.
     */
    public RootBeer adController;
    public RootBeer rootChecker;
    public WebView webView = null;
    /**
     * Value of the active field from the last get_u reply, or -1 once consumed. onResume reads 0
     * with a paid user as a request for a full alert reload, and 1 with a free user as a request
     * to push user data, then resets it.
     */
    public int selectedPosition = -1;
    /**
     * One-shot request read by onResume. When set, onResume switches to the indicator tab, shows
     * the remote indiMess banner if it is longer than five characters, and redraws that list.
     */
    public boolean openIndicatorTab = false;
    public boolean isDialogShowing = false;
    public boolean adShown = false;
    /**
     * Deadline in milliseconds. onCreate sets it 15000 ms ahead while the overlay covers the
     * screen for some free users. The first timer tick after it restores the bars, hides the
     * overlay, may show a tip and resets it to 0.
     */
    public long lastClickTime = 0L;
    /**
     * When remote config was last fetched. onResume refetches after 15 minutes. While no secret
     * key has arrived, the timer and the init-config toast use a 10-second gap instead.
     */
    public long lastCheckMillis = 0L;
    public long lastRefreshTime = 0L;
    public long lastBackPressed = 0L;
    /**
     * Lets the rate dialog open at most once per activity instance: onResume clears it when it
     * shows that dialog.
     */
    public boolean alarmsEnabled = true;
    public NavigationListener navListener = new NavigationListener();
    /**
     * Queue of tutorial callouts handed to TutorialManager. A non-empty queue means a tip is on
     * screen, which holds back the next tip and every notice dialog. onTutorialClosed clears it.
     */
    public ArrayList<CalloutInfo> cachedAlarms = new ArrayList<>();
    /**
     * Set once the local-tab walk-through has been reached, so that later calls to showNextTip may
     * offer the exact-alarm notice on that tab.
     */
    public boolean alarmNoticeArmed = false;
    /**
     * Time the last indicator request was sent. requestIndiAlarms waits 15000 ms from it unless
     * the call is forced or asks for a different request type.
     */
    public long firstUseTime = 0L;
    /**
     * Request type of the last indicator request. requestIndiAlarms compares against it, so
     * switching between list and history requests skips the throttle.
     */
    public int selectedTab = 1;
    public int currentTab = 1;
    public int currentPage = 1;
    /**
     * Request type of the last price request; it plays the same role for requestPriceAlarms as
     * selectedTab does for requestIndiAlarms.
     */
    public int lastPriceRequestType = 1;
    /**
     * Set by onResume while no user id exists yet. Once the overlay deadline passes and a user id
     * has arrived, the timer shows the first tip.
     */
    public boolean hasLoaded = false;
    public boolean isInitialized = false;
    public boolean initialized = false;
    public boolean isRefreshing = false;

    // Counts the leading crypto categories; when a non-crypto category comes first, the stored index is used instead.
    public static int countCryptoPrefix(JSONArray categories) {
        // Each element is a local alarm pair, and only object 0's cate is tested. The first
        // element that contains neither the Cryptocurrencies marker nor the exchange marker ends
        // the scan with freeCrypto + 1. That value is above freeCrypto whatever freeCrypto holds,
        // so callers comparing against freeCrypto treat any non-crypto alarm as going past the
        // crypto allowance.
        try {
            int count = 0;
            for (int i = 0; i < categories.length(); i ++) {
                if (categories.getJSONArray(i).getJSONObject(0).optString("cate").indexOf("Binance") < 0
                        && categories.getJSONArray(i).getJSONObject(0).optString("cate").indexOf("Cryptocurrencies") < 0) {
                    return (int) Setting.freeCrypto + 1;
                }
                // Example with freeCrypto 2: two crypto pairs return 2, a crypto pair followed by
                // a forex pair returns 3, and an empty array returns 0. A null array or a
                // malformed pair also gives freeCrypto + 1, through the catch.
                count ++;
            }
            return count;
        }
        catch (Exception e) {
            return (int) Setting.freeCrypto + 1;
        }
    }

    // Builds the indicator registry ("reg") and the data-point mapping ("count") from the alarm tree.
    public static JSONObject buildRegistry(JSONObject data) {
        // The input maps symbol to alert id to an alert holding symbol, tf and a data array of
        // conditions. reg maps each indicator key to [symbol, tf, name, params], and count maps a
        // key to its map target and data-point string. Entries are added only when a key is first
        // seen, so the first alert that uses an indicator decides its entry.
        JSONObject result = new JSONObject();
        JSONObject countMap = new JSONObject();
        JSONObject regMap = new JSONObject();
        try {
            for (Iterator<String> it1 = data.keys(); it1.hasNext();) {
                JSONObject symEntry = data.getJSONObject(it1.next());
                for (Iterator<String> it2 = symEntry.keys(); it2.hasNext();) {
                    JSONObject tfEntry = symEntry.getJSONObject(it2.next());
                    JSONArray items = tfEntry.getJSONArray("data");
                    String symbol = tfEntry.getString("symbol");
                    String tf = tfEntry.getString("tf");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        // Type 0 compares two sides. Each side whose id is longer than two
                        // characters gets a key made of symbol, a dash, tf and the id with no
                        // separator. Example: symbol EURUSD, tf H1, id1 RSI14 and dp1 7 give the
                        // key EURUSD-H1RSI14 with dp EURUSD-H1-7.
                        if (item.getInt("type") == 0) {
                            if (item.getString("id1").length() > 2) {
                                String regKey = symbol + "-" + tf + item.getString("id1");
                                if (!regMap.has(regKey)) {
                                    JSONArray regEntry = new JSONArray();
                                    regEntry.put(symbol);
                                    regEntry.put(tf);
                                    regEntry.put(item.getString("name"));
                                    // Price sides have no parameters, so an empty array is stored.
                                    // Other indicators take the array at position 2 of condition
                                    // row 0 for side one, and of condition row 2 for side two.
                                    if (item.getString("name").equals("Price")) {
                                        regEntry.put(new JSONArray());
                                    } else {
                                        regEntry.put(item.getJSONArray("cnd").getJSONArray(0).getJSONArray(2));
                                    }
                                    regMap.put(regKey, regEntry);
                                }
                                if (!countMap.has(regKey)) {
                                    JSONObject countEntry = new JSONObject();
                                    countEntry.put("map", regKey);
                                    countEntry.put("dp", symbol + "-" + tf + "-" + item.getString("dp1"));
                                    countMap.put(regKey, countEntry);
                                }
                            }
                            if (item.getString("id2").length() > 2) {
                                String regKey = symbol + "-" + tf + item.getString("id2");
                                if (!regMap.has(regKey)) {
                                    JSONArray regEntry = new JSONArray();
                                    regEntry.put(symbol);
                                    regEntry.put(tf);
                                    regEntry.put(item.getString("name"));
                                    if (item.getString("name").equals("Price")) {
                                        regEntry.put(new JSONArray());
                                    } else {
                                        regEntry.put(item.getJSONArray("cnd").getJSONArray(2).getJSONArray(2));
                                    }
                                    regMap.put(regKey, regEntry);
                                }
                                if (!countMap.has(regKey)) {
                                    JSONObject countEntry = new JSONObject();
                                    countEntry.put("map", regKey);
                                    countEntry.put("dp", symbol + "-" + tf + "-" + item.getString("dp2"));
                                    countMap.put(regKey, countEntry);
                                }
                            }
                        } else if (item.getInt("type") == 1) {
                            if (item.getString("id2").length() > 2) {
                                String cdlTrigger = symbol + "-" + tf + item.getString("id1");
                                String cdlPattern = symbol + "-" + tf + item.getString("id2");
                                if (!regMap.has(cdlTrigger)) {
                                    JSONArray cdlEntry1 = new JSONArray();
                                    cdlEntry1.put(symbol);
                                    cdlEntry1.put(tf);
                                    cdlEntry1.put("Patterns");
                                    JSONArray dpArr = new JSONArray();
                                    dpArr.put(item.getJSONArray("cnd").getInt(0));
                                    cdlEntry1.put(dpArr);
                                    regMap.put(cdlTrigger, cdlEntry1);
                                }
                                if (!countMap.has(cdlPattern)) {
                                    JSONObject cdlEntry2 = new JSONObject();
                                    cdlEntry2.put("map", cdlTrigger);
                                    cdlEntry2.put("dp", symbol + "-" + tf + "-" + item.getString("dp1"));
                                    countMap.put(cdlPattern, cdlEntry2);
                                }
                            }
                        }
                    }
                }
            }
            // Both maps are put only here, so any exception above returns an empty object with
            // neither reg nor count.
            result.put("reg", regMap);
            result.put("count", countMap);
            return result;
        }
        catch (Exception e) {
            return result;
        }
    }

    /**
     * Quota for one alert kind. Callers pass 0 for local alarms, 1 for indicator alert entries, 2
     * for indicator and pattern keys and 4 for cloud alerts. The per-user quotaDB, when non-empty,
     * wins over the remote useQuota table keyed by lastSku. Index 3 of quotaDB holds its expiry
     * time, so 3 is not a kind.
     */
    public static int getDailyLimit(int paidType) {
        // Uses the later of device time and backup server time. Example: quotaDB [5, 10, 20, T,
        // 40] with T still ahead gives getDailyLimit(4) = 40, and once time passes T every kind
        // returns 0. A missing index 3 defaults to the current time and counts as unexpired.
        // Missing kinds 4 and above default to 30, lower kinds to 0.
        long time = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(instance));
        if (Setting.quotaDB.length() > 0) {
            if (time <= Setting.quotaDB.optLong(3, time)) return Setting.quotaDB.optInt(paidType, paidType >= 4 ? 30 : 0);
            else return 0;
        }
        else {
            try {
                // Without quotaDB the limit is useQuota[lastSku][paidType]. An unknown sku makes
                // optJSONArray return null, the call throws, and the limit is 0.
                return Setting.useQuota.optJSONArray(Setting.lastSku).optInt(paidType, 0);
            }
            catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Counts alert entries, one per alert id, across all symbols of indiAlarmList. This is the
     * Alerts figure and the kind 1 quota. An exception stops the count and returns the partial
     * total.
     */
    public static int countAlarmGroups() {
        int count = 0;
        try {
            for (Iterator<String> it1 = Setting.indiAlarmList.keys(); it1.hasNext();) {
                JSONObject symEntry = Setting.indiAlarmList.getJSONObject(it1.next());
                for (Iterator<String> it2 = symEntry.keys(); it2.hasNext();) {
                    it2.next();
                    count ++;
                }
            }
        } catch (Exception e) {}
        return count;
    }

    /**
     * Sums the length of every alert's data array, which is the number of conditions. registerUser
     * sends it as num_cond.
     */
    public static int countAlarmData() {
        int count = 0;
        try {
            for (Iterator<String> it1 = Setting.indiAlarmList.keys(); it1.hasNext();) {
                JSONObject symEntry = Setting.indiAlarmList.getJSONObject(it1.next());
                for (Iterator<String> it2 = symEntry.keys(); it2.hasNext();) {
                    count += symEntry.getJSONObject(it2.next()).getJSONArray("data").length();
                }
            }
        } catch (Exception e) {}
        return count;
    }

    /**
     * Counts alerts whose active field is 1. An alert without that field throws, and the count
     * stops there with the partial total.
     */
    public static int countActiveAlarms() {
        int count = 0;
        try {
            for (Iterator<String> it1 = Setting.indiAlarmList.keys(); it1.hasNext();) {
                JSONObject symEntry = Setting.indiAlarmList.getJSONObject(it1.next());
                for (Iterator<String> it2 = symEntry.keys(); it2.hasNext();) {
                    if (symEntry.getJSONObject(it2.next()).getInt("active") == 1) count ++;
                }
            }
        } catch (Exception e) {}
        return count;
    }

    /**
     * True when either side of any local alarm pair has active set; an empty or null list gives
     * false. onResume passes the result to syncTopicSubscriptions as its isPaid argument, so topic
     * membership follows whether any local alarm is enabled.
     */
    public static boolean hasActiveEntry(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                if (data.getJSONArray(i).getJSONObject(0).optBoolean("active", false) ||
                        data.getJSONArray(i).getJSONObject(1).optBoolean("active", false)) return true;
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Counts the keys of indiAlarmCount, the count map built by buildRegistry. The result is the
     * number of distinct indicator and pattern keys, not of symbols. The indicator list button,
     * the quota checks and the status label use it.
     */
    public static int countSymbols() {
        int count = 0;
        try {
            for (Iterator<String> it = Setting.indiAlarmCount.keys(); it.hasNext();) {
                it.next();
                count++;
            }
        } catch (Exception e) {}
        return count;
    }

    /**
     * Stores a history array on the alert whose id is tfTS. Symbols are searched in key order, and
     * the search stops at the first symbol holding that id. A data string that is not a JSON array
     * throws and is ignored, which leaves the old history in place.
     */
    public static void setHistory(String tfTS, String data) {
        try {
            for (Iterator<String> it = Setting.indiAlarmList.keys(); it.hasNext();) {
                String symKey = it.next();
                if (Setting.indiAlarmList.getJSONObject(symKey).has(tfTS)) {
                    Setting.indiAlarmList.getJSONObject(symKey).getJSONObject(tfTS).put("his", new JSONArray(data));
                    break;
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Formats in the device time zone with a 12-hour clock and an English locale, so the AM and PM
     * markers are never localised.
     */
    public static String formatDateTime(long ts) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ts);
        return new SimpleDateFormat("yyyy-MM-dd, hh:mm a", new Locale("en")).format(cal.getTime());
    }

    /**
     * Sorts local alarm pairs by the name of object 0 and returns a new array. If any element is
     * not an array, the collected list is shorter than the input and the input is returned
     * unsorted. A name that cannot be read compares as equal.
     */
    public static JSONArray sortArrayByName(JSONArray array) {
        try {
            ArrayList list = new ArrayList();
            try {
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getJSONArray(i));
                }
            } catch (Exception e) {}
            Collections.sort(list, (a, b) -> {
                int result = 0;
                try {result = ((JSONArray) a).getJSONObject(0).optString("name").compareTo(((JSONArray) b).getJSONObject(0).optString("name"));}catch(Exception e){}
                return result;
            });
            if (list.size() == array.length()) {
                JSONArray result = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    result.put(list.get(i));
                }
                return result;
            }
            else {
                return array;
            }
        } catch (Exception e) {
            return array;
        }
    }

    /**
     * Same pattern as sortArrayByName, for objects compared by symbol; refreshPriceAlerts orders
     * cloud alerts with it. Collections.sort is stable, so alerts with the same symbol keep their
     * relative order.
     */
    public static JSONArray sortObjectsBySymbol(JSONArray array) {
        try {
            ArrayList list = new ArrayList();
            try {
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getJSONObject(i));
                }
            } catch (Exception e) {}
            Collections.sort(list, (a, b) -> {
                int result = 0;
                try{result = ((JSONObject) a).optString("symbol").compareTo(((JSONObject) b).optString("symbol"));}catch(Exception e){}
                return result;
            });
            if (list.size() == array.length()) {
                JSONArray result = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    result.put(list.get(i));
                }
                return result;
            }
            else {
                return array;
            }
        } catch (Exception e) {
            return array;
        }
    }

    // Opens a vendor auto-start / battery screen if one exists, otherwise the app details page.
    public static void openAutoStartSettings(Context context, FragmentManager context2) {
        // The list is tried first. Only intents that resolve to an activity with
        // MATCH_DEFAULT_ONLY are started, and the first match ends the method.
        autoStartIntents = new ArrayList();
        autoStartIntents.add(new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")));
        autoStartIntents.add(new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")));
        autoStartIntents.add(new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")));
        autoStartIntents.add(new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")));
        autoStartIntents.add(new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.setting.UnmonitoredAppsActivity")));
        autoStartIntents.add(new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.AppSleepListActivity_dim")));
        autoStartIntents.add(new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.setting.AppPowerManagementActivity")));
        autoStartIntents.add(new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")));
        autoStartIntents.add(new Intent().setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity")));
        autoStartIntents.add(new Intent().setComponent(new ComponentName("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity")));
        autoStartIntents.add(new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity")));
        autoStartIntents.add(new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")).setData(Uri.parse("mobilemanager://function/entry/AutoStart")));
        autoStartIntents.add(new Intent().setComponent(new ComponentName("com.dewav.dwappmanager", "com.dewav.dwappmanager.memory.SmartClearupWhiteList")));

        try {
            for (Intent intent : (ArrayList<Intent>) autoStartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    context.startActivity(intent);
                    return;
                }
            }
        }
        catch (Exception e) {}
        // When no listed screen resolves, the branch for the device maker starts screens directly
        // without resolving them. A missing screen throws, the exception is caught, and the next
        // one is tried. A maker with no branch gets a toast and returns without reaching the app
        // details page.
        if (Build.MANUFACTURER.toLowerCase().contains("oppo")) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                context.startActivity(intent);
                return;
            }
            catch (Exception e) {}
            try {
                Intent intent = new Intent();
                intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                context.startActivity(intent);
                return;
            }
            catch (Exception e) {}
            try {
                Intent intent = new Intent();
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                context.startActivity(intent);
                return;
            }
            catch (Exception e) {}
        }
        else if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                context.startActivity(intent);
                return;
            }
            catch (Exception e) {}
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                context.startActivity(intent);
                return;
            }
            catch (Exception e) {}
            try {
                Intent intent = new Intent();
                intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                context.startActivity(intent);
                return;
            }
            catch (Exception e) {}
        }
        else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.setting.AppPowerManagementActivity"));
                context.startActivity(intent);
                return;
            }
            catch (Exception e) {}
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.samsung.android.lool", Build.VERSION.SDK_INT >= 29 ? "com.samsung.android.sm.battery.ui.setting.AppRestrictionActivity" : "com.samsung.android.sm.battery.ui.usage.CheckableAppListActivity"));
                context.startActivity(intent);
                return;
            }
            catch (Exception e) {}
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.BatteryActivity"));
                context.startActivity(intent);
                return;
            }
            catch (Exception e) {}
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"));
                context.startActivity(intent);
                return;
            }
            catch (Exception e) {}
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity"));
                context.startActivity(intent);
                return;
            }
            catch (Exception e) {}
        }
        else {
            util.StringUtil.showToast(instance, "Not found these config !", Toast.LENGTH_LONG);
            return;
        }
        // Reached only after a maker branch runs out of screens. It opens the system app details
        // page, and if even that fails, a NotFoundDialog through the given fragment manager.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }
        catch (Exception e) {
            new NotFoundDialog().show(context2, "Auto Start");
        }
    }

    // True while the tutorial for the current mode still applies.
    public final boolean isSetupValid() {
        // Callers treat true as a tip still to come. onResume, the timer and onStart hold back
        // notice dialogs while it is true, and the timer shows the next tip only when it is true.
        boolean valid = false;
        try {
            // Returns true when tutoPriceTab is 3 or less. It is also true in mode 0 when
            // tutoPriceTab is 4 to 7 with saved alarms, and in mode TAB_CLOUD when it is 4 to 8
            // with a non-empty subInfo. In mode TAB_INDICATOR it is true when tutoIndiSymbolTab is
            // below 2, or 2 to 4 with a non-empty indiAlarmList. Any other mode, or an exception
            // such as a null alarmList, gives false.
            if (Setting.tutoPriceTab > 3
                    && (Setting.lastNavIndex != 0 || Setting.tutoPriceTab > 7 || alarmList.length() <= 0)
                    && (Setting.lastNavIndex != TAB_CLOUD || Setting.tutoPriceTab > 8 || Setting.subInfo.length() <= 0)) {
                if (Setting.lastNavIndex != TAB_INDICATOR) return valid;
                int indiTab = Setting.tutoIndiSymbolTab;
                if (indiTab >= 2) {
                    if (indiTab > 4) return valid;
                    if (Setting.indiAlarmList.length() <= 0) return valid;
                }
            }
            valid = true;
        }
        catch (Exception e) {}
        return valid;
    }

    public final void updatePaidStatus() {
        try {
            // Paid status here depends only on the reward period. It is true when fullReward is
            // set, the backup server time is known and that time is earlier than fullReward.
            // Example: fullReward 1000 with time 900 gives paid, while time 1001 gives unpaid and
            // resets lastSku to none. Whatever isPaid held before is overwritten.
            Setting.isPaid = Setting.fullReward > 0L && Setting.getBackupServerTime(getApplicationContext()) > 0L && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward;
            SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
            editor.putBoolean("isPaid", Setting.isPaid);
            // A paid result also lifts the isLocked flag, in memory and in the preferences.
            if (Setting.isPaid) {
                Setting.isLocked = false;
                editor.putBoolean("isLocked", false);
            }
            else {
                Setting.lastSku = "none";
                editor.putString("lastSku", "none");
            }
            // commit writes synchronously, so these flags are stored before Setting.savePrivateData
            // runs. An exception partway leaves Setting.isPaid changed in memory without being
            // written.
            editor.commit();
            Setting.savePrivateData(getApplicationContext());
        }
        catch (Exception e) {}
    }

    /**
     * Undoes showLoading and hideLoading: shows the action bar, re-enables the bottom navigation
     * and hides the overlay.
     */
    public final void showMainContent() {
        getSupportActionBar().show();
        bottomNav.setVisibility(View.VISIBLE);
        bottomNav.setEnabled(true);
        bannerView.setVisibility(View.GONE);
    }

    /**
     * Removes a local alarm pair by position and persists the list. An out-of-range position is
     * absorbed by the catch, but the list is still saved and the adapter is still told that the
     * row was removed.
     */
    public final void removeAlarm(int position) {
        try {
            alarmList.remove(position);
        } catch (Exception e) {}
        SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
        // An empty list stores null, which SharedPreferences treats as removing list_alarm, so a
        // later loadAlarmData starts from an empty array.
        editor.putString("list_alarm", alarmList.length() > 0 ? alarmList.toString() : null);
        editor.commit();
        // Hands the same array to the receiver and the add screen, then updates the adapter, which
        // expects the recycler to be showing the local list.
        AlarmReceiver.alarmList = alarmList;
        AddAlarmActivity.alarmList = alarmList;
        alarmAdapter.notifyItemRemoved(position);
    }

    /**
     * Shows at most one tutorial tip per call and advances the matching counter. tutoPriceTab
     * steps 0 to 3 point at the three tabs and the add button, steps 4 to 8 walk through a row on
     * the local or cloud tab, and tutoIndiSymbolTab steps 0 to 4 cover the indicator tab.
     * onTutorialClosed persists the counters and calls this again, so the tips chain.
     */
    public final void showNextTip(){
        try {
            // Nothing to do while the list is non-empty.
            if (cachedAlarms.size() > 0) return;

            // Steps 0 to 3 need no rows and advance on every call while no tip is queued.
            if (Setting.tutoPriceTab == 0) {
                // Highlight the Local Price Alert tab.
                View target = bottomNav.findViewById(R.id.local_price);
                showTutorialTip(target, "Tap to manage Local Price Alert", 't', 0);
                Setting.tutoPriceTab++;
            } else if (Setting.tutoPriceTab == 1) {
                // Highlight the Cloud Price Alert tab.
                View target = bottomNav.findViewById(R.id.cloud_price);
                showTutorialTip(target, "Tap to manage Cloud Price Alert\nRecommended to use \"Cloud Price Alert\" instead of\n\"Local Price Alert\" to save internet data, battery\nand receive more timely Notification", 't', 0);
                Setting.tutoPriceTab++;
            } else if (Setting.tutoPriceTab == 2) {
                // Highlight the Indicator Alert tab.
                View target = bottomNav.findViewById(R.id.indicator_alert);
                showTutorialTip(target, "Tap to manage Indicator Alert", 't', 0);
                Setting.tutoPriceTab++;
            } else if (Setting.tutoPriceTab == 3) {
                // Point to the add button.
                View target = findViewById(R.id.action_add);
                showTutorialTip(target, "Tap to add new Alert", 'b', 30);
                Setting.tutoPriceTab++;
            } else {
                // On the first tab, walk through the parts of an alert row.
                int selectedItemId = bottomNav.getSelectedItemId();
                int destinationId = bottomNav.getMenu().getItem(0).getItemId();
                if (selectedItemId == destinationId) {
                    if (alarmList.length() > 0 && Setting.tutoPriceTab >= 4 && Setting.tutoPriceTab <= 7) {
                        AlarmAdapter.AlarmViewHolder holder = null;
                        this.alarmNoticeArmed = true;
                        // When scrolled, use the first holder whose predecessor is also bound
                        if (alarmList.length() == 1 || alarmRecycler.computeVerticalScrollOffset() == 0) {
                            holder = (AlarmAdapter.AlarmViewHolder) alarmRecycler.findViewHolderForAdapterPosition(0);
                        } else {
                            // With rows 3 to 9 bound after scrolling, the loop stops at n = 3
                            // because rows 3 and 4 are both bound, and it picks row 4, the second
                            // bound row.
                            int n = 0;
                            for (; n < alarmRecycler.getAdapter().getItemCount()-1; n++) {
                                RecyclerView.ViewHolder h  = this.alarmRecycler.findViewHolderForAdapterPosition(n);
                                RecyclerView.ViewHolder h2 = this.alarmRecycler.findViewHolderForAdapterPosition(n + 1);
                                if (h != null && h2 != null) { holder = (AlarmAdapter.AlarmViewHolder) h2; break;}
                            }
                        }

                        // When no row is bound, no tip is shown and the counter does not change,
                        // so the same step is tried on the next call.
                        if (holder != null) {
                            switch (Setting.tutoPriceTab) {
                                case 4:
                                    showTutorialTip(holder.itemView, "Tap inside this to update Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                case 5:
                                    showTutorialTip(holder.deleteButton, "Tap to delete Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                case 6:
                                    showTutorialTip(holder.enabledSwitch, "Tap to Disable/Enable Under target Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                case 7:
                                    showTutorialTip(holder.secondEnabledSwitch, "Tap to Disable/Enable Over target Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                            }
                        }
                    } else if (alarmList.length() > 0 && Setting.tutoPriceTab > 7 && alarmNoticeArmed
                            && System.currentTimeMillis() - lastBackPressTime > 600000) {
                        // After the local walk-through, and no sooner than 10 minutes after the
                        // last notice, Android 12 and later without exact-alarm permission show a
                        // non-cancelable notice. lastBackPressTime is updated first so the next
                        // notice waits again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            if (!alarmManager.canScheduleExactAlarms()) {
                                lastBackPressTime = System.currentTimeMillis();
                                ExactAlarmDialogFragment dialog = new ExactAlarmDialogFragment();
                                dialog.setCancelable(false);
                                dialog.show(getSupportFragmentManager(), "Exact Alarm Notice");
                            }
                        }
                    }
                } else if (bottomNav.getSelectedItemId() == bottomNav.getMenu().getItem(TAB_CLOUD).getItemId()) {
                    // The cloud walk-through has one more step, 8, which points at the history
                    // button.
                    if (Setting.subInfo.length() > 0 && Setting.tutoPriceTab >= 4 && Setting.tutoPriceTab <= 8) {
                        AlarmAdapter.AlarmViewHolder holder = null;
                        // When scrolled, use the first holder whose predecessor is also bound
                        if (Setting.subInfo.length() == 1 || alarmRecycler.computeVerticalScrollOffset() == 0) {
                            holder = (AlarmAdapter.AlarmViewHolder) alarmRecycler.findViewHolderForAdapterPosition(0);
                        } else {
                            int n = 0;
                            for (; n < alarmRecycler.getAdapter().getItemCount()-1; n++) {
                                RecyclerView.ViewHolder h  = this.alarmRecycler.findViewHolderForAdapterPosition(n);
                                RecyclerView.ViewHolder h2 = this.alarmRecycler.findViewHolderForAdapterPosition(n + 1);
                                if (h != null && h2 != null) { holder = (AlarmAdapter.AlarmViewHolder) h2; break;}
                            }
                        }
                        if (holder != null) {
                            switch (Setting.tutoPriceTab) {
                                case 4:
                                    showTutorialTip(holder.itemView, "Tap inside this to update Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                case 5:
                                    showTutorialTip(holder.deleteButton, "Tap to delete Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                case 6:
                                    showTutorialTip(holder.enabledSwitch, "Tap to Disable/Enable Under target Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                case 7:
                                    showTutorialTip(holder.secondEnabledSwitch, "Tap to Disable/Enable Over target Alert", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                                case 8:
                                    showTutorialTip(holder.historyButton, "Tap to view Alert history", 'b', 0);
                                    Setting.tutoPriceTab++;
                                    break;
                            }
                        }
                    }
                } else if (bottomNav.getSelectedItemId() == bottomNav.getMenu().getItem(TAB_INDICATOR).getItemId()){
                    // Indicator steps 0 and 1 point at the list and mail buttons and need no rows.
                    // Steps 2 to 4 point at parts of a symbol row.
                    if (Setting.tutoIndiSymbolTab == 0){
                        View target = findViewById(R.id.indicator_list);
                        showTutorialTip(target, "Tap to see the list of indicators you have created", 'b', 0);
                        Setting.tutoIndiSymbolTab++;
                    } else if (Setting.tutoIndiSymbolTab == 1){
                        View target = findViewById(R.id.join_mail_btn);
                        showTutorialTip(target, "Tap to register receive alert via Email", 'b', 0);
                        Setting.tutoIndiSymbolTab++;
                    } else if (Setting.indiAlarmList.length() > 0 && Setting.tutoIndiSymbolTab >= 2 && Setting.tutoIndiSymbolTab <= 4) {
                        IndiSymbolAdapter.SymbolViewHolder holder = null;
                        // When scrolled, use the first holder whose predecessor is also bound
                        if (Setting.indiAlarmList.length() == 1 || indiAlarmRecycler.computeVerticalScrollOffset() == 0) {
                            holder = (IndiSymbolAdapter.SymbolViewHolder) indiAlarmRecycler.findViewHolderForAdapterPosition(0);
                        } else {
                            int n = 0;
                            for (; n < indiAlarmRecycler.getAdapter().getItemCount()-1; n++) {
                                RecyclerView.ViewHolder h  = this.indiAlarmRecycler.findViewHolderForAdapterPosition(n);
                                RecyclerView.ViewHolder h2 = this.indiAlarmRecycler.findViewHolderForAdapterPosition(n + 1);
                                if (h != null && h2 != null) { holder = (IndiSymbolAdapter.SymbolViewHolder) h2; break;}
                            }
                        }
                        if (holder != null) {
                            switch (Setting.tutoIndiSymbolTab) {
                                case 2:
                                    showTutorialTip(holder.itemView, "Tap inside this to see a list of created Alerts", 'b', 0);
                                    Setting.tutoIndiSymbolTab++;
                                    break;
                                case 3:
                                    showTutorialTip(holder.onOffSwitch, "- On: Receive notifications for all active alerts\n     created for this pair\n- Off: Pause notifications for all active alerts\n     created for this pair", 'b', 0);
                                    Setting.tutoIndiSymbolTab++;
                                    break;
                                case 4:
                                    showTutorialTip(holder.customSoundSwitch, "Turn on to set default custom sound for all\nalert create in next time for this pair", 'b', 0);
                                    Setting.tutoIndiSymbolTab++;
                                    break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Fetches remote config. On success it copies the values into Setting, rebuilds the symbol
     * tables, rotates the server keys and saves everything to the forex_alarm_data preferences. A
     * failed fetch changes nothing. Callers are onResume every 15 minutes, the refresh timer every
     * 10 seconds until a secret key arrives, and reloadConfig.
     */
    public final void fetchRemoteConfig() {

        adHelper = FirebaseRemoteConfig.getInstance();

        // Fetch with a short interval until a secret key has been received
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        long fetchInterval;
        // A 30-second minimum fetch interval applies until a secret key of 10 or more characters
        // is held; after that the remote fetchInterval is used. The settings and defaults calls
        // are not awaited before fetchAndActivate runs.
        if (Setting.secretKey.length() < 10) {
            fetchInterval = 30L;
        } else {
            fetchInterval = Setting.fetchInterval;
        }
        settingsBuilder.setMinimumFetchIntervalInSeconds(fetchInterval);
        FirebaseRemoteConfigSettings configSettings = settingsBuilder.build();
        adHelper.setConfigSettingsAsync(configSettings);

        // Read the default values from res/xml/config.xml
        adHelper.setDefaultsAsync(R.xml.config);

        // Fetch and activate
        adHelper.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public final void onComplete(Task<Boolean> task) {
                // A failed fetch keeps every Setting value from the previous fetch or from the
                // preferences.
                if (task.isSuccessful()) {
                    String previousSecretKey = Setting.secretKey;
                    // When config does not parse, the useQuota assignment is skipped, so the quota
                    // table keeps its old value.
                    cacheJson = new JSONObject();
                    try {
                        cacheJson = new JSONObject(adHelper.getString("config"));
                        Setting.useQuota = cacheJson.getJSONObject("useQuota");
                    } catch (Exception e) {
                    }
                    // Values from the config JSON fall back to their opt defaults when missing.
                    // Values read through getLong, getBoolean and getString come from the
                    // activated config or the XML defaults.
                    Setting.fcmTarget = cacheJson.optInt("fcm_target", 40);
                    Setting.lockVersion = cacheJson.optLong("lockVersion", 100000);
                    Setting.upUseAppInterval = cacheJson.optLong("upUseAppInterval", 86400000);
                    Setting.indiServerTimeOff = cacheJson.optLong("indiServerTimeOff", (3600000) * 3);
                    Setting.indiServerTimeOffCat = cacheJson.optJSONObject("indiServerTimeOff_cat").toString();
                    Setting.catTypeName = cacheJson.optJSONObject("catTypeName").toString();
                    Setting.freeStopTimeValue = cacheJson.optLong("freeStopTime", 0);
                    Setting.optPinInterval = cacheJson.optLong("opPin", 14400000);
                    Setting.maxCondPerAlarm = cacheJson.optInt("maxCondPerAlarm", 20);
                    Setting.maxNotiDraw = cacheJson.optInt("max_noti_draw", 22);
                    Setting.indiMess = adHelper.getString("indiMess");
                    Setting.showErr = adHelper.getBoolean("showErr");
                    Setting.enableFullAdSetting = adHelper.getBoolean("enableFullAdSetting");
                    Setting.enableTopBanner = adHelper.getBoolean("enableTopBanner");
                    Setting.enableMainBigBanner = adHelper.getBoolean("enableMainBigBanner");
                    Setting.updatePackageName = adHelper.getString("updatePackageName");
                    Setting.delayToFullAd = adHelper.getLong("delayToFullAd");
                    Setting.delayReward = adHelper.getLong("delayReward");
                    Setting.currVersion = adHelper.getLong("currVersion");
                    Setting.maxRowToShowMainBig = adHelper.getLong("maxRowToShowMainBig");
                    Setting.optimizeFps = adHelper.getBoolean("optimizeFPS");
                    Setting.forceServer = adHelper.getLong("forceServer");
                    Setting.clickDuration = adHelper.getLong("clickDuration");
                    Setting.fullAdsInterval = adHelper.getLong("fullAdsInterval");
                    Setting.uiNotifyInterval = adHelper.getLong("uiNotifyInterval");
                    Setting.enableRewardVideo = cacheJson.optBoolean("enableRewardVideo", false);
                    Setting.rewardVideoApplyTime = adHelper.getLong("applyRewardVideoFrom");
                    Setting.rewardVideoAmount = adHelper.getLong("rewardVideoAmount");
                    Setting.forceStopFullFeature = adHelper.getBoolean("forceStopFullFeature");
                    Setting.rewardVideoExtend = cacheJson.optLong("rewardVideoExtend", 0);
                    Setting.freeDefaultInterval = cacheJson.optLong("freeDefaultInterval", 900000);
                    Setting.timeLeftToWatchVideo = adHelper.getLong("timeLeftToWatchVideo");
                    Setting.timeAbleCancelRate = adHelper.getLong("timeAbleCancelRate");
                    Setting.enableNewRate = adHelper.getBoolean("enableNewRate");
                    Setting.enablePurchase = cacheJson.optBoolean("enablePurchase", true);
                    Setting.freeLimitAlarm = cacheJson.optLong("freeLimitAlarm", 2);
                    Setting.enableCustomSound = adHelper.getBoolean("enableCustomSound");
                    Setting.useStrictFor = cacheJson.optLong("useStrictFor", 25);
                    Setting.rateInterval = adHelper.getLong("rateInterval");
                    Setting.lockSymbol = adHelper.getString("lockSymbol");
                    Setting.fullAdFlow = adHelper.getLong("fullAdFlow");
                    Setting.fixdelay = adHelper.getLong("fixdelay");
                    Setting.fixdelayF = adHelper.getLong("fixdelayF");
                    Setting.roundSymbol = adHelper.getString("roundSymbol");
                    Setting.offSymbol = adHelper.getString("offSymbol");
                    Setting.forceStopPaidExpire = cacheJson.optBoolean("forceStopPaidExpire", false);
                    Setting.forceStopPaidPeriod = cacheJson.optLong("forceStopPaidPeriod", 604800000);
                    Setting.fetchInterval = adHelper.getLong("fetchInterval");
                    // The secret key changes only to a value longer than 10 characters, so an
                    // empty or short remote value keeps the current key.
                    if (cacheJson.optString("secretKey", "NONE").length() > 10) {
                        Setting.secretKey = cacheJson.optString("secretKey", "NONE");
                    }
                    Setting.alertOption = adHelper.getLong("alertOption");
                    Setting.freeGoldServer = adHelper.getBoolean("freeGoldServer");
                    Setting.forceFreeServerId = adHelper.getLong("forceFreeServer");
                    Setting.marketStateByLocalTimeFlag = adHelper.getBoolean("marketStateByLocalTime");
                    Setting.subsMessage = adHelper.getString("subsText");
                    Setting.extraLock = adHelper.getString("extraLock");
                    Setting.fxOffSetTime = adHelper.getLong("fxOffSetTime");
                    Setting.badTrackingFlag = adHelper.getBoolean("badTracking");
                    Setting.bgRunningTrackingFlag = adHelper.getBoolean("bgRunningTracking");
                    Setting.readDocInterval = adHelper.getLong("readDocInterval");
                    Setting.maxDevicePerOrder = cacheJson.optLong("maxDevicePerOrder", 2);
                    Setting.useFireStore = adHelper.getBoolean("useFireStore");
                    Setting.fcmId = (float) adHelper.getDouble("fcmID");
                    Setting.lockDuration = cacheJson.optLong("lockDuration", 0);
                    Setting.startTime = adHelper.getLong("startTime");
                    Setting.specList = adHelper.getString("specList");
                    Setting.activeSku = adHelper.getString("activeSKU");
                    Setting.subInfoText = adHelper.getString("subInfo");
                    Setting.unSupportList = adHelper.getString("unSupportList");
                    Setting.breakList = adHelper.getString("breakList");
                    Setting.symbolInfo = adHelper.getString("symbolInfo");
                    Setting.symbolIndex = adHelper.getString("symbolIndex");
                    Setting.opPinPopup = (int) adHelper.getLong("opPinPopup");
                    Setting.opPinToast = (int) adHelper.getLong("opPinToast");
                    Setting.checkSubs = adHelper.getBoolean("checkSubs");
                    Setting.presetPrice = adHelper.getBoolean("presetPrice");
                    Setting.showTrial = adHelper.getBoolean("showTrial");
                    Setting.enableTurnSound = adHelper.getBoolean("enableTurnSound");
                    Setting.subPrefix = adHelper.getString("subPrefix");
                    Setting.packageDesc = adHelper.getString("packageDesc");
                    // Users whose appSource is 2 get no purchase delay.
                    Setting.delayPurchase = (Setting.appSource == 2) ? 0: adHelper.getLong("delayPurchase");
                    Setting.notiPriority = adHelper.getLong("notiPriority");
                    Setting.doubleFxb = adHelper.getLong("doubleFXB");
                    Setting.directBinan = adHelper.getLong("directBinan");
                    Setting.minBGInterval = adHelper.getLong("minBGInterval");
                    Setting.rateUpdMode = adHelper.getLong("rateUpdMode");
                    // freeCrypto is the larger of the per-user database value and the remote
                    // value, so neither source can lower the other.
                    Setting.freeCrypto = Math.max(Setting.freeCryptoDb,cacheJson.optLong("freeCrypto", 0));

                    try {
                        // The parsing below stops at the first failure, and values assigned
                        // earlier in this block stay.
                        Setting.forceFreeServer = new JSONObject(Setting.packageDesc);
                        Setting.indiData = new JSONObject(adHelper.getString("indi_data"));
                        var indiDataListPeriod = Setting.toStringList(Setting.indiData.getJSONObject("symbol").names());
                        for (int i = 0; i < indiDataListPeriod.size(); i++) {
                            // Copies each symbol's info from every category without the exchange
                            // marker into symbolInfoMap, keyed by symbol name. A name that appears
                            // in two categories keeps the later category's entry.
                            if (indiDataListPeriod.get(i).indexOf("Binance") < 0) {
                                var nameArray = Setting.indiData.getJSONObject("symbol").getJSONObject(indiDataListPeriod.get(i)).names();
                                for (int j = 0; j < nameArray.length(); j++) {
                                    Setting.symbolInfoMap.put(nameArray.getString(j), Setting.indiData.getJSONObject("symbol").getJSONObject(indiDataListPeriod.get(i)).getJSONObject(nameArray.getString(j)));
                                }
                            }
                        }
                        Setting.symbolInfoNew = Setting.symbolInfoMap.toString();
                        Setting.catTypeNames = new JSONObject(Setting.catTypeName);
                        Setting.priceData = new JSONObject(adHelper.getString("price_data"));

                        // Builds alertModeSeconds from each mode row, with element 1 (default 1)
                        // as the key and element 2 (default 30) as the value. Example: rows [x, 3,
                        // 60] and [y, 4, 300] give {3: 60, 4: 300}.
                        if (Setting.priceData.has("mode")) {
                            JSONArray price_data_array = Setting.priceData.getJSONArray("mode");
                            Setting.alertModeSeconds = new JSONObject();
                            for (int i = 0; i < price_data_array.length(); i++) {
                                Setting.alertModeSeconds.put(price_data_array.getJSONArray(i).optInt(1, 1)+"", price_data_array.getJSONArray(i).optInt(2, 30));
                            }
                        }


                        if (Setting.priceData.has("sym") && Setting.priceData.getJSONObject("sym").length() > 0) {
                            Setting.priceSymbols = Setting.priceData.getJSONObject("sym").toString();
                            SharedPreferences prefs = getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            SharedPreferences prefs2 = getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                            // The per-category symbol lists are rebuilt only when price_data
                            // differs from the copy saved further down on a previous fetch.
                            if (!Setting.priceData.toString().equals(prefs2.getString("price_data", "none"))) {
                                JSONObject tempSub = null;
                                try {
                                    tempSub = new JSONObject(prefs.getString("all_symbol_list", Setting.priceSymbols));
                                } catch (Exception e) {
                                }
                                JSONObject tempObj = new JSONObject();
                                // Categories are walked in cat order; a non-empty server list
                                // wins, and an empty one keeps the list saved before. Example:
                                // server lists A:[x] and B:[] with a saved B:[y] store {A:[x],
                                // B:[y]}. A category empty on the server and absent from the saved
                                // lists is dropped.
                                for (int i = 0; i < Setting.priceData.getJSONArray("cat").length(); i++) {
                                    String symbol = Setting.priceData.getJSONArray("cat").getString(i);
                                    var subsElementArray = Setting.priceData.getJSONObject("sym").getJSONArray(symbol);
                                    if (subsElementArray.length() > 0) {
                                        tempObj.put(symbol, subsElementArray);
                                    } else {
                                        if (tempSub.has(symbol)) {
                                            tempObj.put(symbol, tempSub.getJSONArray(symbol));
                                        }
                                    }
                                }

                                editor.putString("all_symbol_list", tempObj.toString());
                                editor.commit();
                                isPriceDataUpdated = true;
                            }
                        }
                    } catch (Exception e) {

                    }
                    Setting.fakeComeback =adHelper.getLong("fakeComback");

                    var shouldUpdateKey = false;


                    // Each server key is replaced only by a different value longer than 10
                    // characters. Any replacement marks the whole set of keys for saving and
                    // clears the receiver's cached URLs.
                    if (cacheJson.optString("nhkey", "NONE").length() > 10
                            && !cacheJson.optString("nhkey", "NONE").equals(AppState.nhKey)) {
                        AppState.nhKey = cacheJson.optString("nhkey", "NONE");
                        shouldUpdateKey = true;
                    }

                    if (cacheJson.optString("bkkey", "NONE").length() > 10
                            && !cacheJson.optString("bkkey", "NONE").equals(AppState.bkKey)) {
                        AppState.bkKey = cacheJson.optString("bkkey", "NONE");
                        shouldUpdateKey = true;
                    }

                    if (cacheJson.optString("masterkey", "NONE").length() > 10
                            && !cacheJson.optString("masterkey", "NONE").equals(AppState.masterKey)) {
                        AppState.masterKey = cacheJson.optString("masterkey", "NONE");
                        shouldUpdateKey = true;
                    }

                    if (cacheJson.optString("athkey", "NONE").length() > 10
                            && !cacheJson.optString("athkey", "NONE").equals(AppState.athKey)) {
                        AppState.athKey = cacheJson.optString("athkey", "NONE");
                        shouldUpdateKey = true;
                    }

                    if (cacheJson.optString("miKey", "NONE").length() > 10
                            && !cacheJson.optString("miKey", "NONE").equals(AppState.miKey)) {
                        AppState.miKey = cacheJson.optString("miKey", "NONE");
                        shouldUpdateKey = true;
                    }


                    Setting.useZip=adHelper.getBoolean("useZip");
                    selectedSku = adHelper.getString("mess");

                    try {
                        SharedPreferences prefs = getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        String listSymbolJsonAdd = adHelper.getString("listSymbolJsonAdd");
                        // symbol_list is rebuilt only when listSymbolJsonAdd changes. It is made
                        // of the built-in array below plus every remote entry that has an s field.
                        // The built-in array is always the base, so a remote entry dropped later
                        // also disappears from the list.
                        if (!listSymbolJsonAdd.equals(prefs.getString("listSymbolJsonAdd", "none"))) {
                            // Built-in symbol entries with o, s and d fields; remote entries are
                            // appended in the same shape.
                            final String listSymbol="[{\"o\":27,\"s\":\"NZDJPY\",\"d\":3},{\"o\":14,\"s\":\"EURCHF\",\"d\":5},{\"o\":137,\"s\":\"GBPNOK\",\"d\":5},{\"o\":1863,\"s\":\"NOKJPY\",\"d\":3},{\"o\":17,\"s\":\"EURGBP\",\"d\":5},{\"o\":51,\"s\":\"XAUUSD\",\"d\":2},{\"o\":19,\"s\":\"EURNOK\",\"d\":4},{\"o\":41,\"s\":\"USDSGD\",\"d\":5},{\"o\":1893,\"s\":\"ZARJPY\",\"d\":3},{\"o\":12,\"s\":\"CADJPY\",\"d\":3},{\"o\":21,\"s\":\"EURPLN\",\"d\":5},{\"o\":1236,\"s\":\"GBPSEK\",\"d\":5},{\"o\":23,\"s\":\"EURTRY\",\"d\":5},{\"o\":36,\"s\":\"USDMXN\",\"d\":4},{\"o\":4,\"s\":\"GBPJPY\",\"d\":3},{\"o\":2729,\"s\":\"AUS200\",\"d\":0},{\"o\":45,\"s\":\"USDZAR\",\"d\":5},{\"o\":13,\"s\":\"EURCAD\",\"d\":5},{\"o\":1233,\"s\":\"EURZAR\",\"d\":5},{\"o\":2872,\"s\":\"GBPMXN\",\"d\":3},{\"o\":1246,\"s\":\"EURSGD\",\"d\":5},{\"o\":18,\"s\":\"EURHUF\",\"d\":2},{\"o\":22,\"s\":\"EURSEK\",\"d\":4},{\"o\":10,\"s\":\"AUDNZD\",\"d\":5},{\"o\":2482,\"s\":\"US2000\",\"d\":2},{\"o\":1234,\"s\":\"AUDSGD\",\"d\":5},{\"o\":31,\"s\":\"USDCZK\",\"d\":5},{\"o\":26,\"s\":\"NZDCAD\",\"d\":5},{\"o\":9,\"s\":\"AUDJPY\",\"d\":3},{\"o\":7,\"s\":\"EURJPY\",\"d\":3},{\"o\":25,\"s\":\"GBPCHF\",\"d\":5},{\"o\":37,\"s\":\"USDNOK\",\"d\":5},{\"o\":29,\"s\":\"USDCHF\",\"d\":5},{\"o\":1245,\"s\":\"CHFSGD\",\"d\":5},{\"o\":49,\"s\":\"NZDCHF\",\"d\":5},{\"o\":5,\"s\":\"USDCAD\",\"d\":5},{\"o\":107,\"s\":\"GBPAUD\",\"d\":5},{\"o\":3240,\"s\":\"NOKSEK\",\"d\":4},{\"o\":46,\"s\":\"CHFJPY\",\"d\":3},{\"o\":40,\"s\":\"USDSEK\",\"d\":4},{\"o\":47,\"s\":\"AUDCHF\",\"d\":5},{\"o\":1247,\"s\":\"GBPSGD\",\"d\":5},{\"o\":20,\"s\":\"EURNZD\",\"d\":5},{\"o\":1,\"s\":\"EURUSD\",\"d\":5},{\"o\":2114,\"s\":\"EURMXN\",\"d\":2},{\"o\":103,\"s\":\"CADCHF\",\"d\":5},{\"o\":42,\"s\":\"USDTHB\",\"d\":2},{\"o\":15,\"s\":\"EURCZK\",\"d\":5},{\"o\":2,\"s\":\"GBPUSD\",\"d\":5},{\"o\":38,\"s\":\"USDPLN\",\"d\":5},{\"o\":131,\"s\":\"SGDJPY\",\"d\":3},{\"o\":48,\"s\":\"GBPNZD\",\"d\":5},{\"o\":24,\"s\":\"GBPCAD\",\"d\":5},{\"o\":50,\"s\":\"XAGUSD\",\"d\":2},{\"o\":2119,\"s\":\"XAUEUR\",\"d\":2},{\"o\":2115,\"s\":\"XAUAUD\",\"d\":2},{\"o\":11,\"s\":\"AUDUSD\",\"d\":5},{\"o\":122448,\"s\":\"HK50\",\"d\":1},{\"o\":8,\"s\":\"AUDCAD\",\"d\":5},{\"o\":2012,\"s\":\"GBPTRY\",\"d\":2},{\"o\":3001,\"s\":\"JPN225\",\"d\":0},{\"o\":3,\"s\":\"USDJPY\",\"d\":3},{\"o\":5779,\"s\":\"USDCNH\",\"d\":4},{\"o\":2090,\"s\":\"SEKJPY\",\"d\":3},{\"o\":122449,\"s\":\"IT40\",\"d\":1},{\"o\":6,\"s\":\"EURAUD\",\"d\":5},{\"o\":33,\"s\":\"USDHKD\",\"d\":5},{\"o\":34,\"s\":\"USDHUF\",\"d\":2},{\"o\":3473,\"s\":\"XAGEUR\",\"d\":3},{\"o\":28,\"s\":\"NZDUSD\",\"d\":5},{\"o\":2076,\"s\":\"USDRUB\",\"d\":2},{\"o\":43,\"s\":\"USDTRY\",\"d\":5},{\"o\":2348,\"s\":\"NAS100\",\"d\":0}]";
                            var jsonListAdd = new JSONArray(listSymbol);
                            var preAddArray = new JSONArray(listSymbolJsonAdd);
                            for (int i = 0; i < preAddArray.length(); i++) {
                                JSONObject tempObj = preAddArray.getJSONObject(i);
                                if(!tempObj.optString("s","NONE").equals("NONE")){
                                    jsonListAdd.put(tempObj);
                                }
                            }

                            editor.putString("symbol_list", jsonListAdd.toString());
                            editor.putString("listSymbolJsonAdd", listSymbolJsonAdd);
                            editor.commit();
                            isSoundEnabled = true;
                        }
                    } catch (Exception e) {
                    }


                    // Everything read above is saved. The commit waits until after the
                    // freeLimitAlarm block, but lockSymbol, extraLock and delayToFullAd were
                    // already put, so the changes that block makes to them stay in memory only.
                    SharedPreferences prefsX = getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorX = prefsX.edit();
                    editorX.putLong("upUseAppInterval", Setting.upUseAppInterval);
                    editorX.putLong("indiServerTimeOff", Setting.indiServerTimeOff);
                    editorX.putString("indiServerTimeOff_cat", Setting.indiServerTimeOffCat);
                    editorX.putString("catTypeName", Setting.catTypeName);
                    editorX.putLong("freeStopTime", Setting.freeStopTimeValue);
                    editorX.putLong("optPinInterval", Setting.optPinInterval);
                    editorX.putInt("maxCondPerAlarm", Setting.maxCondPerAlarm);
                    editorX.putInt("max_noti_draw", Setting.maxNotiDraw);
                    editorX.putString("indiMess", Setting.indiMess);
                    editorX.putInt("fcm_target", Setting.fcmTarget);
                    editorX.putLong("lockVersion", Setting.lockVersion);
                    editorX.putBoolean("enableFullAdSetting", Setting.enableFullAdSetting);
                    editorX.putBoolean("showErr", Setting.showErr);
                    editorX.putBoolean("enableTopBanner", Setting.enableTopBanner);
                    editorX.putBoolean("enableMainBigBanner", Setting.enableMainBigBanner);
                    editorX.putString("updatePackageName", Setting.updatePackageName);
                    editorX.putLong("delayToFullAd", Setting.delayToFullAd);
                    editorX.putLong("delayReward", Setting.delayReward);
                    editorX.putLong("currVersion", Setting.currVersion);
                    editorX.putLong("maxRowToShowMainBig", Setting.maxRowToShowMainBig);
                    editorX.putBoolean("optimizeFPS", Setting.optimizeFps);
                    editorX.putLong("forceServer", Setting.forceServer);
                    editorX.putLong("clickDuration", Setting.clickDuration);
                    editorX.putLong("fullAdsInterval", Setting.fullAdsInterval);
                    editorX.putLong("uiNotifyInterval", Setting.uiNotifyInterval);
                    editorX.putBoolean("enableRewardVideo", Setting.enableRewardVideo);
                    editorX.putLong("applyRewardVideoFrom", Setting.rewardVideoApplyTime);
                    editorX.putLong("rewardVideoAmount", Setting.rewardVideoAmount);
                    editorX.putBoolean("forceStopFullFeature", Setting.forceStopFullFeature);
                    editorX.putLong("rewardVideoExtend", Setting.rewardVideoExtend);
                    editorX.putLong("freeDefaultInterval", Setting.freeDefaultInterval);
                    editorX.putLong("timeLeftToWatchVideo", Setting.timeLeftToWatchVideo);
                    editorX.putLong("timeAbleCancelRate", Setting.timeAbleCancelRate);
                    editorX.putBoolean("enableNewRate", Setting.enableNewRate);
                    editorX.putBoolean("enablePurchase", Setting.enablePurchase);
                    editorX.putLong("freeLimitAlarm", Setting.freeLimitAlarm);
                    editorX.putBoolean("enableCustomSound", Setting.enableCustomSound);
                    editorX.putLong("useStrictFor", Setting.useStrictFor);
                    editorX.putLong("rateInterval", Setting.rateInterval);
                    editorX.putString("lockSymbol", Setting.lockSymbol);
                    editorX.putLong("fullAdFlow", Setting.fullAdFlow);

                    editorX.putLong("fixdelay", Setting.fixdelay);
                    editorX.putLong("fixdelayF", Setting.fixdelayF);
                    editorX.putString("roundSymbol", Setting.roundSymbol);
                    editorX.putString("offSymbol", Setting.offSymbol);
                    editorX.putBoolean("forceStopPaidExpire", Setting.forceStopPaidExpire);
                    editorX.putLong("forceStopPaidPeriod", Setting.forceStopPaidPeriod);
                    editorX.putLong("fetchInterval", Setting.fetchInterval);
                    editorX.putString("secretKey", Setting.secretKey);


                    editorX.putLong("alertOption", Setting.alertOption);
                    editorX.putBoolean("freeGoldServer", Setting.freeGoldServer);
                    editorX.putLong("forceFreeServer", Setting.forceFreeServerId);
                    editorX.putBoolean("marketStateByLocalTime", Setting.marketStateByLocalTimeFlag);
                    editorX.putString("subsText", Setting.subsMessage);
                    editorX.putString("extraLock", Setting.extraLock);
                    editorX.putLong("fxOffSetTime", Setting.fxOffSetTime);

                    editorX.putBoolean("badTracking", Setting.badTrackingFlag);
                    editorX.putBoolean("bgRunningTracking", Setting.bgRunningTrackingFlag);
                    editorX.putLong("readDocInterval", Setting.readDocInterval);
                    editorX.putLong("maxDevicePerOrder", Setting.maxDevicePerOrder);
                    editorX.putBoolean("useFireStore", Setting.useFireStore);
                    editorX.putFloat("fcmID", Setting.fcmId);
                    editorX.putLong("lockDuration", Setting.lockDuration);
                    editorX.putLong("startTime", Setting.startTime);
                    editorX.putString("specList", Setting.specList);
                    editorX.putString("activeSKU", Setting.activeSku);
                    editorX.putString("subInfo", Setting.subInfoText);
                    editorX.putString("unSupportList", Setting.unSupportList);
                    editorX.putString("breakList", Setting.breakList);

                    editorX.putBoolean("useZip", Setting.useZip);
                    editorX.putString("symbolIndex", Setting.symbolIndex);
                    editorX.putString("symbolInfo", Setting.symbolInfo);
                    editorX.putInt("opPinPopup", Setting.opPinPopup);
                    editorX.putInt("opPinToast", Setting.opPinToast);
                    editorX.putBoolean("checkSubs", Setting.checkSubs);
                    editorX.putBoolean("presetPrice", Setting.presetPrice);
                    editorX.putBoolean("showTrial", Setting.showTrial);
                    editorX.putBoolean("enableTurnSound", Setting.enableTurnSound);

                    editorX.putString("subPrefix", Setting.subPrefix);
                    editorX.putString("packageDesc", Setting.packageDesc);
                    editorX.putLong("fakeComback", Setting.fakeComeback);

                    editorX.putLong("delayPurchase", Setting.delayPurchase);
                    editorX.putLong("notiPriority", Setting.notiPriority);
                    editorX.putLong("doubleFXB", Setting.doubleFxb);
                    editorX.putLong("directBinan", Setting.directBinan);
                    editorX.putLong("rateUpdMode", Setting.rateUpdMode);
                    editorX.putLong("freeCrypto", Setting.freeCrypto);
                    editorX.putLong("minBGInterval", Setting.minBGInterval);
                    editorX.putString("indi_data", Setting.indiData.toString());
                    editorX.putString("price_data", Setting.priceData.toString());
                    editorX.putString("useQuota", Setting.useQuota.toString());


                    editorX.putString("symbolInfo_new", Setting.symbolInfoNew);

                    if (shouldUpdateKey) {
                        editorX.putString("nhkey", AppState.nhKey);
                        editorX.putString("bkkey", AppState.bkKey);
                        editorX.putString("masterkey", AppState.masterKey);
                        editorX.putString("athkey", AppState.athKey);
                        editorX.putString("miKey", AppState.miKey);
                        // Clear the values cached by the receiver so that the new keys are used
                        AlarmReceiver.defaultUrl = "";
                        AlarmReceiver.serverUrl = "";
                        AlarmReceiver.apiKey = "";
                        AlarmReceiver.apiBase = "";
                    }



                    // With freeLimitAlarm 0, the full-screen ad delay is pushed far ahead. Free
                    // users who never bought and have a lockDuration but no reward yet also get
                    // updateUser set, so onResume resyncs them. Their locked symbols are cleared,
                    // and lastUpdateTime opens a five-minute window.
                    if(Setting.freeLimitAlarm==0){
                        Setting.delayToFullAd = 157694056600000L;
                        try {
                            if (!Setting.isPaid && !Setting.hasOnePurchase && Setting.lockDuration > 0 && Setting.fullReward == 0) {
                                        Setting.updateUser = true;
                                        Setting.lockSymbol = "NONE";
                                        Setting.extraLock = "NONE";
                                        lastUpdateTime = System.currentTimeMillis() + 300000;
                            }
                        } catch (Exception e) {
                        }
                    }

                    editorX.commit();

                    Setting.savePrivateData(getApplicationContext());



                    // Buyers also get extraLock appended to lockSymbol in memory. lockSymbol is
                    // reset from the remote value earlier in each successful fetch, so the append
                    // does not pile up across fetches.
                    if (Setting.hasOnePurchase) {

                        Setting.lockSymbol += ("," + Setting.extraLock);
                    }


                    try {
                        // A secret key has just been received for the first time
                        if(Setting.secretKey.length()>10&& previousSecretKey.length()<10){
                            // Runs the resume work again now and once more after 3 seconds, each
                            // run restarting the refresh timer. A new user's tutoStep also moves
                            // from 0 to 1 and is saved.
                            MainActivity.instance.onResume();
                            new Handler().postDelayed(() -> {
                                MainActivity.instance.onResume();
                            }, 3000);

                            if (Setting.tutoStep == 0) {
                                Setting.tutoStep = 1;
                                SharedPreferences prefsZ = getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorZ = prefsZ.edit();
                                editorZ.putInt("tutoStep", Setting.tutoStep);
                                editorZ.commit();
                            }
                        }
                    }catch (Exception e){}
                }
            }
        });

    }

    // Fetches the remote config again, as onResume asks when Setting.reinitConfig is set.
    public final void reloadConfig() {
        fetchRemoteConfig();
    }

    /**
     * Posts get_a for the indicator alerts and returns true only when a request was queued. Type 0
     * replaces the whole list, type 1 merges only history, and other types are ignored on reply.
     * Nothing is sent before the user has an id, a firstLaunch time and a secret key of 11 or more
     * characters. Nothing is sent while AlarmReceiver.serverUrl is 10 characters or fewer after
     * AppState.init.
     */
    public final boolean requestIndiAlarms(int requestType, boolean forceLoad) {
        if (Setting.newUserId == 0 || Setting.firstLaunch < 1 || Setting.secretKey.length() < 11) {
            return false;
        }

        AppState.init(instance.getApplicationContext());
        if (AlarmReceiver.serverUrl.length() <= 10) return false;

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(instance.getApplicationContext());

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("k", AlarmReceiver.apiKey);
            requestBody.put("t", requestType);
            requestBody.put("u", Setting.newUserId);
            requestBody.put("d", Settings.Secure.getString(getContentResolver(), "android_id"));
        } catch (Exception ignored) {
        }

        // Forced calls and calls with a new type always go; otherwise 15000 ms must pass since the
        // last send. Example: type 0 at 0 s, then type 0 again at 10 s is skipped, while type 1 at
        // 10 s is sent. The time and type are recorded before any reply arrives.
        if (forceLoad || System.currentTimeMillis() - firstUseTime >= 15000 || requestType != selectedTab) {

            selectedTab = requestType;
            firstUseTime = System.currentTimeMillis();

            GzipPostRequest request = new GzipPostRequest(
                    AlarmReceiver.apiBase + "get_a",
                    requestBody,

                    // ---- SUCCESS HANDLER ----
                    new Response.Listener() {
                        @Override
                        public final void onResponse(Object result) {
                            // Only a reply whose s is 1 carries alerts, under a. The values 0 and
                            // 4, and any other value, only show a toast when showErr is set.
                            JSONObject response = (JSONObject) result;

                            int statusCode = response.optInt("s", 0);

                            if (statusCode == 1) {
                                try {
                                    // An empty list in a type 0 reply clears the alerts, the count
                                    // map and the registry, and marks the sync done with
                                    // syncIndiAlert 2. An empty history reply changes nothing.
                                    if (response.getJSONArray("a").length() <= 0) {
                                        // Clear stored alerts when the server has none
                                        if (requestType == 0) {
                                            SharedPreferences sharedPref = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            Setting.indiAlarmList = new JSONObject();
                                            Setting.indiAlarmCount = new JSONObject();
                                            Setting.indiRegList = new JSONObject();
                                            editor.putString("indi_alarm_list", Setting.indiAlarmList.toString());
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

                                        // New maps are built and assigned to Setting only after
                                        // the loop. A malformed row, for example data or his that
                                        // is not valid JSON, throws and leaves the old list and
                                        // state untouched.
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
                                                // Sound URIs longer than two characters get their
                                                // own channel. It is named after the ringtone title,
                                                // or after the fixed fallback name when the title
                                                // cannot be read.
                                                String ringtoneName;
                                                try {
                                                    Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(rawArray.getJSONObject(i).getString("sound")));
                                                    ringtoneName = ringtone.getTitle(getApplicationContext());
                                                } catch (Exception f) {
                                                    ringtoneName = "Indicator Notification".split("/")["Indicator Notification".split("/").length - 1];
                                                }
                                                IndiAlertDetailFragment.createAlarmChannel(getApplicationContext(), rawArray.getJSONObject(i).getString("sound"), ringtoneName);
                                            }

                                            // Per-symbol state: active takes the state of that
                                            // symbol's last row in the reply. The sound is carried
                                            // over from the previous indiAlarmState, or left empty
                                            // for a new symbol.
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

                                            if (!finalAlarmList.has(eachSymbol)) {
                                                JSONObject symbolAlarms = new JSONObject();
                                                symbolAlarms.put(eachAlertId + "", eachItem);
                                                finalAlarmList.put(eachSymbol, symbolAlarms);
                                            } else {
                                                finalAlarmList.getJSONObject(eachSymbol).put(eachAlertId + "", eachItem);
                                            }
                                        }

                                        // save indiAlarmList from server to local
                                        if (customSort) {
                                            // Preserve custom user sort order when syncing with server
                                            JSONObject sortedFinalAlarmList = new JSONObject();
                                            if (Setting.indiAlarmList.length() > 0) {
                                                JSONArray oldOrder = Setting.indiAlarmList.names();
                                                for (int i = 0; i < oldOrder.length(); i++) {
                                                    if (finalAlarmList.has(oldOrder.getString(i))) {
                                                        sortedFinalAlarmList.put(oldOrder.getString(i), finalAlarmList.getJSONObject(oldOrder.getString(i)));
                                                    }
                                                }
                                            }
                                            JSONArray newSymbols = finalAlarmList.names();
                                            for (int i = 0; i < newSymbols.length(); i++) {
                                                if (!sortedFinalAlarmList.has(newSymbols.getString(i))) {
                                                    sortedFinalAlarmList.put(newSymbols.getString(i), finalAlarmList.getJSONObject(newSymbols.getString(i)));
                                                }
                                            }
                                            Setting.indiAlarmList = sortedFinalAlarmList;
                                        } else {
                                            Setting.indiAlarmList = finalAlarmList;
                                        }
                                        Setting.indiAlarmState = finalIndiAlarmState;

                                        // update registry
                                        JSONObject registry = buildRegistry(Setting.indiAlarmList);
                                        // The count and registry maps are rebuilt from the new
                                        // list, so countSymbols and the quota checks match it.
                                        Setting.indiAlarmCount = registry.getJSONObject("count");
                                        Setting.indiRegList = registry.getJSONObject("reg");

                                    } else if (requestType == 1) {
                                        // Merge history into the existing alerts
                                        for (int i = 0; i < rawArray.length(); i++) {
                                            // History rows attach his to existing alerts by id. An
                                            // open history dialog for the same alert, whose id is
                                            // held in AlertHistoryFragment.lastDismissTime, is
                                            // redrawn with the new data.
                                            String entryId = rawArray.getJSONObject(i).getLong("id") + "";
                                            setHistory(entryId, rawArray.getJSONObject(i).getString("his"));

                                            try {
                                                if (AlertHistoryFragment.lastDismissTime > 0
                                                        && AlertHistoryFragment.instance != null
                                                        && AlertHistoryFragment.lastDismissTime == rawArray.getJSONObject(i).getLong("id")) {
                                                    AlertHistoryFragment.alertData = Setting.indiAlarmList
                                                            .getJSONObject(rawArray.getJSONObject(i).getString("symbol"))
                                                            .getJSONObject(AlertHistoryFragment.lastDismissTime + "");
                                                    AlertHistoryFragment.instance.setupRecyclerView();
                                                }
                                            } catch (Exception e) {
                                                // cannot write history
                                            }
                                        }

                                        // Persist updated history to SharedPreferences
                                        SharedPreferences historyPrefs = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor historyEditor = historyPrefs.edit();
                                        historyEditor.putString("indi_alarm_list", Setting.indiAlarmList.toString());
                                        historyEditor.commit();
                                        return;
                                    } else {
                                        return;
                                    }

                                    // Persist sync data to SharedPreferences
                                    SharedPreferences sharedPref = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                    // Saves all four maps. syncIndiAlert 2 lifts the wait that
                                    // showIndiAlert, showIndiUpdate and handleAddAction impose.
                                    // The list is redrawn only when the indicator tab is the saved
                                    // tab.
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("indi_alarm_state", Setting.indiAlarmState.toString());
                                    editor.putString("indi_alarm_list", Setting.indiAlarmList.toString());
                                    editor.putString("indi_count_list", Setting.indiAlarmCount.toString());
                                    editor.putString("indi_reg_list", Setting.indiRegList.toString());
                                    Setting.syncIndiAlert = 2;
                                    editor.putInt("syncIndiAlert", Setting.syncIndiAlert);
                                    editor.commit();

                                    // Refresh UI if currently in the indicator tab
                                    if (Setting.lastNavIndex == MainActivity.TAB_INDICATOR) {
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
                    new NoOpErrorListener()
            );

            // Network errors are dropped by the no-op listener. Because firstUseTime was already
            // updated, a non-forced retry waits out the 15-second throttle. The request uses no
            // cache, a 10-second timeout and no retries.
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2f));
            requestQueue.add(request);
            return true;
        }
        return false;
    }

    /** Format timestamp to readable date string. */
    public final String formatDate(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        // Long month name, day, year and 12-hour time in English, in the device time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd yyyy, h:mm aa", new Locale("en"));
        return sdf.format(cal.getTime());
    }

    /**
     * Price counterpart of requestIndiAlarms. It posts get_price under the same preconditions and
     * keeps cloud alerts in Setting.subInfo keyed by id.
     */
    public final boolean requestPriceAlarms(int requestType, boolean forceLoad) {
        if (Setting.newUserId == 0 || Setting.firstLaunch < 1 || Setting.secretKey.length() < 11) {
            return false;
        }

        AppState.init(instance.getApplicationContext());
        if (AlarmReceiver.serverUrl.length() <= 10) return false;

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(instance.getApplicationContext());

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("k", AlarmReceiver.apiKey);
            requestBody.put("t", requestType);
            requestBody.put("u", Setting.newUserId);
            requestBody.put("d", Settings.Secure.getString(getContentResolver(), "android_id"));
        } catch (Exception ignored) {
        }

        // Same throttle but 30000 ms (30 s), measured from lastPriceTime, the last price request
        // sent. The type check compares against lastPriceRequestType, not
        // selectedTab.
        if (forceLoad || System.currentTimeMillis() - lastPriceTime >= 30000 || requestType != lastPriceRequestType) {

            lastPriceRequestType = requestType;
            lastPriceTime = System.currentTimeMillis();

            GzipPostRequest request = new GzipPostRequest(
                    AlarmReceiver.apiBase + "get_price",
                    requestBody,

                    // ---- SUCCESS HANDLER ----
                    new Response.Listener() {
                        @Override
                        public final void onResponse(Object result) {
                            JSONObject response = (JSONObject) result;

                            int statusCode = response.optInt("s", 0);

                            if (statusCode == 1) {
                                try {
                                    // An empty type 0 reply clears the cloud alerts and their
                                    // state. An empty history reply changes nothing.
                                    if (response.getJSONArray("a").length() <= 0) {
                                        // Clear stored alerts when the server has none
                                        if (requestType == 0) {
                                            SharedPreferences sharedPref = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            Setting.subInfo = new JSONObject();
                                            Setting.priceAlarmState = new JSONObject();
                                            editor.putString("price_alert", Setting.subInfo.toString());
                                            editor.putString("price_alarm_state", Setting.priceAlarmState.toString());
                                            editor.commit();
                                        }
                                        return;
                                    }

                                    JSONArray rawArray = response.getJSONArray("a");

                                    if (requestType == 0) {
                                        // Parse alarms keyed by id
                                        JSONObject finalSubInfo = new JSONObject();

                                        // Rows are copied with defaults for missing fields:
                                        // alert_mode 1, empty sounds, data {} and his []. A row
                                        // without id or symbol throws, and since subInfo is
                                        // assigned after the loop, the list is not replaced.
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
                                                // Up and down sounds get separate channels when
                                                // their URI is longer than two characters.
                                                String ringtoneName;
                                                try {
                                                    Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(eachItem.getString("sound_up")));
                                                    ringtoneName = ringtone.getTitle(getApplicationContext());
                                                } catch (Exception f) {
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

                                        Setting.subInfo = finalSubInfo;

                                        SharedPreferences sharedPref = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("price_alert", Setting.subInfo.toString());
                                        editor.commit();

                                        // Refresh UI if currently in the price detail tab
                                        if (Setting.lastNavIndex == MainActivity.TAB_CLOUD) {
                                            // Only the cloud tab is redrawn here. The other tabs
                                            // keep their lists, and a later refreshPriceAlerts
                                            // shows the new data.
                                            MainActivity.instance.refreshPriceAlerts();
                                        }

                                    } else if (requestType == 1) {
                                        // Merge history into the existing alerts
                                        for (int i = 0; i < rawArray.length(); i++) {
                                            // History rows are matched to existing alerts by id,
                                            // and rows for unknown ids are skipped by the catch.
                                            long id = rawArray.getJSONObject(i).getLong("id");
                                            JSONObject thisJsonObject = rawArray.getJSONObject(i);
                                            try {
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
                                            // An open price history dialog is redrawn from the
                                            // alert keyed by PriceHistoryFragment.historyTime, the
                                            // id it was opened for.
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
                    new NoOpErrorListener()
            );

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2f));
            requestQueue.add(request);
            return true;
        }
        return false;
    }

    /** Returns the first value of the checker's pending params, or null. */
    public final String getFirstAccountKey() {
        try {
            // names() follows the key order of pendingParams, so the result is the value stored
            // under its first key.
            if (account.pendingParams.length() > 0) {
                return account.pendingParams.optString(
                        account.pendingParams.names().getString(0), null);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Initialize the WebView settings and client.
     */
    public final void initWebView() {
        // Prepares the in-app web view used by openLink. Scripting, DOM storage and zoom are
        // enabled, links go through ExternalLinkWebViewClient, and the frame stays hidden until a
        // page is opened.
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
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
        customSort = sharedPref.getBoolean("isCustomSort", false);

        // The stored list is read only when the in-memory list is missing or empty, so edits
        // already held in memory are kept.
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
            // upgradeAlarmStruct runs on every load. The two migrations below run once each,
            // guarded by flags saved in the preferences.
            alarmList = Setting.upgradeAlarmStruct(alarmList, MainActivity.this);

            // One-time migration of the alarm structure (2243)
            if (!Setting.isUpdatedNewAlarmStructBefore2243) {

                // Mark this update as done (saved to Prefs below)
                Setting.isUpdatedNewAlarmStructBefore2243 = true;

                for (int i = 0; i < alarmList.length(); i++) {
                    // If the first alarm's condition is 2, swap it with the second
                    if (alarmList.getJSONArray(i).getJSONObject(0).optInt("cond", 1) == 2) {
                        // Swap item 0 and item 1 inside this group.
                        JSONObject clonedAlarm0 = new JSONObject(alarmList.getJSONArray(i).getJSONObject(0).toString());
                        // Example: the pair [{cond 2}, {cond 1}] becomes [{cond 1}, {cond 2}].
                        // Both objects are copied through toString before being put back, so each
                        // slot receives a fresh object.
                        JSONObject clonedAlarm1 = new JSONObject(alarmList.getJSONArray(i).getJSONObject(1).toString());

                        alarmList.getJSONArray(i).put(0, clonedAlarm1);
                        alarmList.getJSONArray(i).put(1, clonedAlarm0);
                        isUpdated = true;
                    }
                }

                // Save the updated list and the new mark to SP
                SharedPreferences sp = getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor spEditor = sp.edit();

                spEditor.putBoolean("isUpdatedNewAlarmStruct_before_2243", true);
                if (isUpdated) {
                    spEditor.putString("list_alarm", alarmList.toString());
                }
                spEditor.commit();
            }

            // One-time migration (2246): set alert mode, reset lnoti and assign fresh ids
            if (!Setting.isUpdatedNewAlarmStructBefore2246) {
                // The flag is set in memory before the work. If priceData has no mode array, the
                // exception skips the save, so the stored flag stays false and the migration runs
                // again after a restart.
                Setting.isUpdatedNewAlarmStructBefore2246 = true;

                JSONArray alertTypes = Setting.priceData.getJSONArray("mode");
                // toneId defaults to the first mode's id. When the chosen interval is 30 seconds
                // or more, the mode whose seconds match it is used instead. Example: modes [a, 1,
                // 30] and [b, 2, 60] with a 60-second interval give toneId 2.
                int toneId = alertTypes.getJSONArray(0).optInt(1);

                if (Setting.intervalSeconds[Setting.alertType] >= 30) {
                    for (int k = 0; k < alertTypes.length(); k++) {
                        if (alertTypes.getJSONArray(k).optInt(2) == Setting.intervalSeconds[Setting.alertType]) {
                            toneId = alertTypes.getJSONArray(k).optInt(1);
                            break;
                        }
                    }
                }

                // Each side gets a new id counting up from the current time: pair i gets time + 2i
                // and time + 2i + 1, so ids are unique within the list.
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

                alarmList = MainActivity.sortObjectsBySymbol(alarmList);

                // Save the updated list and the new mark to SP
                SharedPreferences sp = getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor spEditor = sp.edit();
                spEditor.putBoolean("isUpdatedNewAlarmStruct_before_2246", true);
                if (hasAlarms) {
                    spEditor.putString("list_alarm", alarmList.toString());
                }
                spEditor.commit();
            }

            AddAlarmActivity.alarmList = alarmList;
            AlarmReceiver.alarmList = alarmList;
        } catch (Exception e) {
        }
    }

    // Loads the stored alarm list once the preferences are in, as onCreate calls it.
    public final void initData() {
        loadAlarmData();
    }

    /**
     * Opens the shop dialog and logs the given location to analytics. Cheat lock applies when
     * lockState is 100 or more, or 2 or more while forceStopPaidExpire is set. Example: lockState
     * 50 without forceStopPaidExpire still opens the shop. A locked user instead loses paid
     * status, is marked as a buyer and sees a non-cancelable notice.
     */
    public final void openShop(String location) {
        if (Setting.forceStopPaidExpire && Setting.cheatLockStatus >= 2L || Setting.cheatLockStatus >= 100L) {
            try {
                SharedPreferences.Editor editor = this.getSharedPreferences("forex_alarm_data", 0).edit();
                Setting.isPaid = false;
                editor.putBoolean("isPaid", false);
                Setting.hasOnePurchase = true;
                editor.putBoolean("hasOnePurchase", true);
                editor.commit();
                DialogFragment cheatNotice = new CheatBannedFragment();
                cheatNotice.setCancelable(false);
                cheatNotice.show(getSupportFragmentManager(), "Cheat Notice");
            } catch (Exception ignored) {}
            return;
        }

        try {
            // One ShopDialog is reused and shown only when not already attached. Once billing has
            // connected (responseCode above -1), the activity becomes its listener and an existing
            // view is refreshed.
            if (consentForm == null) {
                consentForm = new ShopDialog();
            }
            if (!isIndiFragmentShowing()) {
                consentForm.show(getSupportFragmentManager(), "dialog");
                BillingManager manager = billingManager;
                if (manager != null && manager.responseCode > -1) {
                    ShopDialog dialog = consentForm;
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

        // A device over its order's limit also sees the limit dialog, shown on top of the shop.
        if (Setting.isLockDevice) {
            try {
                Settings.Secure.getString(getContentResolver(), "android_id");
                String tag = Setting.tag;
                new LimitDialog().show(getSupportFragmentManager(), "Limit Device");
            } catch (Exception ignored) {}
        }
    }

    @Override
    public final void onTutorialClosed() {
        // Saves all six tutorial counters, empties the callout queue and asks for the next tip, so
        // closing one tip leads into the next step.
        try {
            SharedPreferences.Editor editor = this.getSharedPreferences("forex_alarm_data",0).edit();
            editor.putInt("tuto_price_tab", Setting.tutoPriceTab);
            editor.putInt("tuto_indi_symbol_tab", Setting.tutoIndiSymbolTab);
            editor.putInt("tuto_price_add", Setting.tutoPriceAdd);
            editor.putInt("tuto_indi_alert_list", Setting.tutoIndiAlertList);
            editor.putInt("tuto_indi_alert_detail", Setting.tutoIndiAlertDetail);
            editor.putInt("tuto_indi_alert_cond", Setting.tutoIndiAlertCond);
            editor.commit();
            this.cachedAlarms.clear();

            this.showNextTip();

        } catch (Exception ignored) {}

    }

    /**
     * Redraws the cloud tab from Setting.subInfo, reloading it from price_alert when empty, with
     * alerts sorted by symbol.
     */
    public final void refreshPriceAlerts () {
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
        if (Setting.subInfo == null || Setting.subInfo.length() == 0) {

            Setting.subInfo = new JSONObject();
            try {
                String saved = prefs.getString("price_alert", "{}");

                if (saved != null)
                    Setting.subInfo = new JSONObject(saved);

            } catch (Exception ignored) {}
        }

        try {
            // toJSONArray returns null when there are no names; that case becomes an empty list.
            JSONArray alerts = Setting.subInfo.toJSONArray(Setting.subInfo.names());

            if (alerts == null) {
                alerts = new JSONArray();
            }

            alerts = sortObjectsBySymbol(alerts);
            this.alarmAdapter = new AlarmAdapter(alerts, false);
            this.alarmRecycler.setAdapter(this.alarmAdapter);
            this.layoutManager = new LinearLayoutManager(this);
            this.alarmRecycler.setLayoutManager(this.layoutManager);
            int position = 0;

            // Scrolls to the row of cloudPriceAlertId. The -2 default matches no row, so the list
            // starts at the top.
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

            alarmRecycler.scrollToPosition(position);
        } catch (Exception ignored) {}

        try {
            // The spacer is shown while there are no alerts and the user is within 259200000 ms
            // (three days) of firstLaunch, or while either time is unknown.
            if (Setting.subInfo.length() <= 0
                    && (Setting.getLatestServerTime() <= 0 || Setting.firstLaunch <= 0 || Setting.getLatestServerTime() - Setting.firstLaunch <= 259200000L)) {
                spacer.setVisibility(View.VISIBLE);
            } else {
                spacer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            spacer.setVisibility(View.INVISIBLE);
        }

        // The usage label shows the number of cloud alerts over the kind 4 quota.
        alertUsedText.setText( "Alert Used: " + countActiveAlarms2() + "/" + getDailyLimit(4));

    }

    /**
     * Redraws the indicator tab with one row per symbol that has alerts. Each row shows the latest
     * spot rate as plain text, or nothing when the rate is unknown or not above 0, and the number
     * of alerts.
     */
    public final void refreshIndicatorAlerts(long indiRequestId) {
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
        if (Setting.indiAlarmList == null || Setting.indiAlarmList.length() == 0) {

            try {
                Setting.indiAlarmList = new JSONObject(prefs.getString("indi_alarm_list", "{}"));
                Setting.indiRegList = new JSONObject(prefs.getString("indi_reg_list", "{}"));
                Setting.indiAlarmCount = new JSONObject(prefs.getString("indi_count_list", "{}"));

            } catch (Exception ignored) {}
        }

        try {
            // indiRequestId is used as the row position to scroll to after the redraw.
            int position = (int) indiRequestId;
            JSONArray symbols = new JSONArray();
            Iterator<String> iterator = Setting.indiAlarmList.keys();

            while(iterator.hasNext()) {
                String symbol = iterator.next();

                if (Setting.indiAlarmList.getJSONObject(symbol).length() > 0) {

                    JSONObject item = new JSONObject();
                    item.put("symbol", symbol);

                    JSONObject rates = AlarmReceiver.spotRates;
                    if (rates != null) {
                        if (rates.has(symbol) && AlarmReceiver.spotRates.getJSONObject(symbol).optDouble("rate") > 0) {
                            item.put("price", "" + BigDecimal.valueOf(AlarmReceiver.spotRates.getJSONObject(symbol).optDouble("rate")).toPlainString());
                        } else {
                            item.put("price", "");
                        }
                    } else {
                        item.put("price", "");
                    }

                    item.put("num", Setting.indiAlarmList.getJSONObject(symbol).length());
                    symbols.put(item);

                }

            }

            alarmAdapter2 = new IndiSymbolAdapter(symbols);
            indiAlarmRecycler.setAdapter(this.alarmAdapter2);
            layoutManager = new LinearLayoutManager(this);
            indiAlarmRecycler.setLayoutManager(this.layoutManager);
            indiAlarmRecycler.scrollToPosition(position);
            // The labels show alert entries against getDailyLimit(1) and indicator keys against
            // getDailyLimit(2).
            alertCountText.setText("Alerts: " + MainActivity.countAlarmGroups() + "/" + getDailyLimit(1));
            statusText.setText("Indicator/Patterns: " + MainActivity.countSymbols() + "/" + getDailyLimit(2));
        } catch (Exception ignored) {}

    }

    /**
     * Reloads the local list and redraws it with a new adapter and layout manager.
     */
    public final void reloadAlertList () {

        loadAlarmData();

        alarmAdapter = new AlarmAdapter(alarmList, true);
        alarmRecycler.setAdapter(alarmAdapter);
        layoutManager = new LinearLayoutManager(this);
        alarmRecycler.setLayoutManager(layoutManager);
        // Scrolls to each pair holding focusIndicatorAlertId on either side. The loop does not
        // stop at a match, so the last matching pair wins.
        if (focusIndicatorAlertId > 0) {
            try {
                for (int i = 0; i < alarmList.length();i++) {
                    if (alarmList.getJSONArray(i).getJSONObject(0).optLong("id", -2) == focusIndicatorAlertId || alarmList.getJSONArray(i).getJSONObject(1).optLong("id", -2) == focusIndicatorAlertId) {
                        alarmRecycler.scrollToPosition(i);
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

        // The label shows local alarms as unlimited, whatever the quota.
        alertUsedText.setText( "Alert Used: " + alarmList.length() + "/Unlimited");

    }

    /**
     * Keeps the messaging topic subscriptions in line with needSub, using saved flags to avoid
     * repeated calls. An fcmId of 0 turns the whole method off.
     */
    public final void syncTopicSubscriptions(boolean isPaid) {

        FirebaseMessaging messaging;

        if (Setting.fcmId == 0) return;

        boolean needSub = false;

        // Subscription is wanted only when the argument is true and the device's SDK level is at
        // most fcmTarget.
        if (isPaid && Setting.fcmTarget >= Build.VERSION.SDK_INT) {
            needSub = true;
        }

        // The topic number is fcmId rounded up. Example: fcmId 2.3 gives 3, the topic SyncNormal3
        // and the flag subscribe_normal3.
        int subNum = (int)Math.ceil(Setting.fcmId);

        fetchAttemptCount = subNum;

        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);

        if (needSub && !prefs.getBoolean("subscribe_normal" + subNum, false)) {
            messaging = FirebaseMessaging.getInstance();
            long now = System.currentTimeMillis();
            String topic = "SyncNormal" + subNum;
            // The saved flag is set only on success, so a failed call is retried the next time
            // this runs. The key uses subNum, the topic number asked for here, even if fcmId
            // changes before the callback runs.
            messaging.subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    if (!task.isSuccessful()) {
                        Log.v("camap", "subscribe normal failed");
                    } else {
                        SharedPreferences prefs = MainActivity.this.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("subscribe_normal" + subNum, true);
                        editor.commit();
                        Log.v("camap", "subscribe normal suuccess");
                    }

                }
            });
        }

        // Unsubscribes when subscription is no longer wanted but the flag says subscribed; the
        // flag clears only on success.
        if (!needSub && prefs.getBoolean("subscribe_normal" + subNum, false)) {
            messaging = FirebaseMessaging.getInstance();
            long now = System.currentTimeMillis();
            String topic = "SyncNormal" + subNum;
            messaging.unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    if (!task.isSuccessful()) {
                        Log.v("camap", "unsubscribe normal failed");
                    } else {
                        SharedPreferences prefs = MainActivity.this.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("subscribe_normal" + subNum, false);
                        editor.commit();
                        Log.v("camap", "unsubscribe normal suuccess");
                    }

                }
            });
        }

        // A saved high-topic subscription for this number is always dropped, whether or not the
        // normal topic is wanted.
        if (prefs.getBoolean("subscribe_high" + subNum, false)) {
            messaging = FirebaseMessaging.getInstance();
            long now = System.currentTimeMillis();
            String topic = "SyncHigh" + subNum;
            messaging.unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    if (!task.isSuccessful()) {
                        Log.v("camap", "unsubscribe high failed");
                    } else {
                        SharedPreferences prefs = MainActivity.this.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("subscribe_high" + subNum, false);
                        editor.commit();
                        Log.v("camap", "unsubscribe high suuccess");
                    }
                }
            });
        }
    }

    public final void saveLastNavIndex () {
        // Persists the tab index synchronously so the next onResume restores it.
        SharedPreferences.Editor editor = this.getSharedPreferences("forex_alarm_data",0).edit();
        editor.putInt("lastNavIndex", Setting.lastNavIndex);
        editor.commit();
    }

    /**
     * Switches all alerts of a symbol on or off on the server, then mirrors the change locally.
     * Without a user id, firstLaunch or key, or with an api key of 10 characters or fewer, it only
     * redraws the list. Every outcome calls showMainContent.
     */
    public final void setIndicatorActive(String symbol, int newState, int indiRequestId) {

        if (Setting.newUserId == 0 || Setting.firstLaunch <= 0 || Setting.secretKey.length() <= 10) {
            instance.refreshIndicatorAlerts(indiRequestId);
            MainActivity.this.showMainContent();

            return;
        }

        AppState.init(instance.getApplicationContext());

        if (AlarmReceiver.apiKey.length() > 10) {

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(instance.getApplicationContext());
            }

            JSONObject body = new JSONObject();

            try {
                body.put("k", AlarmReceiver.apiKey);
                body.put("symbol", symbol);
                body.put("state", newState);

                try {
                    // The body also carries root status, reward and expiry times, tag, the fixed
                    // number 2261 and the device id. It is sent to serverUrl rather than apiBase.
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

            Request<JSONObject> request = new GzipPostRequest(AlarmReceiver.serverUrl + "set_active", body, new Response.Listener() {
                @Override
                public final void onResponse(Object response) {
                    JSONObject result = (JSONObject)response;

                    int syncState = IndiAlertDetailFragment.syncState;
                    // On success, the per-symbol state and every alert of the symbol take
                    // newState. Both maps are then saved and the list redrawn.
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

                            // If the symbol has no entry in indiAlarmList this throws, skipping the
                            // save and refresh, though indiAlarmState already holds newState in
                            // memory.
                            JSONObject symbolAlarms = Setting.indiAlarmList.getJSONObject(symbol);
                            Iterator<String> iterator = symbolAlarms.keys();

                            while (iterator.hasNext()) {
                                symbolAlarms.getJSONObject(iterator.next()).put("state", newState);
                            }

                            SharedPreferences.Editor editor = instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                            editor.putString("indi_alarm_state", Setting.indiAlarmState.toString());
                            editor.putString("indi_alarm_list", Setting.indiAlarmList.toString());
                            editor.commit();
                            instance.refreshIndicatorAlerts(indiRequestId);
                        } catch (Exception ignored) {
                        }

                    } else if (result.optInt("s") == 0) {
                        if (Setting.showErr) {
                            StringUtil.showToast(instance, "Request not accept", Toast.LENGTH_LONG);
                        }
                    } else if (result.optInt("s") == 4) {
                        if (Setting.showErr) {
                            StringUtil.showToast(instance, "info of Request incorrect", Toast.LENGTH_LONG);
                        }
                    } else if (result.optInt("s") > 100) {
                        // Codes above 100 redraw the list and show a long toast about missing
                        // access.
                        instance.refreshIndicatorAlerts(indiRequestId);
                        Toast.makeText(instance.getApplicationContext(), "You do not have permissions to access the server (" + result.optInt("s") + "), please reopen the app or wait a moment if you have just purchased.", Toast.LENGTH_LONG).show();
                    } else if (Setting.showErr) {
                        StringUtil.showToast(instance, "Request error 12", Toast.LENGTH_LONG);
                    }

                    MainActivity.this.showMainContent();
                    // A reply carrying sm shows its text in an ErrorDialog; the static
                    // ErrorDialog.message is set before show.
                    if (result.has("sm")) {
                        DialogFragment dialog = new ErrorDialog();
                        ErrorDialog.message = result.optString("sm");
                        dialog.show(instance.getSupportFragmentManager(), "warn");
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    instance.refreshIndicatorAlerts(indiRequestId);
                    MainActivity.this.showMainContent();
                }
            });

            // No cache, a 10-second timeout and no retries, like the other requests.
            request.setShouldCache(false);
            RequestQueue queue = requestQueue;
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
            queue.add(request);

        } else {
            instance.refreshIndicatorAlerts(indiRequestId);
            MainActivity.this.showMainContent();
        }


    }

    /**
     * Covers the screen while no secret key has arrived. It hides the bars, shows the overlay and
     * the loading text, and animates the overlay to full opacity over 15 s with a
     * TutorialAnimEndListener. It does nothing once a key is held.
     */
    public final void showLoading () {

        try {

            if (Setting.secretKey.length() < 10) {
                getSupportActionBar().hide();
                bottomNav.setVisibility(View.INVISIBLE);
                bottomNav.setEnabled(false);
                bannerView.setVisibility(View.VISIBLE);
                bannerView.animate().setDuration(15000).alpha(1).setListener(new TutorialAnimEndListener(this));
                findViewById(R.id.textLoading).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any failure restores the normal screen instead.
            getSupportActionBar().show();
            bottomNav.setVisibility(View.VISIBLE);
            bottomNav.setEnabled(true);
            bannerView.setVisibility(View.GONE);
        }

    }

    /**
     * Keeps the overlay up while fading it to 0.3 opacity over 15 s. At the end of the animation
     * it removes the overlay and restores the bars.
     */
    public final void hideLoading () {
        getSupportActionBar().hide();
        bottomNav.setVisibility(View.INVISIBLE);
        bottomNav.setEnabled(false);

        bannerView.setVisibility(View.VISIBLE);
        bannerView.animate().setDuration(15000).alpha(0.3f).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                MainActivity.this.bannerView.setVisibility(View.GONE);
                MainActivity.this.getSupportActionBar().show();
                MainActivity.this.bottomNav.setVisibility(View.VISIBLE);
                MainActivity.this.bottomNav.setEnabled(true);
            }
        });
    }

    /**
     * Opens this package's store page through the market scheme; without an app to handle it, a
     * toast is shown.
     */
    public final void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent gotoPlay = new Intent("android.intent.action.VIEW", uri);

        try {
            this.startActivity(gotoPlay);
        } catch (ActivityNotFoundException e) {
            StringUtil.showToast(this, " unable to find google play app", Toast.LENGTH_LONG);
        }

    }

    /**
     * Opens a URL in an outside browser when browser is 0. Otherwise the URL loads in the in-app
     * web view with the bars hidden, and ExternalLinkWebViewClient.ignoreNextUrl is set before
     * loadUrl.
     */
    public final void openLink(String url,int browser) {
        if (browser == 0) {
            instance.openInBrowser(url);
            return;
        }

        ExternalLinkWebViewClient.ignoreNextUrl = true;
        this.getSupportActionBar().hide();
        this.bottomNav.setVisibility(View.INVISIBLE);
        this.bottomNav.setEnabled(false);
        this.loadingView.setVisibility(View.VISIBLE);
        this.webView.loadUrl(url);
    }

    public final void openInBrowser(String url) {
        // Any app that handles VIEW for the URL may open it. When none exists, a toast explains
        // and the stack trace is printed.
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
    public final void showTutorialTip (View view, String text, char align, int circle) {
        try {

            // circle above 0 draws a circle of that size, and 0 draws a rounded rectangle; callers
            // pass 't' or 'b' for align. The new callout joins the queue and the whole queue is
            // shown. The listener is assigned after show.
            TutorialManager manager = new TutorialManager(this);

            if (circle > 0)
                cachedAlarms.add(new CalloutInfo(view, text, align, new CircleCallout(circle)));
            else
                cachedAlarms.add(new CalloutInfo(view, text, align, new RoundRectCallout()));

            manager.show(cachedAlarms);
            manager.listener = this;

        } catch (Exception ignored) { }
    }

    /**
     * Handles a ringtone picker result for an indicator symbol. A request code of 10000 + n names
     * the nth key of indiAlarmState in its iteration order. Example: 10002 sets the sound of the
     * third symbol, saves it as the last indicator sound and scrolls the list to row 2.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == this.RESULT_OK) {
            try {
                Uri track = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // Request codes from 10000 up carry the index of the symbol whose sound was picked
                if (track.toString().length() > 0 && requestCode >= 10000) {
                    int i = 0;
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
                            MainActivity.instance.refreshIndicatorAlerts(symbolIndex);
                            break;
                        }
                        i++;
                    }
                }
            } catch (Exception ignored) { }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first closes an open web page. Otherwise it leaves the screen only when the overlay is
     * hidden, so back does nothing while the overlay is up. An exception falls through to the
     * default behaviour.
     */
    @Override
    public final void onBackPressed() {
        try {

            if (this.loadingView.getVisibility() == View.VISIBLE) {
                this.loadingView.setVisibility(View.GONE);
                this.getSupportActionBar().show();
                this.bottomNav.setVisibility(View.VISIBLE);
                this.bottomNav.setEnabled(true);
                return;
            }

            boolean showAd = Setting.isPaid;

            if (this.bannerView.getVisibility() != View.VISIBLE) {
                super.onBackPressed();
            }

            return;

        } catch (Exception ignored) { }

        super.onBackPressed();
    }

	/**
	 * Builds the screen once per activity. It loads preferences, wires buttons, creates
	 * notification channels, sends analytics and opens whatever alert a notification's extras
	 * name. onResume does the recurring work afterwards.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(Color.parseColor("#eeeeee"));
		isFirstLaunch2 = false;
		AppState.isAppOpened = true;
		// instance is set before setContentView, so static helpers and callbacks can reach this
		// activity from this point on.
		instance = this;
		supportFragmentManager = this.getSupportFragmentManager();
		setContentView(R.layout.activity_main);
		try {
			// RootBeer is created and queried here; isRooted asks it again later.
			adController = new RootBeer(this);
			adController.isRooted();
		} catch (Exception e) {

		}

		// init the navigation bar listener
		bottomNav = findViewById(R.id.bottom_navigation);
		bottomNav.setOnNavigationItemSelectedListener(navListener);

		headerText = findViewById(R.id.textMainNotice);
		headerText.setVisibility(View.INVISIBLE);
		headerText.setTextSize(0);
		countText = findViewById(R.id.indi_alert_join_group);
		countText.setText(HtmlUtil.fromHtml("<u><font color='#DB1818'>Guide & Discussion</font></u>"));
		// The remaining image buttons open outside discussion groups and broker sign-up pages
		// through their own listeners.
		countText.setOnClickListener(new TelegramGroupClickListener());
		((ImageButton) findViewById(R.id.join_telegram_btn)).setOnClickListener(new TelegramGroupClickListener());
		((ImageButton) findViewById(R.id.indi_data_icm_btn)).setOnClickListener(new IcMarketsClickListener());
		((ImageButton) findViewById(R.id.indi_data_exness_btn)).setOnClickListener(new ExnessClickListener());
		((ImageButton) findViewById(R.id.indi_data_deriv_btn)).setOnClickListener(new DerivClickListener());
		((ImageButton) findViewById(R.id.indi_data_bnb_btn)).setOnClickListener(new BinanceRegisterListener());
		((ImageButton) findViewById(R.id.indi_mt5_btn)).setOnClickListener(new Mql5ClickListener());

		((ImageButton) findViewById(R.id.indicator_list)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Without indicator keys there is nothing to list. A new fragment is created
					// on each click, so the isAdded check that follows always passes.
					if (countSymbols() <= 0) {
						Toast.makeText(MainActivity.this, "You have not create any Indicators/Pattern", Toast.LENGTH_LONG).show();
						return;
					}
					// create fragment
					indiUsedFragment = null;
					indiUsedFragment = new IndicatorUsedFragment();

					if (!(indiUsedFragment != null && indiUsedFragment.isAdded())) {
						indiUsedFragment.show(MainActivity.this.getSupportFragmentManager(), "indi_used_view");

					}
					Bundle bundle=new Bundle();
					analytics.logEvent("enter_indi_used_view",bundle);
				} catch (Exception e) {

				}

			}
		});
		((ImageButton) findViewById(R.id.join_mail_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {
					indiMailFragment = null;
					indiMailFragment = new MailAlertFragment();

					if (!(indiMailFragment != null && indiMailFragment.isAdded())) {
						indiMailFragment.show(MainActivity.this.getSupportFragmentManager(), "indi_mail_view");
					}
					Bundle bundle=new Bundle();
					analytics.logEvent("enter_indi_mail_view",bundle);
				} catch (Exception e) {

				}

			}

		});
		alertUsedText = (TextView) findViewById(R.id.price_usage);
		alertCountText= findViewById(R.id.txt_indi_alert_use);
		statusText = findViewById(R.id.txt_indicator_use);
		isPriceDataLoaded = false;

		isConfigApplied = false;
		try {

			// Preferences load first because everything below reads Setting. priceData is reset to
			// the built-in default here, and a default without a BTCUSDT key asks the receiver to
			// sync.
			Setting.loadPreferences(this.getApplication(), true);
			try {
				Setting.indiServerTimeOffByCat = new JSONObject(Setting.indiServerTimeOffCat);
				Setting.priceData = new JSONObject(Setting.defaultPriceData);
				Setting.catTypeNames = new JSONObject(Setting.catTypeName);
				if (Setting.priceData.has("BTCUSDT") == false) {
					AlarmReceiver.pendingSync = true;
					MainActivity.isFirstLaunch = true;
				}
			} catch (Exception e) {

			}

			SharedPreferences sharedPreferences;
			sharedPreferences = getSharedPreferences("device_id_pref", Context.MODE_PRIVATE);
			try {
				// The device id is saved under two keys the first time only; later runs keep the
				// stored value.
				if (sharedPreferences.getString("saveDeviceID", "").equals("")) {
					Log.d("camap", "create file for backup");
					Setting.deviceId = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.ANDROID_ID);
					Setting.deviceIdBackup = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.ANDROID_ID);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("saveDeviceID", Setting.deviceId);
					editor.putString("saveDeviceID_1", Setting.deviceIdBackup);
					editor.commit();
				}
			} catch (Exception e) {
			}

			account = new SubscriptionChecker(this);
			// After recreation, dialogs restored by the fragment manager are found again by tag,
			// so these fields point at the live dialogs.
			if (savedInstanceState != null) {
				consentForm= (ShopDialog)getSupportFragmentManager().findFragmentByTag("dialog");
				indiSymbolFragment = (IndiAlertDetailFragment)getSupportFragmentManager().findFragmentByTag("indi_symbol_view");
				indiAlertFragment = (AlarmListFragment)getSupportFragmentManager().findFragmentByTag("indi_alert_view");
				indiUsedFragment = (IndicatorUsedFragment)getSupportFragmentManager().findFragmentByTag("indi_used_view");
			}
			billingManager = new BillingManager(this, account.getPurchaseListener());

		} catch (Exception e) {

		}

		// The local list loads after the preferences, which it reads through Setting.
		initData();
		try {
			analytics = FirebaseAnalytics.getInstance(this);
		} catch (Exception e) {
		}

		lastCheckMillis = System.currentTimeMillis();
		bannerView = findViewById(R.id.progress_overlay);
		loadingView = findViewById(R.id.webview_frame);

		alarmRecycler = (RecyclerView) findViewById(R.id.alarmListView);
		indiAlarmRecycler = (RecyclerView) findViewById(R.id.alarmIndiListView);
		spacer = findViewById(R.id.space_main);
		alarmRecycler.addItemDecoration(new SpacingDecoration());
		indiAlarmRecycler.addItemDecoration(new SpacingDecoration());
		try {
			emptyLayout = (ConstraintLayout) findViewById(R.id.priceAlertView);
			adLayout = (ConstraintLayout) findViewById(R.id.indiAlertView);
			ConstraintSet set = new ConstraintSet();
			if (emptyLayout == null) {
				emptyLayout = (ConstraintLayout) alarmRecycler.getParent();
			}
			if (adLayout == null) {
				adLayout = (ConstraintLayout) indiAlarmRecycler.getParent();
			}
		} catch (Exception Ex) {
			Log.v("camap", "mConstraintLayout fail");
		}
		// The initial layout follows the selected menu item. Both price tabs show the price
		// container. The indicator tab shows its own container and the header at 12sp, while a
		// text size of 0 hides the header on the other tabs.
		if (bottomNav.getSelectedItemId() == bottomNav.getMenu().getItem(0).getItemId()) {
			emptyLayout.setVisibility(View.VISIBLE);
			adLayout.setVisibility(View.INVISIBLE);
			headerText.setVisibility(View.INVISIBLE);
			headerText.setTextSize(0);
		} else if (bottomNav.getSelectedItemId() == bottomNav.getMenu().getItem(cloudTabIndex).getItemId()) {
			emptyLayout.setVisibility(View.VISIBLE);
			adLayout.setVisibility(View.INVISIBLE);
			headerText.setVisibility(View.INVISIBLE);
			headerText.setTextSize(0);

		} else {
			emptyLayout.setVisibility(View.INVISIBLE);
			adLayout.setVisibility(View.VISIBLE);
			headerText.setVisibility(View.VISIBLE);
			headerText.setTextSize(12);
		}


		Log.v("camap", "start activiti");
		Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
		intent.putExtra("noalarm", -1);
		// The receiver is woken with noalarm -1 unless the number 2261 does not exceed lockVersion
		// or the cheat lock is 200 or more.
		if (2261 > Setting.lockVersion && Setting.cheatLockStatus < 200L) {
			sendBroadcast(intent);
		}
		Toolbar toolbar = findViewById(R.id.toolbar);
		Drawable drawable = toolbar.getOverflowIcon();
		drawable.setTint(getResources().getColor(R.color.colorUp));
		toolbar.setOverflowIcon(drawable);
		this.setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		ImageView icBuy = findViewById(R.id.buy);
		// The buy icon shows when purchases are enabled and the user has bought before, or has a
		// key and first launched more than delayPurchase ago by backup server time. Otherwise it
		// stays hidden.
		if (Setting.enablePurchase && (Setting.hasOnePurchase || (Setting.secretKey.length() > 10 && Setting.firstLaunch > 0 && Setting.getBackupServerTime(this) - Setting.delayPurchase > Setting.firstLaunch))) {
			icBuy.setVisibility(View.VISIBLE);
			icBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openShop("direct");
				}
			});
		} else {
			icBuy.setVisibility(View.INVISIBLE);

			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}
		((ImageView) findViewById(R.id.action_add)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleAddAction("XAUUSD");
			}
		});
		AddAlarmActivity.selectedPair = "";

		// Create notification channel if OS version is >= Oreo
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels are created only when absent, because Android fixes a channel's sound and
			// importance once it exists. The sync channel is silent, has no vibration and is
			// hidden on the lock screen.
			Uri linkUri = Uri.parse(new StringBuilder().append(ContentResolver.SCHEME_ANDROID_RESOURCE).append("://").append(getApplicationContext().getPackageName()).append("/").append(R.raw.defaultnoti).toString());
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			NotificationChannelGroup group = new NotificationChannelGroup("group_price", "Price Notification");
			notificationManager.createNotificationChannelGroup(group);
			if (notificationManager.getNotificationChannel("com.tornenor.forexalarm_fcm") == null) {
				int importance = NotificationManager.IMPORTANCE_NONE;
				NotificationChannel notificationChannel = new NotificationChannel("com.tornenor.forexalarm_fcm", "Server Sync", importance);
				notificationChannel.enableVibration(false);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				notificationChannel.setSound(linkUri, audioAttributes);
				notificationManager.createNotificationChannel(notificationChannel);
			}
			// Server notifications use high importance with the default notification sound.
			if (notificationManager.getNotificationChannel("com.tornenor.forexalarmFcmNoti") == null) {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel = new NotificationChannel("com.tornenor.forexalarmFcmNoti", "Server Notification", importance);
				notificationChannel.enableVibration(false);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
				notificationManager.createNotificationChannel(notificationChannel);
			}
			group = new NotificationChannelGroup("group_indi", "Indicator Notification");
			notificationManager.createNotificationChannelGroup(group);
			linkUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/2131623939");
			// The indicator sound has two channels. One uses notification audio usage, and the one
			// with the lp suffix uses alarm usage, which plays through the alarm stream.
			if (notificationManager.getNotificationChannel("com.tornenor.forexalarm_indi") == null) {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel = new NotificationChannel("com.tornenor.forexalarm_indi", "App Default", importance);
				notificationChannel.enableVibration(true);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				long[] patternVibrate = {1000, 1000, 1000, 1000, 1000};
				notificationChannel.setVibrationPattern(patternVibrate);
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				notificationChannel.setSound(linkUri, audioAttributes);
				notificationChannel.setGroup("group_indi");
				notificationManager.createNotificationChannel(notificationChannel);
			}

			if (notificationManager.getNotificationChannel("com.tornenor.forexalarm_indilp") == null) {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel = new NotificationChannel("com.tornenor.forexalarm_indilp", "App Default(Alarm)", importance);
				notificationChannel.enableVibration(true);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				long[] patternVibrate = {1000, 1000, 1000, 1000, 1000};
				notificationChannel.setVibrationPattern(patternVibrate);
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_ALARM)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				notificationChannel.setSound(linkUri, audioAttributes);
				notificationChannel.setGroup("group_indi");
				notificationManager.createNotificationChannel(notificationChannel);
			}
			linkUri = Uri.parse(new StringBuilder().append(ContentResolver.SCHEME_ANDROID_RESOURCE).append("://").append(getApplicationContext().getPackageName()).append("/").append(R.raw.soundup).toString());
			// The price over and under channels use their own bundled sounds, each again in a
			// notification variant and an alarm variant.
			if (notificationManager.getNotificationChannel("com.tornenor.forexalarm_priceup") == null) {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel = new NotificationChannel("com.tornenor.forexalarm_priceup", "Default Price Over", importance);
				notificationChannel.enableVibration(true);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				long[] patternVibrate = {1000, 1000, 1000, 1000, 1000};
				notificationChannel.setVibrationPattern(patternVibrate);
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				notificationChannel.setSound(linkUri, audioAttributes);
				notificationChannel.setGroup("group_price");
				notificationManager.createNotificationChannel(notificationChannel);
			}
			if (notificationManager.getNotificationChannel("com.tornenor.forexalarm_priceuplp") == null) {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel = new NotificationChannel("com.tornenor.forexalarm_priceuplp", "Default Price Over(alarm)", importance);
				notificationChannel.enableVibration(true);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				long[] patternVibrate = {1000, 1000, 1000, 1000, 1000};
				notificationChannel.setVibrationPattern(patternVibrate);
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_ALARM)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				notificationChannel.setSound(linkUri, audioAttributes);
				notificationChannel.setGroup("group_price");
				notificationManager.createNotificationChannel(notificationChannel);
			}
			linkUri = Uri.parse(new StringBuilder().append(ContentResolver.SCHEME_ANDROID_RESOURCE).append("://").append(getApplicationContext().getPackageName()).append("/").append(R.raw.sounddown).toString());
			if (notificationManager.getNotificationChannel("com.tornenor.forexalarm_pricedown") == null) {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel = new NotificationChannel("com.tornenor.forexalarm_pricedown", "Default Price Under", importance);
				notificationChannel.enableVibration(true);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				long[] patternVibrate = {1000, 1000, 1000, 1000, 1000};
				notificationChannel.setVibrationPattern(patternVibrate);
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				notificationChannel.setSound(linkUri, audioAttributes);
				notificationChannel.setGroup("group_price");
				notificationManager.createNotificationChannel(notificationChannel);
			}
			if (notificationManager.getNotificationChannel("com.tornenor.forexalarm_pricedownlp") == null) {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel = new NotificationChannel("com.tornenor.forexalarm_pricedownlp", "Default Price Under(Alarm)", importance);
				notificationChannel.enableVibration(true);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				long[] patternVibrate = {1000, 1000, 1000, 1000, 1000};
				notificationChannel.setVibrationPattern(patternVibrate);
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_ALARM)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				notificationChannel.setSound(linkUri, audioAttributes);
				notificationChannel.setGroup("group_price");
				notificationManager.createNotificationChannel(notificationChannel);
			}

		}
		try {
			Setting.forceEnglishLocale(getBaseContext());
		} catch (Exception e) {
		}
		// Free users with spareFlag2 set and fullAdFlow 1 or 3 see the overlay for 15 s;
		// lastClickTime marks when the timer removes it.
		if (!Setting.isPaid && Setting.freeLimitAlarm > 0
				&& Setting.secretKey.length() > 10 && Setting.spareFlag2 == true
				&& (Setting.fullAdFlow == 1 || Setting.fullAdFlow == 3)
		) {
			getSupportActionBar().hide();
			bannerView.setVisibility(View.VISIBLE);
			lastClickTime = System.currentTimeMillis() + 15000;//show after 15s

		}
		try {
			// subscription_status is 3 for a paid, running reward period with an order id under 8
			// characters, 1 for other paid users, 2 for past buyers and 0 otherwise.
			analytics.setUserProperty("subscription_status", Setting.isPaid ? (Setting.fullReward > 0 && Setting.oderID.length() < 8 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward ? "3" : "1") : (Setting.hasOnePurchase ? "2" : "0"));
			// Whole days since firstLaunch, or 0 when unknown; for example, 2.9 days reports 2.
			analytics.setUserProperty("num_day_use", "" + (Setting.firstLaunch == 0 ? 0 : (int) ((System.currentTimeMillis() - Setting.firstLaunch) / 86400000)));
			analytics.setUserProperty("background_mode", Setting.bgMode ? "high" : "normal");
			// A true defaultSound is reported as cs_off.
			analytics.setUserProperty("custom_sound", Setting.defaultSound ? "cs_off" : "cs_on");
			analytics.setUserProperty("notification_watch_list", Setting.watchList ? "wl_on" : "wl_off");
			analytics.setUserProperty("app_server", "" + Setting.server);
			analytics.setUserProperty("app_language", Setting.curLang == 0 ? "default" : Setting.languageCodes[Setting.curLang]);
			analytics.setUserProperty("app_interval", "" + (Setting.interval / 1000L));
			analytics.setUserProperty("app_source", "" + Setting.appSource);
			analytics.setUserProperty("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");
			analytics.setUserProperty("cheat_lock", "" + Setting.cheatLockStatus);
			analytics.setUserProperty("time_zone", "" + (Setting.timeZoneOffset / 3600000));
			analytics.setUserProperty("mess_id", "" + (Setting.messId));
			analytics.setUserProperty("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			analytics.setUserId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			analytics.setUserProperty("os_ver", "" + (android.os.Build.VERSION.SDK_INT));
			analytics.setUserProperty("manu", "" + (android.os.Build.MANUFACTURER.toLowerCase()));
			analytics.setUserProperty("model", "" + (android.os.Build.MODEL.toLowerCase()));
			// Battery optimisation exists from Android 6, so older versions count as allowed.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				try {
					PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					allowBackground = pm.isIgnoringBatteryOptimizations(getPackageName());
				} catch (Exception e) {

				}

			} else {
				allowBackground = true;
			}
			analytics.setUserProperty("pin_whitelist", android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? (allowBackground ? "whitelist_on" : "whitelist_off") : "whitelist_auto");
			Bundle bundle = new Bundle();
			bundle.putString("group", Setting.isPaid ? "sub" : Setting.hasOnePurchase ? "hassub" : "free");
			analytics.logEvent("app_open", bundle);

			firestore = FirebaseFirestore.getInstance();

		} catch (Exception Ex) {

		}

		try {
			// A local alarm notification opens the local tab, focused on that alarm.
			if (getIntent().hasExtra("local_id")) {
				long localId = getIntent().getLongExtra("local_id", 0);
				if (localId > 0) {
					focusIndicatorAlertId = localId;
					Setting.lastNavIndex = 0;
					saveLastNavIndex();
				}
			}
			// Check if start comming from indicator alarm notification
			if (getIntent().hasExtra("name") && getIntent().getStringExtra("name").equals("indicator")) {
				// An indicator notification asks for fresh history, then opens the alert list and
				// its history from the data already held. The dialogs open only when that alert
				// has history; otherwise lastDismissTime is reset.
				requestIndiAlarms(1, false);
				String symbol = getIntent().getStringExtra("symbol");
				long id = getIntent().getLongExtra("id", 0);
				AlertHistoryFragment alertHistoryFragment = new AlertHistoryFragment();
				AlertHistoryFragment.alertData = Setting.indiAlarmList.getJSONObject(symbol).getJSONObject("" + id);
				if (AlertHistoryFragment.alertData != null && AlertHistoryFragment.alertData.optJSONArray("his") != null && AlertHistoryFragment.alertData.optJSONArray("his").length() > 0) {
					showIndiAlert(AlertHistoryFragment.alertData.optString("symbol"), id);
					AlertHistoryFragment.lastDismissTime = id;
					alertHistoryFragment.show(MainActivity.instance.getSupportFragmentManager(), "his_view");
					isDialogShowing = true;
				} else {
					AlertHistoryFragment.lastDismissTime = 0;
				}

			} else if (getIntent().hasExtra("name") && getIntent().getStringExtra("name").equals("cloud_price")) {
				// A cloud price notification selects the cloud tab, focused on the alert, and
				// shows its history when there is any.
				requestPriceAlarms(1, false);
				long id = getIntent().getLongExtra("id", 0);
				cloudPriceAlertId = id;
				Setting.lastNavIndex = cloudTabIndex;
				saveLastNavIndex();
				PriceHistoryFragment historyFragment = new PriceHistoryFragment();
				PriceHistoryFragment.historyTime = id;
				PriceHistoryFragment.alertData = Setting.subInfo.getJSONObject("" + id);

				if (PriceHistoryFragment.alertData != null && PriceHistoryFragment.alertData.optJSONArray("his") != null && PriceHistoryFragment.alertData.optJSONArray("his").length() > 0) {
					historyFragment.show(MainActivity.instance.getSupportFragmentManager(), "his_view");
					adShown = true;
				}

			} else if (getIntent().getExtras() != null) {
				// A minfo extra carries JSON with an id. When k is present it names an indicator
				// alert, otherwise a cloud price alert, and each is handled like the two cases
				// above.
				for (String key : getIntent().getExtras().keySet()) {
					if (key.equals("minfo")) {
						JSONObject content = new JSONObject(getIntent().getExtras().getString(key));
						long id = content.optLong("id", 0);
						if (content.has("k")) {
							requestIndiAlarms(1, false);
							Iterator<String> iter = Setting.indiAlarmList.keys();
							while (iter.hasNext()) {
								String symbol = iter.next();
								if (Setting.indiAlarmList.getJSONObject(symbol).has("" + id)) {
									AlertHistoryFragment.alertData = Setting.indiAlarmList.getJSONObject(symbol).getJSONObject("" + id);
									symbol = AlertHistoryFragment.alertData.optString("symbol");
									AlertHistoryFragment alertHistoryFragment = new AlertHistoryFragment();
									if (AlertHistoryFragment.alertData != null && AlertHistoryFragment.alertData.optJSONArray("his") != null && AlertHistoryFragment.alertData.optJSONArray("his").length() > 0) {
										showIndiAlert(AlertHistoryFragment.alertData.optString("symbol"), id);
										AlertHistoryFragment.lastDismissTime = id;
										alertHistoryFragment.show(MainActivity.instance.getSupportFragmentManager(), "his_view");
										isDialogShowing = true;
										break;
									} else {
										AlertHistoryFragment.lastDismissTime = 0;
										break;
									}
								}
							}
						} else {
							requestPriceAlarms(1, false);
							cloudPriceAlertId = id;
							Setting.lastNavIndex = cloudTabIndex;
							saveLastNavIndex();
							PriceHistoryFragment historyFragment = new PriceHistoryFragment();
							PriceHistoryFragment.historyTime = id;
							PriceHistoryFragment.alertData = Setting.subInfo.getJSONObject("" + id);

							if (PriceHistoryFragment.alertData != null && PriceHistoryFragment.alertData.optJSONArray("his") != null && PriceHistoryFragment.alertData.optJSONArray("his").length() > 0) {
								historyFragment.show(MainActivity.instance.getSupportFragmentManager(), "his_view");
								adShown = true;
							}

						}
					}
				}
			}
		} catch (Exception ex) {

		}
		try {
			// The web view is prepared last, after loadingView has been found.
			initWebView();
		} catch (Exception e){

		}
	}

    // Options menu of the main screen: menu titles with tinted icons and visibility rules,
    // handling of the menu items (share, settings, add alarm, privacy, rate, update, help,
    // mail, chat), and cleanup on pause and destroy.
    @Override
    public final void onPause() {
        // Stops the refresh timer and marks the app as in the background.
        try {
            super.onPause();
            AppState.isForeground = false;
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
        } catch (Exception e) {}
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers come from SupportMenu, or from MenuCompat on Android 9 and later.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        if (menu instanceof SupportMenu)
            ((SupportMenu) menu).setGroupDividerEnabled(true);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            MenuCompat.setGroupDividerEnabled(menu, true);
        try {
            MenuItem item1 = (MenuItem) menu.findItem(R.id.m_addAlarm);
            // Each title starts with a placeholder character that the span replaces with a tinted
            // icon, followed by spaces and the label.
            SpannableStringBuilder builder = new SpannableStringBuilder("*   "
                    + getString(R.string.title_activity_add_alarm)
            );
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

            // The rate entry shows once firstLaunch is known and the user has not rated. It also
            // needs rateInterval to have passed since first launch, the new rate flow to be on, or
            // the order id to contain subPrefix.
            if (Setting.firstLaunch > 0) {
                long timed = System.currentTimeMillis() - Setting.firstLaunch;
                if ((timed > Setting.rateInterval || Setting.enableNewRate ||  Setting.oderID.indexOf(Setting.subPrefix) >= 0) && !Setting.ratedApp) {
                    itemRate.setVisible(true);
                } else
                    itemRate.setVisible(false);
            } else
                itemRate.setVisible(false);
            // The update entry shows when the remote currVersion is above 2261.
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
        // Each branch logs its own analytics event. Failures to start an activity are swallowed
        // except where a toast is shown.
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
                Bundle logProperties = new Bundle();
                analytics.logEvent("enter_share", logProperties);
            } catch (Exception e) {}
            return true;
        }
        if (id == R.id.m_setting) {
            // The settings screen is the Setting activity, the same class that holds the shared
            // state.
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
                // Rating sets ratedApp and updateFcmToken, so the next user sync pushes the rate
                // flag.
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
                // The help URL and browser flag come from positions 1 and 2 of indiData.help.hm,
                // with fallbacks when they are missing.
                String url = Setting.indiData.getJSONObject("help").getJSONArray("hm").optString(1, "https://docs.google.com/document/d/e/DOCUMENT_ID/pub");
                openLink(url, Setting.indiData.getJSONObject("help").getJSONArray("hm").optInt(2, 0));
                Bundle logProperties = new Bundle();
                analytics.logEvent("enter_help", logProperties);
            } catch (Exception e) {}
            return true;
        }
        if (id == R.id.m_mail) {
            String email = "support@mail.example";
            String[] emailId = {email};
            Intent send = new Intent(Intent.ACTION_SENDTO);
            send.setData(Uri.parse("mailto:"));
            send.putExtra(Intent.EXTRA_EMAIL, emailId);
            // subject.
            send.putExtra(Intent.EXTRA_SUBJECT, "[Forex Alert App][Support]");
            try {
                // The body lists the user id, the order id without its GPA. prefix for paid users,
                // device data, the background and notification permission states, and the device
                // id encoded twice with Base64.
                String bodyText ="Edit your support request here...\n\n\n---------------------------------------------------------\nUser ID: UID"
                        + Setting.newUserId
                        + "\n";
                if (!Setting.oderID.equals("none") && Setting.isPaid)
                    bodyText += "Sub ID: " + Setting.oderID.replace("GPA.","") + "\n";
                bodyText += "Manufacturer: " + Build.MANUFACTURER + "\n"
                        + "Brand: " + Build.BRAND + "\n"
                        + "Model: " + Build.MODEL + "\n"
                        + "OS: " + Build.VERSION.SDK_INT + "\n"
                        + "Allow run in background: " + (allowBackground? "yes" : "no") + "\n"
                        + "Allow Notification: " + (! NotificationManagerCompat.from(MainActivity.this).areNotificationsEnabled() ? "no" : "yes") + "\n"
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
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        try {
            // A timer started by a direct onResume call while paused is still running here.
            if (refreshTimer != null) refreshTimer.cancel();
            // Ends the billing connection before the activity goes.
            if (billingManager != null)
                billingManager.endConnection();
            AppState.isForeground = false;
            super.onDestroy();
        } catch (Exception e) {}
    }

    // ===================== Lifecycle =====================

    @Override
    public final void onResume() {

        // Reruns the recurring work in a fixed order: reload preferences and alarms, pick notices,
        // check locks, start the refresh timer, sync user, order and alerts through the server API
        // or Firestore, then restore the saved tab and tips. Preferences load first because every
        // later step reads Setting.
        super.onResume();
        AppState.isForeground = Boolean.TRUE;
        AddAlarmActivity.selectedPair = "";
        Setting.loadPreferences(getApplicationContext(), true);
        // From here, config is refetched at most every 15 minutes.
        if (System.currentTimeMillis() - lastCheckMillis > 15 * 60000) {
            fetchRemoteConfig();
            lastCheckMillis = System.currentTimeMillis();
        }
        try {
            loadAlarmData();
        } catch (Exception e) {
        }
        try {
            // A pending isLoading forces full list reloads and a push of user data.
            if (MainActivity.isLoading) {
                MainActivity.isLoading = false;
                requestIndiAlarms(0, true);
                requestPriceAlarms(0, true);
                Setting.updateMess = Boolean.TRUE;
                registerUser();
            }
        } catch (Exception e) {
            MainActivity.isLoading = true;
        }
        boolean isDialogShow = false;
        try {

            cachedSymbols = MainActivity.selectedSku.split("%");
            // The remote message dialog needs no pending or queued tip, no due user resync,
            // applied config and four times fullAdsInterval since the last notice.
            if (!isSetupValid() && cachedAlarms.size() == 0 && !Setting.updateUser && isConfigApplied && System.currentTimeMillis() - MainActivity.lastBackPressTime > Setting.fullAdsInterval * 4L) {
                if (MainActivity.cachedSymbols.length > 1 && shouldShowMessage(Integer.parseInt(MainActivity.cachedSymbols[0]), Integer.parseInt(MainActivity.cachedSymbols[1]))) {
                    // Cheat check
                    Setting.cheatCounter = Setting.isPaid ? Setting.fullReward > 0 && Setting.oderID.length() < 8 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward ? 3 : 1 : Setting.hasOnePurchase ? 2 : 0;
                    // cheatCounter uses the same 0 to 3 scale as subscription_status. The message
                    // shows unless its type is non-zero and the user is an ordinary paid user,
                    // counter 1.
                    if (!(Integer.parseInt(MainActivity.cachedSymbols[1]) != 0 && Setting.cheatCounter == 1)) {

                        if (Integer.parseInt(MainActivity.cachedSymbols[1]) == 1) {
                            // Type 1 adds a gift code: the letter R followed by the first five
                            // characters of deviceId in capitals, appended to piece 3.
                            MainActivity.cachedSymbols[3] = MainActivity.cachedSymbols[3] + "\nSave Your Gift Code: R" + Setting.deviceId.substring(0, 5).toUpperCase();
                        }
                        MainActivity.lastBackPressTime = System.currentTimeMillis();
                        isDialogShow = true;
                        DialogFragment MessageDialog = new MessageDialog();
                        MessageDialog.setCancelable(false);
                        MessageDialog.show(getSupportFragmentManager(), "Mess");
                    }
                }
            }
        } catch (Exception e) {
        }
        // The whitelist notice is only considered when the exact alarm check ran and showed nothing
        boolean canShowBatteryNotice = false;
        try {
            // The exact-alarm notice needs Android 12 or later without permission, at least one
            // local alarm, no pending tip and 10 minutes since the last notice.
            if (System.currentTimeMillis() - MainActivity.lastBackPressTime > 10 * 60 * 1000 && !isSetupValid() && cachedAlarms.size() == 0 && alarmList.length() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !((AlarmManager) getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
                MainActivity.lastBackPressTime = System.currentTimeMillis();
                isDialogShow = true;
                try {
                    DialogFragment ExactAlarmDialogFragment = new ExactAlarmDialogFragment();
                    ExactAlarmDialogFragment.setCancelable(false);
                    ExactAlarmDialogFragment.show(getSupportFragmentManager(), "Exact Alarm Notice");
                } catch (Exception e) {
                }
            } else {
                canShowBatteryNotice = true;
            }

        } catch (Exception e) {

        }

        if (canShowBatteryNotice) {
            try {
                // The battery notice needs Android 6 or later without exemption, no due user
                // resync, optPinInterval since it was last shown, and more than 15 minutes since
                // first launch. The show time is saved before the dialog opens.
                if (!isSetupValid() && cachedAlarms.size() == 0 && !Setting.updateUser && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !allowBackground && System.currentTimeMillis() - Setting.lastShowOpPin > Setting.optPinInterval && (Setting.firstLaunch > 0 && Setting.getBackupServerTime(getApplicationContext()) - Setting.firstLaunch > 15 * 60000)) {
                    isDialogShow = true;
                    Setting.lastShowOpPin = System.currentTimeMillis();
                    SharedPreferences.Editor editor = instance.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                    editor.putLong("lastShowOpPin", Setting.lastShowOpPin);
                    editor.commit();
                    DialogFragment BatteryOptimizationDialog = new BatteryOptimizationDialog();
                    BatteryOptimizationDialog.setCancelable(false);
                    BatteryOptimizationDialog.show(getSupportFragmentManager(), "WhiteList Notice");
                }
            } catch (Exception e) {

            }
        }
        // With the shop dialog closed, a lockVersion of 2261 or more shows a non-cancelable update
        // dialog and returns at once, skipping the timer and every sync below.
        if (!isIndiFragmentShowing()) {
            String tag = Setting.tag;
            if (2261 <= Setting.lockVersion) {
                DialogFragment OutdatedVersionDialog = new OutdatedVersionDialog();
                OutdatedVersionDialog.setCancelable(false);
                OutdatedVersionDialog.show(getSupportFragmentManager(), "Update App");
                return;
            }
            // A cheat lock of 200 or more shows a full lock dialog, but the rest of onResume still
            // runs.
            if (Setting.cheatLockStatus >= 200) {
                DialogFragment cheatLockDialog = new CheatLockDialog();
                cheatLockDialog.setCancelable(false);
                cheatLockDialog.show(getSupportFragmentManager(), "Full Lock");

            }
        } else {
            // With the shop dialog open, the normal screen is restored instead.
            try {
                getSupportActionBar().show();
                bottomNav.setVisibility(View.VISIBLE);
                bottomNav.setEnabled(true);
                bannerView.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }
        // Start timer for periodic refresh
        if (refreshTimer != null) refreshTimer.cancel();
        refreshTimer = new Timer();
        // Ticks start after 1 s and repeat every 4173 ms on a timer thread. Each tick posts its
        // work to the UI thread, so the work may touch views.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // Cập nhật UI phải chạy trên UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            // The first tick asks the receiver to sync once per process.
                            if (!MainActivity.isFirstLaunch) {
                                AlarmReceiver.pendingSync = true;
                                MainActivity.isFirstLaunch = true;
                            }

                            AppState.isForeground = Boolean.TRUE;
                            // Lấy SharedPreferences
                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("forex_alarm_data", MODE_PRIVATE);
                            // On the local tab, the list is reloaded from the preferences when
                            // empty, then rates are repainted for the visible rows.
                            if (bottomNav.getSelectedItemId() == bottomNav.getMenu().getItem(0).getItemId()) {
                                if (alarmList == null || alarmList.length() == 0) {
                                    alarmList = new JSONArray();
                                    try {
                                        String alarmListStr = sharedPreferences.getString("list_alarm", null);
                                        if (alarmListStr != null) {
                                            try {
                                                alarmList = new JSONArray(alarmListStr);
                                                AddAlarmActivity.alarmList = alarmList;
                                            } catch (Exception e) {
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Lỗi khi parse JSON
                                    }
                                }

                                int length = 0;
                                try {
                                    // Free users repaint only the first freeLimitAlarm rows. When
                                    // that gives 0, freeCrypto is positive and the list counts
                                    // within the crypto allowance, up to freeCrypto rows are
                                    // repainted. Example: freeLimitAlarm 0, freeCrypto 2 and two
                                    // crypto pairs give 2 rows; one non-crypto pair makes
                                    // countCryptoPrefix 3, so 0 rows.
                                    if (!Setting.isPaid) {
                                        length = alarmList.length() > (int) Setting.freeLimitAlarm ? (int) Setting.freeLimitAlarm : alarmList.length();
                                    } else {
                                        length = alarmList.length();
                                    }
                                    if (length == 0 && Setting.freeCrypto > 0 && (countCryptoPrefix(alarmList) <= Setting.freeCrypto)) {
                                        length = alarmList.length() > (int) Setting.freeCrypto ? (int) Setting.freeCrypto : alarmList.length();
                                    }
                                } catch (Exception e) {
                                }
                                // A failing row stops the update of the remaining rows
                                try {
                                    for (int i = 0; i < length; i++) {

                                        try {
                                            if (!MainActivity.isFirstLaunch) {
                                                if (alarmList.getJSONArray(i).getJSONObject(0).optString("cate").indexOf("Binance") >= 0 || alarmList.getJSONArray(i).getJSONObject(0).optString("cate").equals("Cryptocurrencies")) {
                                                    AlarmReceiver.pendingSync = true;
                                                    MainActivity.isFirstLaunch = true;

                                                }

                                            }
                                        } catch (Exception e) {
                                        }
                                        String name = alarmList.getJSONArray(i).getJSONObject(0).optString("name", "NONE");
                                        // Rows in an exchange category read binanceRates and the
                                        // others spotRates, and free users skip locked symbols.
                                        // The time shown is the later of time and lt.
                                        if (alarmList.getJSONArray(i).getJSONObject(0).optString("cate").indexOf("Binance") >= 0) {
                                            if (!AlarmReceiver.binanceRates.isNull(name)) {
                                                JSONObject data0 = AlarmReceiver.binanceRates.getJSONObject(name);
                                                if (Setting.isPaid || (!Setting.isPaid && Setting.lockSymbol.indexOf(name) < 0)) {
                                                    updateRowRate(i, data0.optDouble("rate"), data0.optLong("time") >= data0.optLong("lt", 0) ? data0.optLong("time") : data0.optLong("lt", 0));
                                                }
                                            }
                                        } else {
                                            if (!AlarmReceiver.spotRates.isNull(name)) {
                                                JSONObject data0 = AlarmReceiver.spotRates.getJSONObject(name);
                                                if (Setting.isPaid || (!Setting.isPaid && Setting.lockSymbol.indexOf(name) < 0)) {
                                                    updateRowRate(i, data0.optDouble("rate"), data0.optLong("time") >= data0.optLong("lt", 0) ? data0.optLong("time") : data0.optLong("lt", 0));
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                                try {
                                    // Each tick sends noalarm -5 to the receiver. Free, unlocked
                                    // users with an active reward video also reload preferences.
                                    Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
                                    intent.putExtra("noalarm", -5);
                                    MainActivity.this.sendBroadcast(intent);

                                    if (Setting.isPaid == false && Setting.isRewardVideoActive() && !Setting.isLocked) {
                                        Setting.loadPreferences(getApplicationContext(), true);
                                    }
                                    try {
                                        isIndiFragmentShowing();
                                    } catch (Exception ignored) {

                                    }
                                } catch (Exception e) {
                                }

                            } else if (bottomNav.getSelectedItemId() == bottomNav.getMenu().getItem(TAB_CLOUD).getItemId()) {
                                // On the cloud tab, rates are repainted in place.
                                refreshRates();
                            }
                        } catch (Exception e) {
                        }
                        // Until a secret key arrives, config is retried every 10 s.
                        if (Setting.secretKey.length() < 10 && System.currentTimeMillis() - lastCheckMillis > (10000)) {

                            fetchRemoteConfig();
                            lastCheckMillis = System.currentTimeMillis();
                        }

                        try {
                            if (indicatorAlertEnabled && Setting.lastNavIndex != TAB_CLOUD) {
                                indicatorAlertEnabled = false;
                                reloadAlertList();
                            }
                            if (isAlarmEnabled) {
                                isAlarmEnabled = false;
                            }
                        } catch (Exception e) {
                        }

                        // Once the deadline passes, the overlay goes and the bars return. A tip
                        // follows when the user is known and hasLoaded is set.
                        if (lastClickTime > 0 && System.currentTimeMillis() > lastClickTime) {
                            lastClickTime = 0;
                            try {
                                getSupportActionBar().show();
                                bottomNav.setVisibility(View.VISIBLE);
                                bottomNav.setEnabled(true);
                                bannerView.setVisibility(View.GONE);

                                if (hasLoaded && Setting.newUserId > 0) {
                                    showNextTip();
                                }
                            } catch (Exception e) {

                            }
                        }


                        try {
                            // The free-trial dialog fires once per reward period. The reward must
                            // be newer than endTrial and still running, and the user must be past
                            // delayPurchase; endTrial then takes the reward time. The dialog
                            // itself appears only when showTrial is set, but endTrial is saved
                            // either way.
                            if (!isSetupValid() && cachedAlarms.size() == 0 && isPriceDataUpdated && Setting.fullReward > Setting.endTrial && Setting.fullReward > 0 && Setting.getBackupServerTime(getApplicationContext()) > 0 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward && Setting.firstLaunch > 0 && Setting.getBackupServerTime(getApplicationContext()) - Setting.delayPurchase > Setting.firstLaunch) {
                                Setting.endTrial = Setting.fullReward;
                                if (Setting.showTrial) {

                                    DialogFragment FreeTrialDialog = new FreeTrialDialog();
                                    FreeTrialDialog.setCancelable(false);
                                    FreeTrialDialog.show(getSupportFragmentManager(), "Free Trial");

                                    try {
                                        ImageView buyButton = (ImageView) findViewById(R.id.buy);
                                        if (Setting.enablePurchase && (Setting.hasOnePurchase || (Setting.secretKey.length() > 10 && Setting.firstLaunch > 0 && Setting.getBackupServerTime(getApplicationContext()) - Setting.delayPurchase > Setting.firstLaunch))) {
                                            buyButton.setVisibility(View.VISIBLE);
                                            buyButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    openShop("direct");
                                                }
                                            });
                                            getSupportActionBar().setDisplayShowHomeEnabled(true);
                                        } else {
                                            buyButton.setVisibility(View.INVISIBLE);
                                            getSupportActionBar().setDisplayShowHomeEnabled(false);
                                        }
                                    } catch (Exception e) {

                                    }

                                }
                                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
                                editor.putLong("endTrial", Setting.endTrial);
                                editor.commit();


                                isPriceDataUpdated = false;

                            }

                            // tutoStep moves from 1 to 2 on the first tick after it was set.
                            if (Setting.tutoStep == 1) {
                                Setting.tutoStep = 2;
                                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
                                editor.putInt("tutoStep", Setting.tutoStep);
                                editor.commit();


                            }

                            // The next tip shows when the user is known, the overlay is hidden and
                            // a tutorial step remains.
                            if (Setting.newUserId > 0 && (bannerView.getVisibility() == View.VISIBLE ? true : false) == false && isSetupValid()) {
                                showNextTip();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }, 1000, 4173); // Run about every 4 seconds

        // The rate dialog opens at most once per instance, only with nothing else on screen and
        // rateInterval after the last rate prompt. It also needs the new rate flow, or a paid user
        // who has bought.
        if (!isIndiFragmentShowing() && !isSetupValid() && cachedAlarms.size() == 0 && !isDialogShow && isConfigApplied && alarmsEnabled && !Setting.ratedApp && Setting.getLatestServerTime() > 0 && Setting.getLatestServerTime() - Setting.lastRate > Setting.rateInterval && (Setting.enableNewRate || (Setting.isPaid && Setting.hasOnePurchase))) {
            isConfigApplied = false;
            alarmsEnabled = false;
            DialogFragment RateDialogFragment = new RateDialogFragment();
            RateDialogFragment.show(getSupportFragmentManager(), "rate app");
        }

        try {
            if (Setting.isPaid) {
                SharedPreferences sharedPreferences = getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE);
                pendingCount = sharedPreferences.getInt("openAppCount", 0) + 1;
                if (pendingCount > 10) {
                    Bundle bundle = new Bundle();
                    bundle.putString("count", "" + pendingCount);
                    analytics.logEvent("cheat_no_acount", bundle);
                    pendingCount = 0;
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("openAppCount", pendingCount);
                editor.commit();
            }
        } catch (Exception e) {
        }
        try {
            if (billingManager != null) {
                // Billing response 0 queries purchases again. Response 3, unavailable, falls back
                // to the reward period through updatePaidStatus and warns unpaid users.
                if (billingManager.responseCode == 0) {
                    billingManager.queryPurchases();
                    analytics.setUserProperty("billing_status", "OK");
                } else if (billingManager.responseCode == 3) {
                    updatePaidStatus();
                    analytics.setUserProperty("billing_status", "BILLING_UNAVAILABLE");

                    if (!Setting.isPaid)
                        Toast.makeText(getApplicationContext(), "Can not connect to Google Billing Service.Please re-open app to connect again !", Toast.LENGTH_LONG).show();
                }
            }
            // A full alert reload runs when the server marked a paid user inactive, or when the
            // first indicator sync has not finished.
            if ((selectedPosition == 0 && Setting.isPaid) || Setting.syncIndiAlert < 2) {
                try {
                    requestIndiAlarms(0, false);
                    requestPriceAlarms(0, false);
                    selectedPosition = -1;
                } catch (Exception e) {
                }
            }
            // A free user whom the server marked active pushes user data.
            if (selectedPosition == 1 && !Setting.isPaid) {
                selectedPosition = -1;
                Setting.updateMess = Boolean.TRUE;
                registerUser();
            }


        } catch (Exception e) {

        }

        try {
            Intent intent = getIntent();
            if (intent != null) {
                // goSetting opens settings once; the extra is reset on the same intent, so the
                // next resume skips it.
                if (intent.hasExtra("goSetting") && intent.getBooleanExtra("goSetting", false)) {
                    intent.putExtra("goSetting", false);
                    startActivity(new Intent(getApplicationContext(), Setting.class));
                }
            }
        } catch (Exception e) {
        }

        try {
            // reinitConfig triggers one config refetch.
            if (Setting.reinitConfig) {
                Setting.reinitConfig = false;

                reloadConfig();

            }
        } catch (Exception e) {
        }
        if (Setting.secretKey.length() < 10 && System.currentTimeMillis() - lastCheckMillis > (10000)) {
            try {
                Toast.makeText(this, MainActivity.this.getApplicationContext().getString(R.string.init_config), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }

        boolean show_alert = false;

        // Any failure stops the tracking and keeps the pending entries
        try {
            // Replays stored background-delay records as analytics events, num events per record,
            // the last one using dl1 instead of dl. The hour comes from lt plus timeZoneOffset;
            // for example, 9000000 ms after local midnight gives hour 2. Delays above 150 s set
            // show_alert, and the records are then cleared.
            if (Setting.bgRunningTrackingFlag && Setting.delayBGArray.length() > 0) {
                for (int i = 0; i < Setting.delayBGArray.length(); i++) {
                    JSONObject delayBgData = Setting.delayBGArray.getJSONObject(i);
                    int delayBgDataNum = delayBgData.optInt("num", 0);
                    for (int num = 0; num < delayBgDataNum; num++) {

                        Bundle bundle = new Bundle();
                        if (num < delayBgDataNum - 1) {
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "" + (delayBgData.optInt("dl") / 1000));
                        } else {
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "" + delayBgData.optInt("dl1") / 1000);
                        }


                        bundle.putString("time", "" + ((delayBgData.optLong("lt") + Setting.timeZoneOffset) / (3600000) % (24)));

                        analytics.logEvent("bg_delay2", bundle);
                        delayBgData.put("num", delayBgData.optInt("num", 0) - 1);
                        if (delayBgData.optInt("dl") / 1000 > 150 || (delayBgData.optInt("dl1") / 1000 > 150)) {
                            show_alert = true;
                        }

                    }
                    if (delayBgDataNum > 1) {

                        Bundle bundle = new Bundle();
                        bundle.putString("count", "" + delayBgDataNum);
                        analytics.logEvent("bg_delay_duplic2", bundle);
                    }

                }
                Setting.delayBGArray = new JSONArray();
                SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE).edit();
                editor.putString("delayBGArray", Setting.delayBGArray.toString());
                editor.commit();


            }
        } catch (Exception ignored) {

        }
        try {
            // The background warning toast is counted in showOpPinToastCount, and that count
            // resets once showOpPinCount reaches opPinPopup.
            if (Setting.showHelp && show_alert && (!MainActivity.allowBackground && Setting.showOpPinToastCount <= Setting.opPinToast)) {
                Toast.makeText(getApplicationContext(), "Please re-config app to run correctly in background or when phone screen off!", Toast.LENGTH_LONG).show();

                SharedPreferences sharedPreferences = MainActivity.instance.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                if (Setting.showOpPinCount < Setting.opPinPopup) {
                    Setting.showOpPinToastCount++;
                } else {
                    Setting.showOpPinToastCount = 0;
                }
                SharedPreferences.Editor edit3 = sharedPreferences.edit();
                edit3.putInt("showOpPinToastCount", Setting.showOpPinToastCount);
                edit3.commit();
            }
        } catch (Exception e) {
        }

        MainActivity.isConfigApplied = false;

        // Sync user and order state with the server API
        if (!Setting.useFireStore) {
            // API path: get_u is skipped while the last read is within readDocInterval and either
            // no user update is due or one was sent in the last 30 s. When it is sent, paid users
            // also ask for alert history.
            long readDocTimeA = Setting.lastReadDoc;
            boolean userChecked = false;

            try {
                if (Setting.firstLaunch > 0 && Setting.secretKey.length() > 10) {
                    if ((!Setting.updateUser || System.currentTimeMillis() - MainActivity.lastUserSync <= 30000) && System.currentTimeMillis() - Setting.lastReadDoc <= Setting.readDocInterval) {
                        if (!Setting.updateUser) {
                            isPriceDataUpdated = true;
                        }
                        userChecked = true;
                    } else {
                        MainActivity.lastUserSync = System.currentTimeMillis();
                        long serverTime = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(MainActivity.instance));

                        if (Setting.isPaid) {
                            requestIndiAlarms(1, false);
                            requestPriceAlarms(1, false);
                        }

                        AppState.init(getApplicationContext());
                        if (AlarmReceiver.serverUrl.length() > 10) {
                            if (MainActivity.requestQueue == null) {

                                MainActivity.requestQueue = Volley.newRequestQueue(getApplicationContext());

                            }

                            JSONObject userUpdate = new JSONObject();
                            try {
                                userUpdate.put("k", AlarmReceiver.apiKey);
                                if (Setting.newUserId != 0) {
                                    userUpdate.put("u", Setting.newUserId);
                                    userUpdate.put("t", 0);

                                } else {
                                    // A known user is looked up by id with t 0, and a new one by
                                    // device id with t 1.
                                    userUpdate.put("u", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                    userUpdate.put("t", 1);
                                }
                            } catch (Exception e) {
                            }
                            // Request a json response from the provided URL.
                            Request<JSONObject> jsonObjectRequest = new PriceJsonRequest(AlarmReceiver.apiBase + "get_u", userUpdate, new UserSyncTask(), new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    if (Setting.showErr) {
                                        if (error.networkResponse != null && error.networkResponse.statusCode == 429) {
                                            StringUtil.showToast(MainActivity.this, "Too many requests, please try again later.", 1);
                                        } else {
                                            StringUtil.showToast(MainActivity.this, "Request error 4", 1);
                                        }
                                    }

                                }
                            });

                            // Add the request to the RequestQueue.
                            jsonObjectRequest.setShouldCache(false);
                            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
                            MainActivity.requestQueue.add(jsonObjectRequest);
                        }
                        userChecked = true;
                    }
                }
            } catch (Exception e) {
            }

            // After a user check, pending user fields are pushed. The order is checked when
            // updateOrder is set or readDocInterval has passed since the last read.
            if (userChecked) {
                try {
                    registerUser();

                    if (Setting.updateOrder || (Setting.getLatestServerTime() - readDocTimeA) > Setting.readDocInterval) {
                        if (Setting.oderID.length() > 4 && !Setting.oderID.equals("none")) {
                            AppState.init(getApplicationContext());

                            if (AlarmReceiver.serverUrl.length() > 10) {

                                if (MainActivity.requestQueue == null) {

                                    MainActivity.requestQueue = Volley.newRequestQueue(getApplicationContext());
                                }
                                JSONObject userA1 = new JSONObject();
                                userA1.put("k", AlarmReceiver.apiKey);
                                userA1.put("id", Setting.oderID);

                                Request<JSONObject> jsonObjectRequest1 = new UpdateJsonRequest(AlarmReceiver.apiBase + "get_order", userA1, new OrderSyncTask(), new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        if (Setting.showErr) {
                                            if (error.networkResponse != null && error.networkResponse.statusCode == 429) {
                                                StringUtil.showToast(MainActivity.this, "Too many requests, please try again later.", 1);
                                            } else {
                                                StringUtil.showToast(MainActivity.this, "Request error 10", 1);
                                            }
                                        }
                                    }
                                });

                                // Add the request to the RequestQueue.
                                jsonObjectRequest1.setShouldCache(false);
                                jsonObjectRequest1.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
                                MainActivity.requestQueue.add(jsonObjectRequest1);
                            }


                        }
                    }
                } catch (Exception e) {
                }
            }

        }

        //Use Firestore

        if (Setting.useFireStore) {
            // Firestore path: reads the users document keyed by device id when a user update is
            // due or readDocInterval has passed.
            long readDocTimeA = Setting.lastReadDoc;
            try {
                if (Setting.firstLaunch > 0 && Setting.secretKey.length() > 10) {
                    if (Setting.updateUser || (System.currentTimeMillis() - Setting.lastReadDoc) > Setting.readDocInterval) {
                        MainActivity.firestore.collection("users").document(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    if (document.exists()) {
                                        String tag = Setting.tag;

                                        try {
                                            // Field names such as firtLaunch must match the stored
                                            // documents exactly.
                                            long firstLaunch = document.getLong("firtLaunch");

                                            boolean hasOnePurchase1 = document.getBoolean("hasOnePurchase");
                                            boolean isLockCountry0 = false;
                                            if (document.contains("isLockCountry")) {
                                                isLockCountry0 = document.getBoolean("isLockCountry");
                                            }
                                            Setting.firstLaunch = firstLaunch;
                                            Setting.hasOnePurchase = hasOnePurchase1;
                                            Setting.spareFlag = isLockCountry0;
                                            // Older documents get their id and lastSku fields
                                            // filled in.
                                            if (!document.contains("id")) {
                                                MainActivity.firestore.collection("users").document(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).update("id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                                                        "lastOder", Setting.lastOderID, "lockState", Setting.cheatLockStatus, "rate", Setting.ratedApp, "lastUse", Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis()
                                                ).addOnSuccessListener(new FirstTaskSuccessListener()).addOnFailureListener(new FirstTaskFailureListener());
                                            }
                                            if (!document.contains("lastSku")) {
                                                if (!Setting.lastSku.equals("none")) {

                                                    MainActivity.firestore.collection("users").document(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).update("lastSku", Setting.lastSku, "lastOder", Setting.lastOderID, "lockState", Setting.cheatLockStatus, "rate", Setting.ratedApp, "lastUse", Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis()).addOnSuccessListener(new SecondTaskSuccessListener()).addOnFailureListener(new SecondTaskFailureListener());
                                                }
                                            }
                                            if (document.contains("lockState")) {
                                                Setting.cheatLockStatus = document.getLong("lockState");

                                                analytics.setUserProperty("cheat_lock", "" + Setting.cheatLockStatus);
                                                if (Setting.forceStopPaidExpire && Setting.cheatLockStatus >= 2 || Setting.cheatLockStatus >= 100) {


                                                    try {

                                                        SharedPreferences sharedPreferences = getSharedPreferences("forex_alarm_data", MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = sharedPreferences.edit();

                                                        Setting.isPaid = false;
                                                        editor.putBoolean("isPaid", Setting.isPaid);
                                                        Setting.hasOnePurchase = true;
                                                        editor.putBoolean("hasOnePurchase", Setting.hasOnePurchase);
                                                        editor.commit();

                                                    } catch (Exception e) {
                                                    }

                                                }
                                            }
                                            // A stored true rate flag is copied; a stored false
                                            // leaves a local true in place.
                                            if (document.contains("rate") && document.getBoolean("rate")) {
                                                Setting.ratedApp = document.getBoolean("rate");
                                            }
                                            long serverTime = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();
                                            // A lastUse older than 15 days (86400000 × 15 ms) asks
                                            // for the messaging token to be pushed again.
                                            if (document.contains("lastUse") && serverTime - document.getLong("lastUse") > 86400000 * 15) {
                                                Setting.updateFcmToken = Boolean.TRUE;
                                            }
                                            if (!Setting.updateMess) {
                                                if (document.contains("messLIST")) {
                                                    Setting.messList = document.getString("messLIST");
                                                }
                                            }
                                            // A stored reward updates fullReward and, while still
                                            // running for an unpaid user, rechecks billing.
                                            // Without a stored reward, the local reward is cleared
                                            // once the server time is known.
                                            if (document.contains("fullReward")) {
                                                try {
                                                    Setting.fullReward = document.getLong("fullReward");
                                                    if (Setting.fullReward > 0 && Setting.getBackupServerTime(getApplicationContext()) > 0 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward) {
                                                        isPriceDataUpdated = true;
                                                        if (!Setting.isPaid) {


                                                            if (Setting.spareFlag) {
                                                                updatePaidStatus();
                                                            }
                                                            if (billingManager != null) {
                                                                int responseCode = billingManager.responseCode;
                                                                if (responseCode == 0) {
                                                                    billingManager.queryPurchases();
                                                                    analytics.setUserProperty("billing_status", "OK");
                                                                } else if (responseCode == 3) {
                                                                    updatePaidStatus();
                                                                    analytics.setUserProperty("billing_status", "BILLING_UNAVAILABLE");

                                                                    if (!Setting.isPaid)
                                                                        Toast.makeText(getApplicationContext(), "Can not connect to Google Billing Service.Please re-open app to connect again !", Toast.LENGTH_LONG).show();
                                                                }
                                                            }

                                                        }
                                                    }

                                                } catch (Exception e) {
                                                }
                                            } else if (Setting.getBackupServerTime(getApplicationContext()) > 0) {
                                                Setting.fullReward = 0;
                                            }
                                            // A user without reward or purchase gets a reward of
                                            // lockDuration from now, written back to the document.
                                            // If that write fails, updateFullReward is set and
                                            // saved so a later resume retries it.
                                            if (Setting.fullReward == 0 && !Setting.hasOnePurchase && Setting.lockDuration > 0 && Setting.getBackupServerTime(getApplicationContext()) > 0) {
                                                try {
                                                    Setting.fullReward = Setting.getBackupServerTime(getApplicationContext()) + Setting.lockDuration;
                                                    if (Setting.fullReward > 0 && Setting.getBackupServerTime(getApplicationContext()) > 0 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward && !Setting.isPaid) {
                                                        try {
                                                            if (Setting.spareFlag) {
                                                                updatePaidStatus();
                                                            }
                                                            if (billingManager != null) {
                                                                int responseCode = billingManager.responseCode;
                                                                if (responseCode == 0) {
                                                                    billingManager.queryPurchases();
                                                                    analytics.setUserProperty("billing_status", "OK");
                                                                } else if (responseCode == 3) {
                                                                    updatePaidStatus();
                                                                    analytics.setUserProperty("billing_status", "BILLING_UNAVAILABLE");

                                                                    if (!Setting.isPaid)
                                                                        Toast.makeText(getApplicationContext(), "Can not connect to Google Billing Service.Please re-open app to connect again !", Toast.LENGTH_LONG).show();
                                                                }
                                                            }

                                                            isPriceDataUpdated = true;
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                    MainActivity.firestore.collection("users").document(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).update("fullReward", Setting.fullReward, "lastUse", Setting.getBackupServerTime(getApplicationContext()) > 0 ? Setting.getBackupServerTime(getApplicationContext()) : System.currentTimeMillis()).addOnSuccessListener(new ThirdTaskSuccessListener()).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(Exception e) {
                                                            String tag = Setting.tag;
                                                            Setting.updateFullReward = true;
                                                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
                                                            editor.putBoolean("updateFullReward", Setting.updateFullReward);
                                                            editor.commit();
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                }
                                            }

                                            if (document.contains("maxDevice")) {
                                                Setting.maxDevicePerOrderDb = document.getLong("maxDevice");

                                            }

                                            if (document.contains("freeCryptoDB")) {
                                                Setting.freeCrypto = Math.max(Setting.freeCryptoDb = document.getLong("freeCryptoDB"), Setting.freeCrypto);

                                            }


                                        } catch (Exception e) {
                                        }
                                        // The document's values are saved, updateUser is cleared
                                        // and lastReadDoc restarts the read interval.
                                        SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();

                                        editor.putBoolean("hasOnePurchase", Setting.hasOnePurchase);
                                        editor.putBoolean("isLockCountry", Setting.spareFlag);
                                        editor.putLong("firstLaunch", Setting.firstLaunch);
                                        editor.putBoolean("isUpdatedNewAlarmStruct", Setting.isUpdatedNewAlarmStruct);
                                        editor.putLong("cheatLockStatus", Setting.cheatLockStatus);
                                        Setting.updateUser = Boolean.FALSE;
                                        editor.putBoolean("updateUser", Setting.updateUser);
                                        editor.putBoolean("ratedapp", Setting.ratedApp);
                                        editor.putBoolean("updateFcmToken", Setting.updateFcmToken);

                                        Setting.lastReadDoc = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();
                                        editor.putLong("lastReadDoc", Setting.lastReadDoc);
                                        editor.putLong("fullReward", Setting.fullReward);

                                        editor.putLong("maxDevicePerOrderDB", Setting.maxDevicePerOrderDb);
                                        editor.putLong("freeCryptoDB", Setting.freeCryptoDb);
                                        editor.putLong("freeCrypto", Setting.freeCrypto);
                                        if (!Setting.updateMess) {
                                            editor.putString("messLIST", Setting.messList);
                                        }
                                        editor.commit();
                                    } else {
                                        // When no document exists, one is created. Users who never
                                        // bought get a trial reward of firstLaunch plus
                                        // lockDuration.
                                        String tag = Setting.tag;
                                        HashMap<String, Object> user = new HashMap<>();
                                        user.put("firtLaunch", Setting.firstLaunch == 0 ? System.currentTimeMillis() : Setting.firstLaunch);
                                        long serverTime = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();
                                        user.put("lastUse", serverTime);


                                        user.put("lockState", 0);

                                        user.put("lastOder", Setting.lastOderID);
                                        user.put("hasOnePurchase", Setting.hasOnePurchase);
                                        user.put("rate", Setting.ratedApp);
                                        user.put("fcmToken", Setting.fcmToken);
                                        user.put("lastSku", Setting.lastSku);

                                        if (!Setting.hasOnePurchase) {
                                            Setting.fullReward = Setting.lockDuration > 0 ? Setting.firstLaunch + Setting.lockDuration : 0;
                                            if (Setting.fullReward > 0) {
                                                try {
                                                    if (Setting.getBackupServerTime(getApplicationContext()) > 0 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward && !Setting.isPaid) {
                                                        try {
                                                            if (Setting.spareFlag) {
                                                                updatePaidStatus();
                                                            }
                                                            if (billingManager != null) {
                                                                int responseCode = billingManager.responseCode;
                                                                if (responseCode == 0) {
                                                                    billingManager.queryPurchases();
                                                                    analytics.setUserProperty("billing_status", "OK");
                                                                } else if (responseCode == 3) {
                                                                    updatePaidStatus();
                                                                    analytics.setUserProperty("billing_status", "BILLING_UNAVAILABLE");

                                                                    if (!Setting.isPaid)
                                                                        Toast.makeText(getApplicationContext(), "Can not connect to Google Billing Service.Please re-open app to connect again !", Toast.LENGTH_LONG).show();
                                                                }
                                                            }

                                                            if (Setting.tutoStep == 0) {
                                                                Setting.tutoStep = 1;
                                                                SharedPreferences.Editor editor1 = getApplicationContext().getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
                                                                editor1.putInt("tutoStep", Setting.tutoStep);
                                                                editor1.commit();


                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        user.put("fullReward", Setting.fullReward);

                                        user.put("id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                        user.put("manu", Build.MANUFACTURER);
                                        user.put("brand", Build.BRAND);
                                        user.put("model", Build.MODEL);
                                        user.put("os", Build.VERSION.SDK_INT);

                                        MainActivity.firestore.collection("users").document(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).set(user).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            public void onSuccess(Void v) {
                                                String tag = Setting.tag;

                                                isPriceDataUpdated = true;

                                                Setting.updateUser = Boolean.FALSE;
                                                SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
                                                editor.putBoolean("updateUser", Setting.updateUser);
                                                Setting.lastReadDoc = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();
                                                editor.putLong("lastReadDoc", Setting.lastReadDoc);
                                                editor.putLong("fullReward", Setting.fullReward);

                                                editor.commit();
                                            }
                                        }).addOnFailureListener(new ThirdTaskFailureListener());
                                    }
                                } else {
                                    isPriceDataUpdated = true;
                                    String tag = Setting.tag;
                                }
                            }
                        });
                    } else {
                        isPriceDataUpdated = true;
                    }
                    // Pending flags are pushed as separate updates once the user is in sync, and
                    // each flag clears only on success.
                    if (!Setting.updateUser && Setting.updateFcmToken) {
                        MainActivity.firestore.collection("users").document(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).update("fcmToken", Setting.fcmToken, "rate", Setting.ratedApp, "lastSku", Setting.lastSku, "lastUse", Setting.getBackupServerTime(getApplicationContext()) > 0 ? Setting.getBackupServerTime(getApplicationContext()) : System.currentTimeMillis()).addOnSuccessListener(new OnSuccessListener<Void>() {
                            public void onSuccess(Void v) {
                                String tag = Setting.tag;
                                Setting.updateFcmToken = Boolean.FALSE;
                                SharedPreferences.Editor edit = MainActivity.this.getSharedPreferences("forex_alarm_data", 0).edit();
                                edit.putBoolean("updateFcmToken", Setting.updateFcmToken);
                                edit.commit();
                            }
                        }).addOnFailureListener(new StartupErrorListener());
                    }
                    if (!Setting.updateUser && Setting.updateMess) {
                        MainActivity.firestore.collection("users").document(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).update("fcmToken", Setting.fcmToken, "lastSku", Setting.lastSku, "rate", Setting.ratedApp, "messLIST", Setting.messList, "lastUse", Setting.getBackupServerTime(getApplicationContext()) > 0 ? Setting.getBackupServerTime(getApplicationContext()) : System.currentTimeMillis()).addOnSuccessListener(new OnSuccessListener<Void>() {
                            public void onSuccess(Void v) {
                                String tag = Setting.tag;
                                Setting.updateMess = Boolean.FALSE;
                                SharedPreferences.Editor edit = MainActivity.this.getSharedPreferences("forex_alarm_data", 0).edit();
                                edit.putBoolean("updateMess", Setting.updateMess);
                                edit.commit();
                            }
                        }).addOnFailureListener(new UpdateErrorListener());
                    }
                    if (!Setting.updateUser && Setting.updateFullReward) {
                        MainActivity.firestore.collection("users").document(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).update("fullReward", Setting.fullReward, "lastUse", Setting.getBackupServerTime(getApplicationContext()) > 0 ? Setting.getBackupServerTime(getApplicationContext()) : System.currentTimeMillis()).addOnSuccessListener(new OnSuccessListener<Void>() {
                            public void onSuccess(Void v) {
                                String tag = Setting.tag;
                                Setting.updateFullReward = false;
                                SharedPreferences.Editor edit = MainActivity.this.getSharedPreferences("forex_alarm_data", 0).edit();
                                edit.putBoolean("updateFullReward", Setting.updateFullReward);
                                edit.commit();
                            }
                        }).addOnFailureListener(new WebErrorListener());
                    }
                    if (!Setting.updateUser && Setting.updatePurchaseState) {
                        MainActivity.firestore.collection("users").document(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).update("hasOnePurchase", Setting.hasOnePurchase, "lastSku", Setting.lastSku, "lastOder", Setting.lastOderID, "lastUse", Setting.getBackupServerTime(getApplicationContext()) > 0 ? Setting.getBackupServerTime(getApplicationContext()) : System.currentTimeMillis()).addOnSuccessListener(new OnSuccessListener<Void>() {
                            public void onSuccess(Void v) {
                                String tag = Setting.tag;
                                Setting.updatePurchaseState = Boolean.FALSE;
                                SharedPreferences.Editor edit = MainActivity.this.getSharedPreferences("forex_alarm_data", 0).edit();
                                edit.putBoolean("updatePurchaseState", Setting.updatePurchaseState);
                                edit.commit();
                            }
                        }).addOnFailureListener(new SyncErrorListener());
                    }
                    // Order check: the order's device field is a comma-separated list of device
                    // ids.
                    if (Setting.updateOrder || ((long) (Setting.getLatestServerTime() - readDocTimeA)) > Setting.readDocInterval) {


                        if (Setting.oderID.length() > 4 && !Setting.oderID.equals("none")) {

                            MainActivity.firestore.collection("orders").document(Setting.oderID).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(Task<DocumentSnapshot> task) {
                                    if (task.isSuccessful()) {
                                        DocumentSnapshot document = task.getResult();
                                        if (document.exists()) {
                                            String tag = Setting.tag;

                                            try {
                                                String dbDevices = document.get("device", String.class);
                                                String[] devices = dbDevices.split(",");
                                                int index = -1;
                                                for (int i = 0; i < devices.length; i++) {
                                                    if (devices[i].equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))) {
                                                        index = i;
                                                        break;
                                                    }
                                                }
                                                long maxDevice = Math.max(Setting.maxDevicePerOrder, Setting.maxDevicePerOrderDb);
                                                boolean deviceAdded = false;
                                                // Example with a limit of 2: with the list a,b,
                                                // device c has index -1 and the length 2 is not
                                                // below 2, so c is locked; device b at index 1 stays
                                                // unlocked; a limit lowered to 1 locks b. A new
                                                // device under the limit is appended and the count
                                                // raised.
                                                if (index == -1 && (((long) devices.length) < maxDevice)) {
                                                    Setting.isLockDevice = Boolean.FALSE;
                                                    dbDevices += "," + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                                    MainActivity.firestore.collection("orders").document(Setting.oderID).update("device", dbDevices, "id", Setting.oderID, "count", devices.length + 1).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        public void onSuccess(Void v) {
                                                            String tag = Setting.tag;
                                                            Setting.updateOrder = Setting.isLockDevice = Boolean.FALSE;
                                                            SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                                                            editor.putBoolean("updateOder", Setting.updateOrder);
                                                            editor.putBoolean("isLockDevice", Setting.isLockDevice);
                                                            editor.putLong("lastReadOrder", Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis());
                                                            editor.commit();
                                                        }
                                                    }).addOnFailureListener(new DataLoadErrorListener());
                                                    analytics.setUserProperty("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");

                                                    deviceAdded = true;
                                                } else if (index >= maxDevice || index <= -1) {
                                                    // The limit dialog appears only on the change from
                                                    // unlocked to locked.
                                                    boolean limitNow = !Setting.isLockDevice;

                                                    Setting.isLockDevice = Boolean.TRUE;
                                                    Setting.updateOrder = Boolean.FALSE;
                                                    SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                                                    editor.putBoolean("updateOder", Setting.updateOrder);
                                                    editor.putBoolean("isLockDevice", Setting.isLockDevice);
                                                    long readOrderTime = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();
                                                    String lockTag = Setting.tag;
                                                    editor.putLong("lastReadOrder", readOrderTime);
                                                    editor.commit();

                                                    if (limitNow) {
                                                        try {
                                                            final String andId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                                            DialogFragment LimitDialog = new LimitDialog();
                                                            LimitDialog.setCancelable(false);
                                                            LimitDialog.show(getSupportFragmentManager(), "Limit Device");
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("item_id", Setting.oderID);
                                                            bundle.putString("andID", andId);
                                                            analytics.logEvent("lock_sub", bundle);
                                                        } catch (Exception e) {
                                                        }
                                                    }

                                                    analytics.setUserProperty("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");
                                                } else {
                                                    Setting.isLockDevice = Boolean.FALSE;
                                                    Setting.updateOrder = Setting.isLockDevice = Boolean.FALSE;
                                                    SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                                                    editor.putBoolean("updateOder", Setting.updateOrder);
                                                    editor.putBoolean("isLockDevice", Setting.isLockDevice);
                                                    long readOrderTime = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();
                                                    String unlockTag = Setting.tag;
                                                    editor.putLong("lastReadOrder", readOrderTime);
                                                    editor.commit();
                                                    analytics.setUserProperty("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");
                                                }
                                                // Older order documents get their id field filled in
                                                if (!deviceAdded && !document.contains("id")) {
                                                    MainActivity.firestore.collection("orders").document(Setting.oderID).update("id", Setting.oderID, "count", devices.length).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        public void onSuccess(Void v) {
                                                            String tag = Setting.tag;
                                                            Setting.updateOrder = Boolean.FALSE;
                                                            SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                                                            editor.putBoolean("updateOder", Setting.updateOrder);
                                                            editor.putLong("lastReadOrder", Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis());
                                                            editor.commit();
                                                        }
                                                    }).addOnFailureListener(new ConfigErrorListener());
                                                }
                                            } catch (Exception e2) {
                                            }
                                        } else {
                                            // A missing order document is created with this device
                                            // as its only device.
                                            String tag = Setting.tag;
                                            HashMap<String, Object> user = new HashMap<>();
                                            user.put("device", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                            user.put("id", Setting.oderID);
                                            user.put("count", Integer.valueOf(1));
                                            user.put("time", Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis());
                                            MainActivity.firestore.collection("orders").document(Setting.oderID).set(user).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                public void onSuccess(Void v) {
                                                    String tag = Setting.tag;
                                                    Setting.updateOrder = Setting.isLockDevice = Boolean.FALSE;
                                                    SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                                                    editor.putBoolean("updateOder", Setting.updateOrder);
                                                    editor.putBoolean("isLockDevice", Setting.isLockDevice);
                                                    editor.putLong("lastReadOrder", Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis());
                                                    editor.commit();
                                                    analytics.setUserProperty("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");
                                                }
                                            }).addOnFailureListener(new DataSaveErrorListener());
                                        }
                                    } else {
                                        String tag = Setting.tag;
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
            }


        }
        try {
            // Without a key, the loading overlay covers the screen.
            if (Setting.secretKey.length() < 10) {
                showLoading();
            }
        } catch (Exception e) {
        }
        try {
            // While cheatCombackTime is in the future, it is pushed to fakeComeback minutes from
            // now and a banned dialog shows. Example: fakeComeback 30 sets it 1800000 ms ahead.
            if (Setting.fakeComeback > 0 && Setting.cheatCombackTime > 0 && Setting.getBackupServerTime(getApplication()) < Setting.cheatCombackTime) {
                try {
                    SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
                    Setting.cheatCombackTime = Setting.fakeComeback * 60000L + Setting.getBackupServerTime(getApplication());
                    editor.putLong("cheatCombackTime", Setting.cheatCombackTime);
                    editor.commit();
                } catch (Exception E) {

                }

                try {
                    DialogFragment CheatBannedDialog = new CheatBannedDialog();
                    CheatBannedDialog.setCancelable(false);
                    CheatBannedDialog.show(getSupportFragmentManager(), "Cheat comeback");
                } catch (Exception E) {

                }
            }
        } catch (Exception e) {
        }

        try {

            // spareFlag users take their paid status from the reward period.
            if (Setting.spareFlag) {
                updatePaidStatus();
            }
            if (openIndicatorTab) {
                openIndicatorTab = false;
                bottomNav.setSelectedItemId(bottomNav.getMenu().getItem(TAB_INDICATOR).getItemId());
                emptyLayout.setVisibility(View.INVISIBLE);
                adLayout.setVisibility(View.VISIBLE);

                if (Setting.indiMess.length() > 5) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setTextSize(12);
                    headerText.setText(HtmlUtil.fromHtml(Setting.indiMess));

                } else {
                    headerText.setVisibility(View.INVISIBLE);
                    headerText.setTextSize(0);
                }
                refreshIndicatorAlerts(0);
            }
            long serverTime1 = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(getApplicationContext()));

            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();

            int maxGroup = 0;
            int maxSymbol = 0;
            // Quota counts apply only when useQuota knows lastSku; otherwise both limits are 0.
            if (Setting.useQuota.has(Setting.lastSku)) {
                maxGroup = getDailyLimit(1);
                maxSymbol = getDailyLimit(2);
            }

            // Paid users within both quotas have no deactivation time. Everyone else syncs
            // indicator data and gets a deadline two days from now, set only once.
            if (Setting.isPaid && (countAlarmGroups() <= maxGroup && countSymbols() <= maxSymbol)) {
                Setting.timeToDeacticeUser = 0;
                editor.putLong("timeToDeacticeUser", 0L);
            } else {
                AlarmReceiver.syncIndicatorData(getApplicationContext());
                if (Setting.timeToDeacticeUser == 0) {
                    Setting.timeToDeacticeUser = serverTime1 + 2 * 86400000L;
                    editor.putLong("timeToDeacticeUser", Setting.timeToDeacticeUser);

                }
            }
            editor.commit();
        } catch (Exception e) {
        }


        try {
            // Known users with notifications turned off are asked to allow them.
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled() && Setting.newUserId != 0) {
                DialogFragment errorDialog = new ErrorDialog();
                ErrorDialog.message = "Please allow Notifications for this app to receive Notification when your Alert trigger.";
                ErrorDialog.code = 1;
                errorDialog.show(instance.getSupportFragmentManager(), "warn");
            }

            // Restores the saved tab and redraws its list.
            if (Setting.lastNavIndex >= 0) {
                bottomNav.setSelectedItemId(bottomNav.getMenu().getItem(Setting.lastNavIndex).getItemId());
                isDialogShowing = false;
                if (Setting.lastNavIndex == 0) {
                    reloadAlertList();
                } else if (Setting.lastNavIndex == TAB_CLOUD) {
                    refreshPriceAlerts();
                } else {
                    refreshIndicatorAlerts(0);

                }


            }

            // Tips continue while steps remain before the row walk-throughs. An unknown user
            // instead sets hasLoaded, so the timer takes over later.
            boolean isBannerVisible = isBannerVisible();
            // Kiểm tra và hiển thị tutor
            if (!isBannerVisible && Setting.newUserId > 0 && (Setting.tutoPriceTab < 4 || Setting.tutoIndiSymbolTab < 2)) {
                showNextTip();
            } else if (Setting.newUserId <= 0) {
                hasLoaded = true;

            }

        } catch (Exception e) {
        }
        syncTopicSubscriptions(hasActiveEntry(alarmList));

    }

    // Reply listener of the get_u request in onResume. UserSyncResponseListener and
    // UserSyncErrorListener are handed this object and reach the activity through mainActivity.
    class UserSyncTask implements Response.Listener {
        final MainActivity mainActivity = MainActivity.this;

        @Override
        public void onResponse(Object o1) {
            JSONObject response = (JSONObject) o1;
            int screenState = IndiAlertDetailFragment.syncState;
            // Only s equal to 1 is processed; other values show a toast when showErr is set.
            if (response.optInt("s", 0) == 1) {

                if (response.has("tag")) {
                    // A tag in the reply is saved when present.
                    Setting.tag = response.optString("tag");

                    SharedPreferences sharedPreferences = getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                    sharedPreferences.edit();
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putString("tag", Setting.tag);
                    editor.commit();
                }


                JSONArray dbRowdata = response.optJSONArray("u");
                // A user row means an existing account, whose values are copied into Setting. No
                // row means the server has no user, so one is registered below.
                if (dbRowdata.length() > 0) {
                    try {
                        boolean needSetSyn = false;
                        // A first lookup marks the indicator sync as in progress and, after
                        // saving, asks for full lists.
                        if (Setting.newUserId == 0) {
                            Setting.syncIndiAlert = 1;
                            needSetSyn = true;
                        }
                        JSONObject user = dbRowdata.getJSONObject(0);
                        Setting.quotaDB = new JSONArray(user.getString("quotaDB"));

                        Setting.newUserId = user.optInt("user_id", 0);
                        Setting.firstLaunch = user.optLong("firtLaunch", 0);
                        Setting.fullReward = user.optLong("fullReward", 0);
                        Setting.subExpTime = user.optLong("expire", 1);
                        Setting.appSource = user.optInt("src", 1);
                        Setting.mailState = user.optInt("mail_state", 0);
                        Setting.mailAddress = user.optString("mail", "");
                        Setting.alarmCn = user.optInt("alarm_cn", 1);

                        // isLockCountry is taken only when present, since -1 stands for missing.
                        if (user.optInt("isLockCountry", -1) >= 0) {
                            Setting.spareFlag = user.optInt("isLockCountry", 0) == 0 ? false : true;
                        }
                        Setting.hasOnePurchase = (user.optInt("hasOnePurchase", 0) == 0 ? false : true);
                        Setting.ratedApp = (user.optInt("rate", 0) == 0 ? false : true);
                        Setting.cheatLockStatus = user.optInt("lockState");

                        analytics.setUserProperty("cheat_lock", "" + Setting.cheatLockStatus);
                        // Cheat lock clears paid status and marks a purchase, as openShop does.
                        if (Setting.forceStopPaidExpire && Setting.cheatLockStatus >= 2 || Setting.cheatLockStatus >= 100) {


                            try {

                                SharedPreferences sharedPreferences = getSharedPreferences("forex_alarm_data", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                Setting.isPaid = false;
                                editor.putBoolean("isPaid", Setting.isPaid);
                                Setting.hasOnePurchase = true;
                                editor.putBoolean("hasOnePurchase", Setting.hasOnePurchase);
                                editor.commit();

                            } catch (Exception e) {
                            }

                        }
                        long serverTime = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();
                        long lastUse = user.optLong("lastUse");
                        if (!Setting.updateMess) {
                            Setting.messList = user.optString("messLIST");
                        }

                        try {
                            // Paid users whose reward has ended recheck billing.
                            if (Setting.isPaid && Setting.fullReward > 0 && Setting.getBackupServerTime(getApplicationContext()) > 0 && Setting.getBackupServerTime(getApplicationContext()) > Setting.fullReward) {
                                try {
                                    if (Setting.spareFlag) {
                                        updatePaidStatus();
                                    }
                                    if (billingManager != null) {
                                        int responseCode = billingManager.responseCode;
                                        if (responseCode == 0) {
                                            try {
                                                billingManager.queryPurchases();
                                                analytics.setUserProperty("billing_status", "OK");
                                            } catch (Exception e) {
                                            }
                                        } else if (responseCode == 3) {
                                            updatePaidStatus();
                                            analytics.setUserProperty("billing_status", "BILLING_UNAVAILABLE");

                                            if (!Setting.isPaid) {
                                                try {
                                                    Toast.makeText(getApplicationContext(), "Can not connect to Google Billing Service.Please re-open app to connect again !", Toast.LENGTH_LONG).show();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }

                            }

                            // A running reward flags price data as updated and rechecks billing
                            // for unpaid users.
                            if (Setting.fullReward > 0 && Setting.getBackupServerTime(getApplicationContext()) > 0 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward) {
                                isPriceDataUpdated = true;
                                if (!Setting.isPaid) {


                                    if (Setting.spareFlag) {
                                        updatePaidStatus();
                                    }
                                    if (billingManager != null) {
                                        try {
                                            int responseCode = billingManager.responseCode;
                                            if (responseCode == 0) {
                                                billingManager.queryPurchases();
                                                analytics.setUserProperty("billing_status", "OK");
                                            } else if (responseCode == 3) {
                                                updatePaidStatus();
                                                analytics.setUserProperty("billing_status", "BILLING_UNAVAILABLE");

                                                if (!Setting.isPaid)
                                                    Toast.makeText(getApplicationContext(), "Can not connect to Google Billing Service.Please re-open app to connect again !", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }

                                }

                            }

                        } catch (Exception e) {
                        }

                        if (user.optInt("maxDevice", -1) >= 1) {
                            Setting.maxDevicePerOrderDb = user.optInt("maxDevice");

                        }

                        if (user.optInt("freeCryptoDB", -1) >= 0) {
                            Setting.freeCrypto = Math.max(Setting.freeCryptoDb = user.optInt("freeCryptoDB", -1), Setting.freeCrypto);

                        }

                        SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();

                        // A lastUse older than upUseAppInterval asks to push user data, and paid
                        // users reload their alerts.
                        if (Setting.getBackupServerTime(getApplicationContext()) - user.optLong("lastUse") > Setting.upUseAppInterval) {
                            Setting.updateMess = Boolean.TRUE;
                            editor.putBoolean("updateMess", Setting.updateMess);


                            if (Setting.isPaid) {
                                requestIndiAlarms(0, false);
                                requestPriceAlarms(0, false);

                            }

                        }


                        selectedPosition = user.optInt("active", -1);

                        // An active value of 1 for a free user, or 0 for a paid user, differs from
                        // the local status. User data is pushed, and paid users reload their
                        // alerts.
                        if ((selectedPosition == 1 && !Setting.isPaid) || (selectedPosition == 0 && Setting.isPaid)) {
                            Setting.updateMess = Boolean.TRUE;
                            editor.putBoolean("updateMess", Setting.updateMess);

                            try {
                                if (selectedPosition == 0 && Setting.isPaid) {
                                    requestIndiAlarms(0, false);
                                    requestPriceAlarms(0, false);

                                }
                                registerUser();
                            } catch (Exception e) {
                            }

                        }

                        editor.putBoolean("hasOnePurchase", Setting.hasOnePurchase);
                        editor.putBoolean("isLockCountry", Setting.spareFlag);
                        editor.putLong("firstLaunch", Setting.firstLaunch);
                        editor.putBoolean("isUpdatedNewAlarmStruct", Setting.isUpdatedNewAlarmStruct);
                        editor.putLong("cheatLockStatus", Setting.cheatLockStatus);
                        Setting.updateUser = Boolean.FALSE;
                        editor.putBoolean("updateUser", Setting.updateUser);
                        editor.putBoolean("ratedapp", Setting.ratedApp);
                        editor.putBoolean("updateFcmToken", Setting.updateFcmToken);
                        Setting.lastReadDoc = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();
                        editor.putLong("lastReadDoc", Setting.lastReadDoc);
                        editor.putLong("fullReward", Setting.fullReward);
                        editor.putLong("subExpTime", Setting.subExpTime);

                        editor.putLong("maxDevicePerOrderDB", Setting.maxDevicePerOrderDb);
                        editor.putLong("freeCryptoDB", Setting.freeCryptoDb);
                        editor.putLong("freeCrypto", Setting.freeCrypto);
                        if (!Setting.updateMess) {
                            editor.putString("messLIST", Setting.messList);
                        }
                        editor.putInt("newUserID", Setting.newUserId);
                        editor.putInt("app_spurce", Setting.appSource);

                        editor.putString("quotaDB", Setting.quotaDB.toString());

                        editor.putInt("syncIndiAlert", Setting.syncIndiAlert);
                        editor.putString("mail", Setting.mailAddress);
                        editor.putInt("mail_state", Setting.mailState);
                        editor.putInt("alarm_cn", Setting.alarmCn);


                        editor.commit();

                        // savePrivateData runs after the commit.
                        Setting.savePrivateData(getApplicationContext());


                        if (needSetSyn) {
                            requestIndiAlarms(0, false);
                            requestPriceAlarms(0, false);

                            registerUser();
                        }

                    } catch (Exception e) {
                    }
                } else {
                    String tag = Setting.tag;
                    // Registration: there is nothing to sync yet, so the indicator sync counts as
                    // done.
                    Setting.syncIndiAlert = 2;

                    JSONObject userA = new JSONObject();
                    try {
                        userA.put("k", AlarmReceiver.apiKey);
                        userA.put("t", 0);

                        JSONObject data0 = new JSONObject();
                        long firtLaunchA = Setting.firstLaunch;
                        if (firtLaunchA == 0) {
                            firtLaunchA = System.currentTimeMillis();
                        }
                        data0.put("firtLaunch", firtLaunchA);
                        long lastUseA = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();

                        data0.put("lastUse", lastUseA);

                        data0.put("lockState", 0);
                        data0.put("lastOder", Setting.lastOderID);
                        data0.put("hasOnePurchase", Setting.hasOnePurchase ? 1 : 0);
                        data0.put("rate", Setting.ratedApp ? 1 : 0);
                        data0.put("fcmToken", Setting.fcmToken);
                        data0.put("lastSku", Setting.lastSku);
                        data0.put("app_ver", 2261);
                        // A user who never bought gets a trial reward of firstLaunch plus
                        // lockDuration, checked against billing like the other paths.
                        if (!Setting.hasOnePurchase && Setting.fullReward == 0) {
                            Setting.fullReward = Setting.lockDuration > 0 ? Setting.lockDuration + Setting.firstLaunch : 0;
                            if (Setting.fullReward > 0) {
                                try {
                                    if (Setting.getBackupServerTime(getApplicationContext()) > 0 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward && !Setting.isPaid) {
                                        if (Setting.spareFlag) {
                                            updatePaidStatus();
                                        }
                                        if (billingManager != null) {
                                            int responseCode = billingManager.responseCode;
                                            if (responseCode == 0) {
                                                billingManager.queryPurchases();
                                                analytics.setUserProperty("billing_status", "OK");
                                            } else if (responseCode == 3) {
                                                updatePaidStatus();
                                                analytics.setUserProperty("billing_status", "BILLING_UNAVAILABLE");

                                                if (!Setting.isPaid)
                                                    Toast.makeText(getApplicationContext(), "Can not connect to Google Billing Service.Please re-open app to connect again !", Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        if (Setting.tutoStep == 0) {
                                            Setting.tutoStep = 1;
                                            SharedPreferences.Editor editor1 = getApplicationContext().getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
                                            editor1.putInt("tutoStep", Setting.tutoStep);
                                            editor1.commit();


                                        }


                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        data0.put("fullReward", Setting.fullReward);

                        data0.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                        data0.put("manu", Build.MANUFACTURER);
                        data0.put("brand", Build.BRAND);
                        data0.put("model", Build.MODEL);
                        data0.put("os_ver", Build.VERSION.SDK_INT);
                        data0.put("src", Setting.appSource);
                        data0.put("maxDevice", Setting.maxDevicePerOrderDb);

                        data0.put("messLIST", Setting.messList);

                        data0.put("freeCryptoDB", Setting.freeCryptoDb);

                        data0.put("isLockCountry", Setting.spareFlag ? 1 : 0);
                        try {
                            data0.put("country", Locale.getDefault().getCountry());
                            if (adController.isRooted()) {
                                data0.put("is_root", 1);
                            }
                        } catch (Exception e) {
                        }
                        userA.put("u", data0);
                        // reg_u uses its own listener pair, which is given this task.
                        Request<JSONObject> jsonObjectRequest = new UserSyncRequest(AlarmReceiver.apiBase + "reg_u", userA, new UserSyncResponseListener(this), new UserSyncErrorListener(this));
                        jsonObjectRequest.setShouldCache(false);
                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
                        MainActivity.requestQueue.add(jsonObjectRequest);

                    } catch (Exception e) {
                    }

                }


            } else if (Setting.showErr) {
                StringUtil.showToast(MainActivity.this, "Request error 3", 1);
            }
        }
    }

    // Reply listener of the get_order request in onResume. The OrderSync* and LockState*
    // listeners are handed this object and reach the activity through mainActivity.
    class OrderSyncTask implements Response.Listener {
        final MainActivity mainActivity = MainActivity.this;

        @Override
        public void onResponse(Object o1) {
            JSONObject response = (JSONObject) o1;
            try {

                int screenState = IndiAlertDetailFragment.syncState;
                // Only s 1 is processed. A found order is checked against the device list, and
                // every branch returns.
                if (response.optInt("s", 0) == 1) {
                    if (response.getJSONArray("o").length() > 0) {

                        String dbDevices = (response.getJSONArray("o").getJSONObject(0).getString("device"));
                        String[] devices = dbDevices.split(",");
                        int index = -1;
                        for (int i = 0; i < devices.length; i++) {
                            if (devices[i].equals(Settings.Secure.getString(getContentResolver(),

                                    Settings.Secure.ANDROID_ID))) {
                                index = i;
                                break;
                            }
                        }
                        long maxDevice = Math.max(Setting.maxDevicePerOrder, Setting.maxDevicePerOrderDb);
                        // A new device below the limit is appended and sent to reg_order with t 1,
                        // and isLockDevice is cleared at once.
                        if (index == -1 && (devices.length < maxDevice)) {
                            Setting.isLockDevice = Boolean.FALSE;
                            dbDevices += "," + Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);


                            AppState.init(getApplicationContext());
                            if (AlarmReceiver.serverUrl.length() > 10) {
                                if (MainActivity.requestQueue == null) {

                                    MainActivity.requestQueue = Volley.newRequestQueue(getApplicationContext());
                                }

                                JSONObject orderA = new JSONObject();
                                try {
                                    orderA.put("k", AlarmReceiver.apiKey);
                                    orderA.put("t", 1);
                                    orderA.put("id", Setting.oderID);
                                    JSONObject data = new JSONObject();
                                    data.put("device", dbDevices);
                                    data.put("count", devices.length + 1);
                                    orderA.put("o", data);
                                    Request<JSONObject> jsonObjectRequest2 = new OrderSyncRequest(AlarmReceiver.apiBase + "reg_order", orderA, new OrderSyncResponseListener(this), new OrderSyncErrorListener(this));
                                    jsonObjectRequest2.setShouldCache(false);
                                    jsonObjectRequest2.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
                                    MainActivity.requestQueue.add(jsonObjectRequest2);
                                } catch (Exception e) {
                                }

                            }


                            analytics.setUserProperty("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");

                            return;
                        } else if (index >= maxDevice || index <= -1) {
                            // Same locking rule as the Firestore path.
                            boolean limitNow = !Setting.isLockDevice;


                            Setting.isLockDevice = Boolean.TRUE;
                            Setting.updateOrder = Boolean.FALSE;
                            SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
                            editor.putBoolean("updateOder", Setting.updateOrder);

                            editor.putBoolean("isLockDevice", Setting.isLockDevice);
                            long readOrderTime = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();
                            String tag = Setting.tag;

                            editor.putLong("lastReadOrder", readOrderTime);
                            editor.commit();
                            if (limitNow) {
                                // hiện “Limited” chỉ khi chuyển từ false -> true
                                try {
                                    final String andId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                    DialogFragment LimitDialog = new LimitDialog();
                                    LimitDialog.setCancelable(false);
                                    LimitDialog.show(getSupportFragmentManager(), "Limit Device");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("item_id", Setting.oderID);
                                    bundle.putString("andID", andId);
                                    analytics.logEvent("lock_sub", bundle);
                                } catch (Exception e2) {
                                }
                            }

                            analytics.setUserProperty("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");
                            return;
                        } else {
                            Setting.isLockDevice = Boolean.FALSE;
                            Setting.updateOrder = Setting.isLockDevice = Boolean.FALSE;
                            SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
                            editor.putBoolean("updateOder", Setting.updateOrder);

                            editor.putBoolean("isLockDevice", Setting.isLockDevice);
                            long readOrderTime = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();
                            String tag = Setting.tag;

                            editor.putLong("lastReadOrder", readOrderTime);
                            editor.commit();

                            analytics.setUserProperty("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");
                            return;
                        }
                    }
                    // With no order on the server, it is registered with t 0, this device, sku,
                    // token and time, using a 15-second timeout.
                    if (Setting.oderID.length() > 4 && !Setting.oderID.equals("none")) {
                        String tag = Setting.tag;


                        AppState.init(getApplicationContext());
                        if (AlarmReceiver.serverUrl.length() > 10) {
                            if (MainActivity.requestQueue == null) {

                                MainActivity.requestQueue = Volley.newRequestQueue(getApplicationContext());
                            }
                            JSONObject userA11 = new JSONObject();
                            try {
                                userA11.put("k", AlarmReceiver.apiKey);
                                userA11.put("t", 0);
                                JSONObject orderA = new JSONObject();
                                orderA.put("id", Setting.oderID);
                                orderA.put("device", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                orderA.put("count", 1);
                                orderA.put("sku", Setting.lastSku);
                                orderA.put("token", Setting.subToken);
                                orderA.put("time", Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis());
                                userA11.put("o", orderA);
                                Request<JSONObject> jsonObjectRequest2 = new LockStateRequest(AlarmReceiver.apiBase + "reg_order", userA11, new LockStateResponseListener(this), new LockStateErrorListener(this));
                                jsonObjectRequest2.setShouldCache(false);
                                jsonObjectRequest2.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 2.0F));
                                MainActivity.requestQueue.add(jsonObjectRequest2);
                            } catch (Exception e) {
                            }
                        }
                    }

                } else {
                    if (Setting.showErr) {
                        Toast.makeText(getApplicationContext(), "Request error 9", Toast.LENGTH_LONG).show();
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("HardwareIds")
    public final void registerUser() {

        if( Setting.firstLaunch <= 0L || Setting.secretKey.length() <= 10)return;
        if(Setting.skipUserSync || Setting.newUserId <= 0 ) return;
        if( !Setting.updateFcmToken && !Setting.updateMess && !Setting.updatePurchaseState )return;

        AppState.init(getApplicationContext());

        if(AlarmReceiver.serverUrl.length() <= 10 ) return;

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
            uSync.put("lastUse", Setting.getBackupServerTime(getApplicationContext()) > 0?Setting.getBackupServerTime(getApplicationContext()):System.currentTimeMillis());
            uSync.put("rate", Setting.ratedApp?1:0);
            uSync.put("fcmToken", Setting.fcmToken);
            uSync.put("lastSku", Setting.lastSku);
            uSync.put("os_ver", Build.VERSION.SDK_INT);
            uSync.put("lastOder", Setting.lastOderID);
            String tag = Setting.tag;
            uSync.put("app_ver", 2261);
            uSync.put("alarm_cn", Setting.alarmCn);
            // Counts from the indicator list: conditions, active alerts, alert entries and
            // indicator keys.
            uSync.put("num_cond", countAlarmData());
            uSync.put("active_alarm", countActiveAlarms());
            uSync.put("num_alarm", countAlarmGroups());
            uSync.put("num_indi", countSymbols());

            try {
                uSync.put("country", Locale.getDefault().getCountry());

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

            Request<JSONObject> logDataRequest2 = new GzipPostRequest(url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            int alertCount = IndiAlertDetailFragment.syncState;

                            int status = response.optInt("s", 0);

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
                                if (networkResponse != null && networkResponse.statusCode == 429) {
                                    util.StringUtil.showToast(MainActivity.this, "Too many requests, please try again later.", Toast.LENGTH_LONG);
                                } else {
                                    util.StringUtil.showToast(MainActivity.this, "Request error 14", Toast.LENGTH_LONG);
                                }

                            }
                        }
                    });
            logDataRequest2.setShouldCache(false);
            RequestQueue queue = requestQueue;
            logDataRequest2.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
            queue.add(logDataRequest2);
        }catch (Exception ignored){
        }

    }

    /**
     * Opens the alert list for a symbol, focused on pendingAlarmId, once the first indicator sync
     * is done. The statics are set before show.
     */
    public final void showIndiAlert(String symbol, long pendingAlarmId) {
         try {
            if(Setting.syncIndiAlert < 2) {
                Toast.makeText(this, "Syncing your indicator alert list.Please wait a moment !", Toast.LENGTH_LONG).show();
                return;
            }
            indiAlertFragment = null;

             indiAlertFragment = new AlarmListFragment();

             AlarmListFragment.symbol = symbol;

             AlarmListFragment.pendingAlarmId = pendingAlarmId;

             boolean shown;
             shown = indiAlertFragment != null && indiAlertFragment.isAdded();

            if(!shown) indiAlertFragment.show(getSupportFragmentManager(), "indi_alert_view");


            Bundle bundle = new Bundle();
            analytics.logEvent("enter_indi_alert_view", bundle);
        } catch (Exception ignored) {}
    }

    /**
     * Opens an indicator alert for editing; free users get the purchase prompt instead. The alert
     * is copied through toString, so the dialog edits a copy.
     */
    public final void showIndiUpdate(JSONObject item) {
        try {
            Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(instance));

            if(!Setting.isPaid){
                SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
                freeLimitDialog.limitType = 0;
                freeLimitDialog.show(getSupportFragmentManager(), "ask puchase");
                return;
            }

            if(Setting.syncIndiAlert < 2) {
                Toast.makeText(this, "Syncing your indicator alert list.Please wait a moment !", Toast.LENGTH_LONG).show();
                return;
            }
            indiSymbolFragment = null;
            indiSymbolFragment = new IndiAlertDetailFragment();
            IndiAlertDetailFragment.editingAlert = new JSONObject(item.toString());
            boolean shown = indiSymbolFragment != null && indiSymbolFragment.isAdded();

            if(!shown) indiSymbolFragment.show(getSupportFragmentManager(), "indi_symbol_view");

            Bundle bundle = new Bundle();
            analytics.logEvent("enter_indi_update", bundle);
        } catch (Exception ignored) {}
    }

    /**
     * Opens a cloud alert for editing in AddAlarmActivity. The quota check uses greater-than, so a
     * user exactly at the limit can still edit, while handleAddAction uses greater-or-equal for
     * new alerts. Example: a limit of 5 with 5 alerts allows editing but not adding.
     */
    public final void openCloudAlarm(long cloud_id, String id, String A2, String B2, String A4, String B4) {

        Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(MainActivity.instance));

        if(!Setting.isPaid){
            SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
            freeLimitDialog.limitType = 0;
            freeLimitDialog.show(getSupportFragmentManager(), "ask puchase");
            return;
        }

        int limit = 0;

        if(Setting.useQuota.has(Setting.lastSku)) limit = getDailyLimit(4);

        if(countActiveAlarms2() > limit){
            SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
            freeLimitDialog.limitType = 1;
            freeLimitDialog.limit = limit;
            freeLimitDialog.show(getSupportFragmentManager(), "ask puchase");
            return;
        }

        Intent intent = new Intent(getApplicationContext(), AddAlarmActivity.class);
        // isLocal 0 marks a cloud alert, and the two condition and rate pairs describe its two
        // sides.
        intent.putExtra("isLocal", 0);
        intent.putExtra("cloud_id", cloud_id);
        intent.putExtra("name", id);

        intent.putExtra("cond", A2);
        intent.putExtra("rate", B2);

        intent.putExtra("cond1", A4);
        intent.putExtra("rate1", B4);
        startActivity(intent);
    }

    /**
     * Repaints one local row: colorUp if the rate is above the shown price, colorNeu if equal,
     * colorDown if lower, and colorNeu when the old text is not a number. A rate of 0 is ignored.
     */
    public final void updateRowRate(int item, double rate, long time) {
        if(rate == 0) return;

        try {
            AlarmAdapter.AlarmViewHolder holder = (AlarmAdapter.AlarmViewHolder) alarmRecycler.findViewHolderForAdapterPosition(item);
            if(holder != null){

                try {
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

                holder.priceText.setText( BigDecimal.valueOf(rate).toPlainString() + "");
                // The time is shown as hour:minute after adding timeZoneOffset. Example: 45000000
                // ms gives hour 12 and minute 30, shown as 12:30.
                long et = time + Setting.timeZoneOffset;
                long pHour = (et / 3600000L % 24);
                long pMN = (et / 60000L % 60);
                holder.time.setText( "" + pHour + ":" + (pMN < 10 ? "0" : "") + pMN);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Repaints bound cloud rows from spotRates, else from binanceRates; rows found in neither map
     * are skipped.
     */
    public final void refreshRates() {
        try {
            int totalItemCount = alarmRecycler.getAdapter().getItemCount();

            for (int i = 0; i < totalItemCount; i++) {

                AlarmAdapter.AlarmViewHolder holder = (AlarmAdapter.AlarmViewHolder) alarmRecycler.findViewHolderForAdapterPosition(i);
                if(holder != null) {
                    try {
                        String symbol = holder.item.optString("symbol");

                        // Locked symbols stop the whole refresh for free users
                        if( !Setting.isPaid && Setting.lockSymbol.indexOf(symbol) >= 0) return;

                        if (!AlarmReceiver.spotRates.isNull(symbol)) {

                            JSONObject priceItem = AlarmReceiver.spotRates.getJSONObject(symbol);
                            double c_rate = priceItem.optDouble("rate");
                            long lmtime = priceItem.optLong("time") >= priceItem.optLong("lt", 0) ? priceItem.optLong("time") : priceItem.optLong("lt", 0);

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
                            holder.time.setText( "" + pHour + ":" + (pMN < 10 ? "0" : "") + pMN);

                        } else if (!AlarmReceiver.binanceRates.isNull(symbol)) {

                            JSONObject priceItem = AlarmReceiver.binanceRates.getJSONObject(symbol);
                            double c_rate = priceItem.optDouble("rate");
                            long lmtime = priceItem.optLong("time") >= priceItem.optLong("lt", 0) ? priceItem.optLong("time") : priceItem.optLong("lt", 0);

                            // A row priced from the exchange map asks the receiver to sync once
                            // per process.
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
                            holder.time.setText( "" + pHour + ":" + (pMN < 10 ? "0" : "") + pMN);
                        } else  continue;

                    } catch (Exception ignored) {
                        if(holder != null)  holder.priceText.setTextColor(getResources().getColor(R.color.colorNeu));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the shop with the location other.
     */
    public final void refreshOther() {
        openShop("other");
    }

    /**
     * Decides whether message nMess should show. The id already in messId always gives false. A
     * number listed in messList is saved as messId and not shown. Otherwise type 1 waits three
     * whole days after firstLaunch, counting 0 days when unknown, and other types show at once.
     * Example: type 1 two days after first launch returns false.
     */
    public final boolean shouldShowMessage(int nMess, int type) {
        if(nMess != Setting.messId) {
            String[] messages = Setting.messList.split(",");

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
            int spDay =  type == 1 ? (home == 0 ? 0: (int) ((System.currentTimeMillis() - home) / (1000 * 60 * 60 * 24 ))) : 3;
            if(spDay >= 3) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Number of cloud alerts, active or not.
     */
    public static int countActiveAlarms2() {
        try {
            return Setting.subInfo.length();
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Add button: waits for a user id, then opens the add flow of the tab on screen.
     */
    public final void handleAddAction(String s) {
        try {
            if(Setting.newUserId == 0){
                new InitPendingDialog().show(getSupportFragmentManager(), "init config");
                return;
            }
        } catch (Exception ignored) {}

        if (bottomNav.getSelectedItemId() == bottomNav.getMenu().getItem(TAB_INDICATOR).getItemId()) {
            try {
                Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(instance));

                if(!Setting.isPaid){
                    SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
                    freeLimitDialog.limitType = 0;
                    freeLimitDialog.show(getSupportFragmentManager(), "ask puchase");
                    return;
                }

                // Indicator tab: paid users only, below the kind 1 quota (0 when useQuota lacks
                // lastSku), after the first sync. s becomes the default symbol after show.
                int limit = 0;

                if(Setting.useQuota.has(Setting.lastSku)) limit = getDailyLimit(1);

                if(countAlarmGroups() >= limit){
                    SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
                    freeLimitDialog.limitType = 1;
                    freeLimitDialog.limit = limit;
                    freeLimitDialog.show(getSupportFragmentManager(), "ask puchase");
                    return;
                }

                if(Setting.syncIndiAlert < 2) {
                    Toast.makeText(this, "Syncing your indicator alert list.Please wait a moment !", Toast.LENGTH_LONG).show();
                    return;
                }
                indiSymbolFragment = null;
                indiSymbolFragment = new IndiAlertDetailFragment();
                IndiAlertDetailFragment.editingAlert = null;
                boolean shown = indiSymbolFragment != null && indiSymbolFragment.isAdded();

                if(!shown) indiSymbolFragment.show(getSupportFragmentManager(), "indi_symbol_view");
                IndiAlertDetailFragment.symbol = s;

                Bundle bundle = new Bundle();
                analytics.logEvent("enter_indi", bundle);
            } catch (Exception ignored) {}
        } else {
            if (bottomNav.getSelectedItemId() == bottomNav.getMenu().getItem(TAB_CLOUD).getItemId()) {

                try {
                    Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(instance));

                    if(!Setting.isPaid){
                        SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
                        freeLimitDialog.limitType = 0;
                        freeLimitDialog.show(getSupportFragmentManager(), "ask puchase");
                        return;
                    }

                    // Cloud tab: paid users below the kind 4 quota open AddAlarmActivity with
                    // isLocal 0.
                    int limit = 0;

                    if(Setting.useQuota.has(Setting.lastSku)) limit = getDailyLimit(4);
                    if(countActiveAlarms2() >= limit){
                        SubscriptionLimitDialog freeLimitDialog = new SubscriptionLimitDialog();
                        freeLimitDialog.limitType = 1;
                        freeLimitDialog.limit = limit;
                        freeLimitDialog.show(getSupportFragmentManager(), "ask puchase");
                        return;
                    }

                    Intent intent = new Intent(getApplicationContext(), AddAlarmActivity.class);
                    intent.putExtra("action", -1);
                    intent.putExtra("isLocal", 0);
                    startActivity(intent);
                } catch (Exception ignored) {}
            } else {

                // Local tab: free users count their local alarms against getDailyLimit(0).
                int limitCloud = 0;
                if(!Setting.isPaid) {
                    try {
                        if(alarmList != null) limitCloud = alarmList.length();
                    } catch (Exception ignored) {}
                }

                int limit = 0;

                if(Setting.useQuota.has(Setting.lastSku)) limit = getDailyLimit(0);

                //Checking crypto
                if( !Setting.isPaid && countCryptoPrefix(alarmList) >= Setting.freeCrypto
                        && (limitCloud >= limit || !Setting.isPaid) && System.currentTimeMillis() >= lastUpdateTime){

                    // Reached by free users whose list reaches the crypto allowance outside the
                    // lastUpdateTime window. At the quota they get a toast; otherwise the
                    // subscription dialog opens, tagged crypto when freeCrypto is positive. With
                    // freeCrypto 0, even an empty list stops here. Paid users always reach the add
                    // screen.
                    if(limitCloud >= limit){
                        Toast.makeText(this, "You have reached limit " + limit + " alert !", Toast.LENGTH_LONG).show();
                        return;
                    }
                    DialogFragment newFragment = new SubscriptionInfoDialog();
                    if(Setting.freeCrypto > 0) {
                        newFragment.show(getSupportFragmentManager(), "crypto");
                    } else {
                        newFragment.show(getSupportFragmentManager(), "ask puchase");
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

        // Without a key, the init-config toast follows whichever branch ran.
        if(Setting.secretKey.length() < 10){
            try {
                Toast.makeText(this, getApplicationContext().getString(R.string.init_config), Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {}
        }
    }

    /**
     * False when the check throws.
     */
    public final boolean isRooted() {
        try {
            return adController.isRooted();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Reports only whether the shop dialog is attached.
     */
    public final boolean isIndiFragmentShowing() {
        boolean shown ;
        shown = consentForm != null && consentForm.isAdded();
        return shown;
    }

    public final boolean isBannerVisible() {
        return bannerView.getVisibility() == View.VISIBLE;
    }

    /**
     * On three device makers, once per install, offers the auto-start dialog more than an hour
     * after first launch when no tip is pending. The flag is saved before the dialog shows.
     */
    @Override
    public final void onStart() {
        super.onStart();
        SharedPreferences pref = getSharedPreferences("forex_alarm_data", MODE_PRIVATE);
        // Ask once for auto start on Samsung, Xiaomi and Huawei devices
        if(Build.MANUFACTURER.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase().contains("xiaomi") || Build.MANUFACTURER.toLowerCase().contains("huawei")){
            if(!isSetupValid() && cachedAlarms.size() == 0 && !pref.getBoolean("check_auto_start", false)){
                long firstTime = Setting.firstLaunch;
                if(Setting.getLatestServerTime() > 0 && firstTime > 0 && Setting.getLatestServerTime() - firstTime > 3600000){
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("check_auto_start", true);
                    editor.commit();

                    try {
                        DialogFragment newFragment = new AutoStartDialog();
                        newFragment.setCancelable(false);
                        newFragment.show(getSupportFragmentManager(), "Auto Start");
                    } catch (Exception ignored) {}
                }
            }
        }

    }
}
