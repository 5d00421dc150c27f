package com.tornenor.forexalarm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x_2;
import androidx.fragment.app.y_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornenor.forexalarm.service.AlarmReceiver;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import app.alert.ui.AlarmListFragment;
import ui.AlertDetailScreen;
import app.alert.ui.IndicatorUsedFragment;
import app.alert.ui.NotFoundDialog;
import ui.SettingsFragment2;
import billing.BillingListener;
import app.billing.BillingManager;
import tutorial.TutorialManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen. Much of its state is static so other classes can read it without a reference, and
 * instance is what static helpers such as getDailyLimit use as their Context.
 */
public class MainActivity extends e.g_2 implements BillingListener, TutorialManager.TutorialListener {

    public static long cloudPriceAlertId = -2L;
    public static boolean customSort;
    public static boolean isLoading;
    public static int pendingCount;
    public static String selectedSku = "none";
    public static String[] cachedSymbols;
    public static long lastBackPressTime;
    public static boolean isFirstLaunch;
    public static boolean isFirstLaunch2;
    public static boolean isAlarmEnabled;
    public static boolean isConfigApplied;
    public static boolean isPriceDataLoaded;
    public static boolean isPriceDataUpdated;
    public static boolean allowBackground;
    public static long lastSyncTime;
    public static FirebaseFirestore firestore;
    public static boolean indicatorAlertEnabled;
    public static boolean isSoundEnabled;
    /**
     * Compared with Setting.selectedMode in isSetupValid, where mode 0 has no named constant.
     * These are not final, so reassigning one changes that check.
     */
    public static int STATE_ACTIVE = 1;
    public static int STATE_PAUSED = 2;
    public static JSONArray alarmList;
    public static MainActivity instance;
    public static y_2 actionBarSupport;
    public static ArrayList alarmList2;
    public static e1.o_2 requestQueue;
    public static long focusIndicatorAlertId = -2L;
    public static JSONObject cacheJson = new JSONObject();
    public static int fetchAttemptCount = 0;
    public static long lastPriceTime = 0L;
    public static long lastPatternTime = 0L;
    public static long lastUpdateTime = 0L;

    public BottomNavigationView bottomNav;
    public TextView emptyText;
    public TextView headerText;
    public TextView statusText;
    public TextView alertCountText;
    public TextView countText;
    public RecyclerView alarmRecycler;
    public RecyclerView indiAlarmRecycler;
    public AlarmAdapter alarmAdapter;
    public IndiSymbolAdapter alarmAdapter2;
    public LinearLayoutManager layoutManager;
    public Space spacer;
    public View loadingView;
    public Timer refreshTimer;
    public ConstraintLayout emptyLayout;
    public ConstraintLayout adLayout;
    public View bannerView;
    public data.DataStore adHelper;
    public BillingManager billingManager;
    public ads.AdManager consentForm;
    public AlertDetailScreen indiSymbolFragment;
    public AlarmListFragment indiAlertFragment;
    public IndicatorUsedFragment indiUsedFragment;
    public SettingsFragment2 indiMailFragment;
    public MainPanel mainPanel;
    public FirebaseAnalytics analytics;
    public security.RootChecker adController;
    public WebView webView = null;
    public int selectedPosition = -1;
    public boolean isDialogShowing = false;
    public boolean adShown = false;
    public long lastClickTime = 0L;
    public long lastCheckMillis = 0L;
    public boolean alarmsEnabled = true;
    public NavigationListener navListener = new NavigationListener();
    public ArrayList<model.CalloutInfo> cachedAlarms = new ArrayList<>();
    public boolean alarmNoticeArmed = false;
    public long firstUseTime = 0L;
    public int selectedTab = 1;
    public int lastPriceRequestType = 1;
    public boolean hasLoaded = false;

    // Counts the leading crypto categories; when a non-crypto category comes first, the stored index is used instead.
    public static int countCryptoPrefix(JSONArray categories) {
        try {
            int count = 0;
            for (int i = 0; i < categories.length(); i ++) {
                // Only the first object's "cate" of each category is checked. The count is
                // returned only when every category is crypto. The first non-crypto category, or
                // any parse error, returns defaultCategoryIndex + 1 instead, and an empty array
                // returns 0.
                if (categories.getJSONArray(i).getJSONObject(0).optString("cate").indexOf("Binance") < 0
                        && categories.getJSONArray(i).getJSONObject(0).optString("cate").indexOf("Cryptocurrencies") < 0) {
                    return (int) Setting.defaultCategoryIndex + 1;
                }
                count ++;
            }
            return count;
        }
        catch (Exception e) {
            return (int) Setting.defaultCategoryIndex + 1;
        }
    }

    // Builds the indicator registry ("reg") and the data-point mapping ("count") from the alarm tree.
    public static JSONObject buildRegistry(JSONObject data) {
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
                        if (item.getInt("type") == 0) {
                            if (item.getString("id1").length() > 2) {
                                // Keys join tf and the id without a separator: symbol "EURUSD", tf
                                // "H1" and id1 "x01" give "EURUSD-H1x01". The "dp" value does use
                                // one, giving "EURUSD-H1-" plus dp1. Ids of two characters or
                                // fewer are skipped.
                                String regKey = symbol + "-" + tf + item.getString("id1");
                                // The first item to produce a key wins; later items with the same
                                // key keep the earlier registry and data-point entries.
                                if (!regMap.has(regKey)) {
                                    JSONArray regEntry = new JSONArray();
                                    regEntry.put(symbol);
                                    regEntry.put(tf);
                                    regEntry.put(item.getString("name"));
                                    if (item.getString("name").equals("Price")) {
                                        regEntry.put(new JSONArray());
                                    } else {
                                        // For id1 the parameters come from cnd[0][2], while the
                                        // id2 branch reads cnd[2][2]. "Price" gets an empty
                                        // parameter array instead.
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
                            // Pattern items register only when id2 is longer than two characters.
                            // The registry entry is keyed by the id1 key, named "Patterns", and
                            // holds cnd[0] as its only parameter. The count entry is keyed by the
                            // id2 key and maps back to the id1 key.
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
            // The result is filled only here, after every entry has been walked. Any exception in
            // the loop, such as a missing key or a short "cnd" array, returns an empty object
            // rather than a partial registry.
            result.put("reg", regMap);
            result.put("count", countMap);
            return result;
        }
        catch (Exception e) {
            return result;
        }
    }

    public static int getDailyLimit(int paidType) {
        // Uses whichever of the device clock and the server time is later.
        long time = Math.max(System.currentTimeMillis(), Setting.getServerTime(instance));
        if (Setting.promoLimits.length() > 0) {
            // With promo limits present, index 3 holds the end time; a missing index 3 defaults to
            // now, so the promo counts as running. Until it ends, the limit is the entry at
            // paidType, defaulting to 30 for paidType 4 and above and 0 below. After it ends, the
            // limit is 0.
            if (time <= Setting.promoLimits.optLong(3, time)) return Setting.promoLimits.optInt(paidType, paidType >= 4 ? 30 : 0);
            else return 0;
        }
        else {
            try {
                // Otherwise the limit comes from the array stored under lastSku. A missing key
                // yields null, whose NullPointerException is caught and gives 0.
                return Setting.skuLimits.optJSONArray(Setting.lastSku).optInt(paidType, 0);
            }
            catch (Exception e) {
                return 0;
            }
        }
    }

    public static int countAlarmGroups() {
        int count = 0;
        try {
            // An exception stops the walk and returns the count so far.
            for (Iterator<String> it1 = Setting.freeStopTime.keys(); it1.hasNext();) {
                JSONObject symEntry = Setting.freeStopTime.getJSONObject(it1.next());
                for (Iterator<String> it2 = symEntry.keys(); it2.hasNext();) {
                    it2.next();
                    count ++;
                }
            }
        } catch (Exception e) {}
        return count;
    }

    public static int countAlarmData() {
        int count = 0;
        try {
            for (Iterator<String> it1 = Setting.freeStopTime.keys(); it1.hasNext();) {
                JSONObject symEntry = Setting.freeStopTime.getJSONObject(it1.next());
                for (Iterator<String> it2 = symEntry.keys(); it2.hasNext();) {
                    // Sums the "data" lengths of every second-level entry; an error stops with a
                    // partial total.
                    count += symEntry.getJSONObject(it2.next()).getJSONArray("data").length();
                }
            }
        } catch (Exception e) {}
        return count;
    }

    public static int countActiveAlarms() {
        int count = 0;
        try {
            for (Iterator<String> it1 = Setting.freeStopTime.keys(); it1.hasNext();) {
                JSONObject symEntry = Setting.freeStopTime.getJSONObject(it1.next());
                for (Iterator<String> it2 = symEntry.keys(); it2.hasNext();) {
                    // Only an "active" value of exactly 1 counts.
                    if (symEntry.getJSONObject(it2.next()).getInt("active") == 1) count ++;
                }
            }
        } catch (Exception e) {}
        return count;
    }

    public static boolean hasActiveEntry(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                // An entry counts when the object at index 0 or 1 has "active" true; a missing key
                // reads as false. A malformed entry ends the scan with false.
                if (data.getJSONArray(i).getJSONObject(0).optBoolean("active", false) ||
                        data.getJSONArray(i).getJSONObject(1).optBoolean("active", false)) return true;
            }
        } catch (Exception e) {}
        return false;
    }

    public static int countSymbols() {
        int count = 0;
        try {
            for (Iterator<String> it = Setting.symbolList.keys(); it.hasNext();) {
                it.next();
                count++;
            }
        } catch (Exception e) {}
        return count;
    }

    public static void setHistory(String tfTS, String data) {
        try {
            for (Iterator<String> it = Setting.freeStopTime.keys(); it.hasNext();) {
                String symKey = it.next();
                // Only the first symbol holding the tfTS key is updated. Unparseable data throws
                // before the put, leaving the history unchanged.
                if (Setting.freeStopTime.getJSONObject(symKey).has(tfTS)) {
                    Setting.freeStopTime.getJSONObject(symKey).getJSONObject(tfTS).put("his", new JSONArray(data));
                    break;
                }
            }
        } catch (Exception e) {}
    }

    public static String formatDateTime(long ts) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ts);
        // hh is a 12-hour clock paired with the AM/PM marker. The English locale keeps that marker
        // in English whatever the device language, and the device time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd, hh:mm a", new Locale("en")).format(cal.getTime());
    }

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
            // Any element that is not an array leaves the list short, and the input is returned
            // unsorted. Otherwise a new array is returned and the input is left as is. Names
            // compare case-sensitively, so "Zeta" sorts before "alpha". A comparison error counts
            // as equal, and equal entries keep their order.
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
            // Same rule by "symbol": a single non-object element returns the input unsorted.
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
    public static void openAutoStartSettings(Context context, x_2 context2) {
        // The shared static list is rebuilt on every call. The first entry that resolves to an
        // activity is started and the method returns. An exception here abandons the rest of the
        // list.
        alarmList2 = new ArrayList();
        alarmList2.add(new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")));
        alarmList2.add(new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")));
        alarmList2.add(new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")));
        alarmList2.add(new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")));
        alarmList2.add(new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.setting.UnmonitoredAppsActivity")));
        alarmList2.add(new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.AppSleepListActivity_dim")));
        alarmList2.add(new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.setting.AppPowerManagementActivity")));
        alarmList2.add(new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")));
        alarmList2.add(new Intent().setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity")));
        alarmList2.add(new Intent().setComponent(new ComponentName("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity")));
        alarmList2.add(new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity")));
        alarmList2.add(new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")).setData(Uri.parse("mobilemanager://function/entry/AutoStart")));
        alarmList2.add(new Intent().setComponent(new ComponentName("com.dewav.dwappmanager", "com.dewav.dwappmanager.memory.SmartClearupWhiteList")));

        try {
            for (Intent intent : (ArrayList<Intent>) alarmList2) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    context.startActivity(intent);
                    return;
                }
            }
        }
        catch (Exception e) {}
        // When nothing in the list resolves, screens matched by manufacturer name are tried in
        // order. startActivity throws when a target is missing, which moves on to the next one.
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
            // Any other manufacturer stops here with a toast and never reaches the app details
            // page.
            util.StringUtil.showToast(instance, "Not found these config !", Toast.LENGTH_LONG);
            return;
        }
        // Reached only when one of the three manufacturer branches above has run out of screens.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }
        catch (Exception e) {
            // Shown when even the app details page cannot be opened.
            new NotFoundDialog().k0(context2, "Auto Start");
        }
    }

    // True while the tutorial for the current mode still applies.
    public final boolean isSetupValid() {
        boolean valid = false;
        try {
            // Returns true when tutoPriceTab is 3 or less. It is also true in mode 0 when
            // tutoPriceTab is 4 to 7 with saved alarms, and in mode STATE_ACTIVE when it is 4 to 8
            // with a non-empty subInfo. In mode STATE_PAUSED it is true when tutoIndiSymbolTab is
            // below 2, or 2 to 4 with a non-empty freeStopTime. Any other mode, or an exception
            // such as a null alarmList, gives false.
            if (Setting.tutoPriceTab > 3
                    && (Setting.selectedMode != 0 || Setting.tutoPriceTab > 7 || alarmList.length() <= 0)
                    && (Setting.selectedMode != STATE_ACTIVE || Setting.tutoPriceTab > 8 || Setting.subInfo.length() <= 0)) {
                if (Setting.selectedMode != STATE_PAUSED) return valid;
                int indiTab = Setting.tutoIndiSymbolTab;
                if (indiTab >= 2) {
                    if (indiTab > 4) return valid;
                    if (Setting.freeStopTime.length() <= 0) return valid;
                }
            }
            valid = true;
        }
        catch (Exception e) {}
        return valid;
    }

    public final void updatePaidStatus() {
        try {
            // Paid only while the server time is known (positive) and still before fullReward; a
            // zero fullReward always means unpaid.
            Setting.isPaid = Setting.fullReward > 0L && Setting.getServerTime(getApplicationContext()) > 0L && Setting.getServerTime(getApplicationContext()) < Setting.fullReward;
            SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
            editor.putBoolean("isPaid", Setting.isPaid);
            if (Setting.isPaid) {
                Setting.isLocked = false;
                editor.putBoolean("isLocked", false);
            }
            else {
                // Dropping to "none" makes getDailyLimit look up skuLimits under "none" whenever
                // no promo limits are set.
                Setting.lastSku = "none";
                editor.putString("lastSku", "none");
            }
            // commit writes synchronously, so these flags are stored before Setting.save runs. An
            // exception partway leaves Setting.isPaid changed in memory without being written.
            editor.commit();
            Setting.save(getApplicationContext());
        }
        catch (Exception e) {}
    }

    public final void showMainContent() {
        u().t();
        bottomNav.setVisibility(View.VISIBLE);
        bottomNav.setEnabled(true);
        bannerView.setVisibility(View.GONE);
    }

    public final void removeAlarm(int position) {
        try {
            // An out-of-range position is ignored, yet the list is still saved and the adapter is
            // still notified at that position.
            alarmList.remove(position);
        } catch (Exception e) {}
        SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
        // An empty list is stored as null, which removes the "list_alarm" key instead of saving an
        // empty array.
        editor.putString("list_alarm", alarmList.length() > 0 ? alarmList.toString() : null);
        editor.commit();
        // Both classes receive this same JSONArray object, so later edits through any of them are
        // seen by all.
        AlarmReceiver.alarmList = alarmList;
        AddAlarmActivity.alarmList = alarmList;
        alarmAdapter.a.b(position);
    }
}
