package com.tornenor.forexalarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import com.tornenor.forexalarm.service.AlarmReceiver;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import app.alert.ui.d0_2;
import state.AppState;
import tutorial.TutorialManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import q6.o0_2;

/**
 * Much of the state here is static, so the fetch callback and other classes can reach it through
 * MainActivity.instance without a reference to the current activity.
 */
public class MainActivity extends e.g_2 implements i2.c_2, TutorialManager.TutorialListener {

//region Variables
    public RecyclerView alarmRecycler;
    public Timer timer;
    public static long cloudPriceAlertId = -2;

    public TextView alertCountText, countText;
    public TextView infoText;
    public int selectedTab = 1;
    public static boolean isFirstLaunch = false;
    public static boolean isFirstLaunch2 = false;
    public static boolean isConfigApplied = false;
    public static boolean isAlarmEnabled = false;
    public static boolean isSoundEnabled = false;

    public static long lastUpdateTime = 0;
    public static long lastBackPressTime = 0;
    /**
     * Replaced on every successful fetch. It is empty when "config" is missing or cannot be
     * parsed.
     */
    public static JSONObject cacheJson = new JSONObject(); // remote "config" parameter
    public static int pendingCount = 0;
    public BottomNavigationView bottomNav;
    public static boolean isPriceDataUpdated = false;
    public static boolean isPriceDataLoaded = false;


    public static FirebaseFirestore firestore;
    public static int fetchAttemptCount = 0;
    public static e1.o_2 requestQueue;

    /**
     * Stays "none" until a successful fetch copies the remote "mess" value into it.
     */
    public static String selectedSku = "none";


    public static long lastSyncTime = 0;
    public static long lastPriceTime = 0;
    public static long lastPatternTime = 0;

    public static long pendingAlertId = -2L;
    public static String[] itemNames;
    public static boolean isDataChanged;
    public static boolean isListChanged;
    public static boolean isFirestoreReady;
    public static boolean isFirestoreSynced;
    public static int primaryMode = 1;
    public static int secondaryMode = 2;
    public static JSONArray cachedArray;
    public static MainActivity instance;
    public static ArrayList itemList;

    public x7.b_2 adHelper;
    public i2.a_2 billingClient;
    public AdManager adManager;
    public d0_2 uiHelper;
    public boolean isInitialized = false;

//endregion

    public final void fetchRemoteConfig() {

        // This reads the remote config defaults from res/xml/config.xml, then fetches and
        // activates the remote config. On success it copies each value into Setting and persists
        // them to forex_alarm_data.
        adHelper = h5.e_2.c().b(x7.i_2.class).c();

        // Fetch with a short interval until a secret key has been received
        x7.g_2.a_2 settingsBuilder = new x7.g_2.a_2();
        long fetchInterval;
        // Until a key longer than 10 characters has been stored, the fetch interval is forced to
        // 30. After that it follows Setting.fetchInterval, which the previous successful fetch
        // copied from remote config.
        if (Setting.secretKey.length() < 10) {
            fetchInterval = 30L;
        } else {
            fetchInterval = Setting.fetchInterval;
        }
        // Setting.fetchInterval comes from remote config and is persisted below. A negative remote
        // value makes this method throw on the next call, before any defaults are set or a fetch
        // starts.
        if (fetchInterval < 0L) {
            throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. " + fetchInterval
                    + " is an invalid argument");
        }
        settingsBuilder.a = fetchInterval;
        x7.g_2 configSettings = new x7.g_2(settingsBuilder);
        x7.b_2 settingsConfig = adHelper;
        j4.l_2.c(settingsConfig.c, new o6.o_2(settingsConfig, configSettings, 4));

        // Read the default values from res/xml/config.xml
        x7.b_2 defaultsConfig = adHelper;
        Context context = defaultsConfig.a;
        HashMap<String, String> defaults = new HashMap<>();
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlPullParser parser = resources.getXml(R.xml.config);
                String currentTag = null;
                String key = null;
                String value = null;
                // A tag name is remembered from its start tag and cleared at every end tag, so
                // text after a closing tag is ignored. key and value are reset at each </entry>,
                // so one entry cannot borrow a half-read key from the one before.
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = parser.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (parser.getName().equals("entry")) {
                            if (key != null && value != null) {
                                // A key that appears twice keeps the later value.
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        currentTag = null;
                    } else if (eventType == XmlPullParser.TEXT && currentTag != null) {
                        switch (currentTag) {
                            case "key":
                                key = parser.getText();
                                break;
                            case "value":
                                value = parser.getText();
                                break;
                            default:
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                                break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Entries collected before the parse error stay in defaults and are still applied
            // below.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }

        // If the map cannot be turned into JSON, defaultConfigs stays null and no defaults are
        // set. The fetch below still runs.
        y7.c_2 defaultConfigs = null;
        try {
            defaultConfigs = new y7.c_2(new JSONObject(defaults), y7.c_2.f, new JSONArray(), new JSONObject());
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
            j4.l_2.e(null);
        }
        if (defaultConfigs != null) {
            defaultsConfig.f.c(defaultConfigs).r(o0_2.I);
        }

        // Fetch and activate
        x7.b_2 fetchConfig = adHelper;
        com.google.firebase.remoteconfig.internal.a_2 fetchHandler = fetchConfig.g;
        long minimumFetchInterval = fetchHandler.g.a.getLong("minimum_fetch_interval_in_seconds",
                com.google.firebase.remoteconfig.internal.a_2.i);
        fetchHandler.e.b().k(fetchHandler.c, new a3.m(fetchHandler, minimumFetchInterval, 2)).r(o0_2.J)
                .s(fetchConfig.c, new x7.a_2(fetchConfig)).b(this, new j4.d<Boolean>() {
            @Override
            public final void f(j4.i_2<Boolean> task) {
                // All of this work runs only for a successful task. On failure every Setting field
                // and stored value stays as it was.
                if (task.q()) {
                    // Captured before any Setting field is overwritten, so the check near the end
                    // can tell whether a usable key arrived for the first time in this fetch.
                    String previousSecretKey = Setting.secretKey;
                    // cacheJson is reset first, so that if "config" cannot be parsed every opt*
                    // read below falls back to its default. If only "useQuota" is missing,
                    // cacheJson keeps the parsed config and bgRunningTracking keeps its previous
                    // value.
                    cacheJson = new JSONObject();
                    try {
                        cacheJson = new JSONObject(adHelper.d("config"));
                        Setting.bgRunningTracking = cacheJson.getJSONObject("useQuota");
                    } catch (Exception e) {
                    }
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
                    Setting.indiMess = adHelper.d("indiMess");
                    Setting.showErr = adHelper.a("showErr");
                    Setting.enableFullAdSetting = adHelper.a("enableFullAdSetting");
                    Setting.enableTopBanner = adHelper.a("enableTopBanner");
                    Setting.enableMainBigBanner = adHelper.a("enableMainBigBanner");
                    Setting.updatePackageName = adHelper.d("updatePackageName");
                    Setting.delayToFullAd = adHelper.c("delayToFullAd");
                    Setting.delayReward = adHelper.c("delayReward");
                    Setting.currVersion = adHelper.c("currVersion");
                    Setting.maxRowToShowMainBig = adHelper.c("maxRowToShowMainBig");
                    Setting.optimizeFps = adHelper.a("optimizeFPS");
                    Setting.forceServer = adHelper.c("forceServer");
                    Setting.clickDuration = adHelper.c("clickDuration");
                    Setting.fullAdsInterval = adHelper.c("fullAdsInterval");
                    Setting.uiNotifyInterval = adHelper.c("uiNotifyInterval");
                    Setting.enableRewardVideo = cacheJson.optBoolean("enableRewardVideo", false);
                    Setting.rewardVideoApplyTime = adHelper.c("applyRewardVideoFrom");
                    Setting.rewardVideoAmount = adHelper.c("rewardVideoAmount");
                    Setting.forceStopFullFeature = adHelper.a("forceStopFullFeature");
                    Setting.rewardVideoExtend = cacheJson.optLong("rewardVideoExtend", 0);
                    Setting.freeDefaultInterval = cacheJson.optLong("freeDefaultInterval", 900000);
                    Setting.timeLeftToWatchVideo = adHelper.c("timeLeftToWatchVideo");
                    Setting.timeAbleCancelRate = adHelper.c("timeAbleCancelRate");
                    Setting.enableNewRate = adHelper.a("enableNewRate");
                    Setting.enablePurchase = cacheJson.optBoolean("enablePurchase", true);
                    Setting.freeLimitAlarm = cacheJson.optLong("freeLimitAlarm", 2);
                    Setting.enableCustomSound = adHelper.a("enableCustomSound");
                    Setting.useStrictFor = cacheJson.optLong("useStrictFor", 25);
                    Setting.rateInterval = adHelper.c("rateInterval");
                    Setting.lockSymbol = adHelper.d("lockSymbol");
                    Setting.fullAdFlow = adHelper.c("fullAdFlow");
                    Setting.fixdelay = adHelper.c("fixdelay");
                    Setting.fixdelayF = adHelper.c("fixdelayF");
                    Setting.roundSymbol = adHelper.d("roundSymbol");
                    Setting.offSymbol = adHelper.d("offSymbol");
                    Setting.forceStopPaidExpire = cacheJson.optBoolean("forceStopPaidExpire", false);
                    Setting.forceStopPaidPeriod = cacheJson.optLong("forceStopPaidPeriod", 604800000);
                    Setting.fetchInterval = adHelper.c("fetchInterval");
                    // The secret key is only replaced by a value longer than 10 characters. A
                    // missing key yields "NONE" (4 characters), so an absent or short value keeps
                    // the previous key.
                    if (cacheJson.optString("secretKey", "NONE").length() > 10) {
                        Setting.secretKey = cacheJson.optString("secretKey", "NONE");
                    }
                    Setting.alertOption = adHelper.c("alertOption");
                    Setting.freeGoldServer = adHelper.a("freeGoldServer");
                    Setting.forceFreeServerId = adHelper.c("forceFreeServer");
                    Setting.marketStateByLocalTimeFlag = adHelper.a("marketStateByLocalTime");
                    Setting.subsTextString = adHelper.d("subsText");
                    Setting.extraLock = adHelper.d("extraLock");
                    Setting.fxOffSetTime = adHelper.c("fxOffSetTime");
                    Setting.badTrackingFlag = adHelper.a("badTracking");
                    Setting.bgRunningTrackingFlag = adHelper.a("bgRunningTracking");
                    Setting.readDocInterval = adHelper.c("readDocInterval");
                    Setting.maxDevicePerOrder = cacheJson.optLong("maxDevicePerOrder", 2);
                    Setting.useFireStore = adHelper.a("useFireStore");
                    Setting.fcmId = (float) adHelper.b();
                    Setting.lockDuration = cacheJson.optLong("lockDuration", 0);
                    Setting.startTime = adHelper.c("startTime");
                    Setting.specList = adHelper.d("specList");
                    Setting.activeSku = adHelper.d("activeSKU");
                    Setting.subInfoText = adHelper.d("subInfo");
                    Setting.unSupportList = adHelper.d("unSupportList");
                    Setting.breakList = adHelper.d("breakList");
                    Setting.symbolInfo = adHelper.d("symbolInfo");
                    Setting.symbolIndex = adHelper.d("symbolIndex");
                    Setting.opPinPopup = (int) adHelper.c("opPinPopup");
                    Setting.opPinToast = (int) adHelper.c("opPinToast");
                    Setting.checkSubs = adHelper.a("checkSubs");
                    Setting.presetPrice = adHelper.a("presetPrice");
                    Setting.showTrial = adHelper.a("showTrial");
                    Setting.enableTurnSound = adHelper.a("enableTurnSound");
                    Setting.subPrefix = adHelper.d("subPrefix");
                    Setting.packageDesc = adHelper.d("packageDesc");
                    // When appSource is 2 there is no purchase delay, whatever the remote value
                    // says.
                    Setting.delayPurchase = (Setting.appSource == 2) ? 0: adHelper.c("delayPurchase");
                    Setting.notiPriority = adHelper.c("notiPriority");
                    Setting.doubleFxb = adHelper.c("doubleFXB");
                    Setting.directBinan = adHelper.c("directBinan");
                    Setting.minBGInterval = adHelper.c("minBGInterval");
                    Setting.rateUpdMode = adHelper.c("rateUpdMode");
                    // freeCrypto never drops below the locally held freeCryptoDb, whatever the
                    // remote value.
                    Setting.freeCrypto = Math.max(Setting.freeCryptoDb,cacheJson.optLong("freeCrypto", 0));

                    // One try block covers all of these steps. The first exception skips
                    // everything after it in the block, but fields already assigned keep their new
                    // values. For example, if indi_data cannot be parsed, the price_data handling
                    // and the symbol merge do not run.
                    try {
                        Setting.forceFreeServer = new JSONObject(Setting.packageDesc);
                        Setting.indiData = new JSONObject(adHelper.d("indi_data"));
                        var indiDataListPeriod = Setting.toStringList(Setting.indiData.getJSONObject("symbol").names());
                        for (int i = 0; i < indiDataListPeriod.size(); i++) {
                            // Groups whose name contains "Binance" are left out of symbolInfoMap.
                            // A symbol name that occurs in several groups keeps the object from
                            // the last group visited.
                            if (indiDataListPeriod.get(i).indexOf("Binance") < 0) {
                                var nameArray = Setting.indiData.getJSONObject("symbol").getJSONObject(indiDataListPeriod.get(i)).names();
                                for (int j = 0; j < nameArray.length(); j++) {
                                    Setting.symbolInfoMap.put(nameArray.getString(j), Setting.indiData.getJSONObject("symbol").getJSONObject(indiDataListPeriod.get(i)).getJSONObject(nameArray.getString(j)));
                                }
                            }
                        }
                        Setting.symbolInfoNew = Setting.symbolInfoMap.toString();
                        Setting.spareJsonObject = new JSONObject(Setting.catTypeName);
                        Setting.subsText = new JSONObject(adHelper.d("price_data"));

                        if (Setting.subsText.has("mode")) {
                            // Each inner array maps element 1 (default 1) to element 2 (default
                            // 30). For example, [x, 3, 60] stores "3": 60. A repeated element 1
                            // keeps the later value.
                            JSONArray price_data_array = Setting.subsText.getJSONArray("mode");
                            Setting.priceAlertUnused = new JSONObject();
                            for (int i = 0; i < price_data_array.length(); i++) {
                                Setting.priceAlertUnused.put(price_data_array.getJSONArray(i).optInt(1, 1)+"", price_data_array.getJSONArray(i).optInt(2, 30));
                            }
                        }


                        if (Setting.subsText.has("sym") && Setting.subsText.getJSONObject("sym").length() > 0) {
                            Setting.symbolJson = Setting.subsText.getJSONObject("sym").toString();
                            SharedPreferences prefs = getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            SharedPreferences prefs2 = getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                            // The merge runs only when price_data differs from the copy saved in
                            // forex_alarm_data at the end of the previous fetch. That copy is
                            // written with the same toString, so an unchanged payload compares
                            // equal.
                            if (!Setting.subsText.toString().equals(prefs2.getString("price_data", "none"))) {
                                JSONObject tempSub = null;
                                try {
                                    tempSub = new JSONObject(prefs.getString("all_symbol_list", Setting.symbolJson));
                                } catch (Exception e) {
                                }
                                JSONObject tempObj = new JSONObject();
                                // For each category listed in "cat", a non-empty remote array
                                // wins. An empty one falls back to the saved all_symbol_list
                                // entry, or to the current "sym" object when nothing was saved.
                                // Categories not in "cat" are dropped from the stored list. A
                                // "cat" entry with no array in "sym" throws and leaves the block.
                                for (int i = 0; i < Setting.subsText.getJSONArray("cat").length(); i++) {
                                    String symbol = Setting.subsText.getJSONArray("cat").getString(i);
                                    var subsElementArray = Setting.subsText.getJSONObject("sym").getJSONArray(symbol);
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
                                // Set only when all_symbol_list was rewritten in this fetch.
                                isPriceDataUpdated = true;
                            }
                        }
                    } catch (Exception e) {

                    }
                    Setting.fakeComeback =adHelper.c("fakeComback");

                    var shouldUpdateKey = false;


                    // Each of the five keys below is replaced only when the new value is longer
                    // than 10 characters and differs from the current one. Any single change sets
                    // shouldUpdateKey, and then all five are persisted together.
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


                    Setting.useZip=adHelper.a("useZip");
                    selectedSku = adHelper.d("mess");

                    try {
                        SharedPreferences prefs = getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        String listSymbolJsonAdd = adHelper.d("listSymbolJsonAdd");
                        // The list is rebuilt only when listSymbolJsonAdd differs from the stored
                        // copy. The copy is stored only after a successful build, so a payload
                        // that fails to parse is retried on the next fetch.
                        if (!listSymbolJsonAdd.equals(prefs.getString("listSymbolJsonAdd", "none"))) {
                            final String listSymbol="[{\"o\":27,\"s\":\"NZDJPY\",\"d\":3},{\"o\":14,\"s\":\"EURCHF\",\"d\":5},{\"o\":137,\"s\":\"GBPNOK\",\"d\":5},{\"o\":1863,\"s\":\"NOKJPY\",\"d\":3},{\"o\":17,\"s\":\"EURGBP\",\"d\":5},{\"o\":51,\"s\":\"XAUUSD\",\"d\":2},{\"o\":19,\"s\":\"EURNOK\",\"d\":4},{\"o\":41,\"s\":\"USDSGD\",\"d\":5},{\"o\":1893,\"s\":\"ZARJPY\",\"d\":3},{\"o\":12,\"s\":\"CADJPY\",\"d\":3},{\"o\":21,\"s\":\"EURPLN\",\"d\":5},{\"o\":1236,\"s\":\"GBPSEK\",\"d\":5},{\"o\":23,\"s\":\"EURTRY\",\"d\":5},{\"o\":36,\"s\":\"USDMXN\",\"d\":4},{\"o\":4,\"s\":\"GBPJPY\",\"d\":3},{\"o\":2729,\"s\":\"AUS200\",\"d\":0},{\"o\":45,\"s\":\"USDZAR\",\"d\":5},{\"o\":13,\"s\":\"EURCAD\",\"d\":5},{\"o\":1233,\"s\":\"EURZAR\",\"d\":5},{\"o\":2872,\"s\":\"GBPMXN\",\"d\":3},{\"o\":1246,\"s\":\"EURSGD\",\"d\":5},{\"o\":18,\"s\":\"EURHUF\",\"d\":2},{\"o\":22,\"s\":\"EURSEK\",\"d\":4},{\"o\":10,\"s\":\"AUDNZD\",\"d\":5},{\"o\":2482,\"s\":\"US2000\",\"d\":2},{\"o\":1234,\"s\":\"AUDSGD\",\"d\":5},{\"o\":31,\"s\":\"USDCZK\",\"d\":5},{\"o\":26,\"s\":\"NZDCAD\",\"d\":5},{\"o\":9,\"s\":\"AUDJPY\",\"d\":3},{\"o\":7,\"s\":\"EURJPY\",\"d\":3},{\"o\":25,\"s\":\"GBPCHF\",\"d\":5},{\"o\":37,\"s\":\"USDNOK\",\"d\":5},{\"o\":29,\"s\":\"USDCHF\",\"d\":5},{\"o\":1245,\"s\":\"CHFSGD\",\"d\":5},{\"o\":49,\"s\":\"NZDCHF\",\"d\":5},{\"o\":5,\"s\":\"USDCAD\",\"d\":5},{\"o\":107,\"s\":\"GBPAUD\",\"d\":5},{\"o\":3240,\"s\":\"NOKSEK\",\"d\":4},{\"o\":46,\"s\":\"CHFJPY\",\"d\":3},{\"o\":40,\"s\":\"USDSEK\",\"d\":4},{\"o\":47,\"s\":\"AUDCHF\",\"d\":5},{\"o\":1247,\"s\":\"GBPSGD\",\"d\":5},{\"o\":20,\"s\":\"EURNZD\",\"d\":5},{\"o\":1,\"s\":\"EURUSD\",\"d\":5},{\"o\":2114,\"s\":\"EURMXN\",\"d\":2},{\"o\":103,\"s\":\"CADCHF\",\"d\":5},{\"o\":42,\"s\":\"USDTHB\",\"d\":2},{\"o\":15,\"s\":\"EURCZK\",\"d\":5},{\"o\":2,\"s\":\"GBPUSD\",\"d\":5},{\"o\":38,\"s\":\"USDPLN\",\"d\":5},{\"o\":131,\"s\":\"SGDJPY\",\"d\":3},{\"o\":48,\"s\":\"GBPNZD\",\"d\":5},{\"o\":24,\"s\":\"GBPCAD\",\"d\":5},{\"o\":50,\"s\":\"XAGUSD\",\"d\":2},{\"o\":2119,\"s\":\"XAUEUR\",\"d\":2},{\"o\":2115,\"s\":\"XAUAUD\",\"d\":2},{\"o\":11,\"s\":\"AUDUSD\",\"d\":5},{\"o\":122448,\"s\":\"HK50\",\"d\":1},{\"o\":8,\"s\":\"AUDCAD\",\"d\":5},{\"o\":2012,\"s\":\"GBPTRY\",\"d\":2},{\"o\":3001,\"s\":\"JPN225\",\"d\":0},{\"o\":3,\"s\":\"USDJPY\",\"d\":3},{\"o\":5779,\"s\":\"USDCNH\",\"d\":4},{\"o\":2090,\"s\":\"SEKJPY\",\"d\":3},{\"o\":122449,\"s\":\"IT40\",\"d\":1},{\"o\":6,\"s\":\"EURAUD\",\"d\":5},{\"o\":33,\"s\":\"USDHKD\",\"d\":5},{\"o\":34,\"s\":\"USDHUF\",\"d\":2},{\"o\":3473,\"s\":\"XAGEUR\",\"d\":3},{\"o\":28,\"s\":\"NZDUSD\",\"d\":5},{\"o\":2076,\"s\":\"USDRUB\",\"d\":2},{\"o\":43,\"s\":\"USDTRY\",\"d\":5},{\"o\":2348,\"s\":\"NAS100\",\"d\":0}]";
                            // The built-in array is the base, and remote entries are appended
                            // after it. Entries without an "s" field are skipped. Appended entries
                            // are not checked against the built-in ones, so a symbol can appear
                            // twice.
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
                            // Set only when symbol_list was rewritten in this fetch.
                            isSoundEnabled = true;
                        }
                    } catch (Exception e) {
                    }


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
                    editorX.putString("subsText", Setting.subsTextString);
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
                    // If the parsing above failed, these three hold values from an earlier fetch
                    // or from startup. They are written as JSON text.
                    editorX.putString("indi_data", Setting.indiData.toString());
                    editorX.putString("price_data", Setting.subsText.toString());
                    editorX.putString("useQuota", Setting.bgRunningTracking.toString());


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



                    // When freeLimitAlarm is 0 these overrides run after the values were already
                    // put in editorX, so the stored delayToFullAd, lockSymbol and extraLock keep
                    // the remote values. The overrides live in memory only, until the next
                    // successful fetch reassigns them.
                    if(Setting.freeLimitAlarm==0){
                        Setting.delayToFullAd = 157694056600000L;
                        try {
                            if (!Setting.isPaid && !Setting.hasOnePurchase && Setting.lockDuration > 0 && Setting.fullReward == 0) {
                                        Setting.updateUser = true;
                                        Setting.lockSymbol = "NONE";
                                        Setting.extraLock = "NONE";
                                        // Five minutes ahead of now: 300000 ms = 5 × 60 × 1000.
                                        lastUpdateTime = System.currentTimeMillis() + 300000;
                            }
                        } catch (Exception e) {
                        }
                    }

                    // A single synchronous commit writes every value queued on editorX. The
                    // overrides above were applied to Setting after the matching puts, so they are
                    // not part of it.
                    editorX.commit();

                    // This runs after the commit, so it sees the freeLimitAlarm overrides but not
                    // the extraLock append below.
                    Setting.savePrivateData(getApplicationContext());



                    if (Setting.hasOnePurchase) {

                        // This append happens after the commit, so the stored lockSymbol never
                        // contains extraLock. Each fetch first reassigns lockSymbol from remote
                        // config, so the append does not pile up across fetches.
                        Setting.lockSymbol += ("," + Setting.extraLock);
                    }


                    try {
                        // A secret key has just been received for the first time
                        if(Setting.secretKey.length()>10&& previousSecretKey.length()<10){
                            // This calls onResume directly on the static instance, then again 3000
                            // ms later through a Handler on the current thread's looper. Any
                            // exception, including a null instance, is swallowed here.
                            MainActivity.instance.onResume();
                            new Handler().postDelayed(() -> {
                                MainActivity.instance.onResume();
                            }, 3000);

                            // The tutorial moves from step 0 to 1 only when a key first arrives.
                            // It is persisted at once so that a restart keeps the step.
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
}
