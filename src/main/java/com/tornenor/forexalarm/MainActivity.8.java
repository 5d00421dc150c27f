package com.tornenor.forexalarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;

import billing.BillingListener;
import app.billing.BillingManager;
import com.tornenor.forexalarm.service.AlarmReceiver;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import data.DataStore;
import model.CalloutInfo;
import state.AppState;
import tutorial.TutorialManager;
import app.alert.ui.AlarmListFragment;
import ui.AlertDetailScreen;
import app.alert.ui.BatteryOptimizationDialog;
import app.alert.ui.CheatBannedDialog;
import app.alert.ui.CheatBannedDialog2;
import app.alert.ui.ErrorDialog;
import app.alert.ui.ExactAlarmDialogFragment;
import app.alert.ui.FreeTrialDialog;
import app.alert.ui.LimitDialog;
import app.alert.ui.MailAlertFragment;
import app.alert.ui.MessageDialog;
import app.alert.ui.OutdatedVersionDialog;
import app.alert.ui.RateDialogFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends e.g_2 implements BillingListener, TutorialManager.TutorialListener {

    // ===================== Static State =====================

    public static boolean isConfigApplied;
    public static boolean allowBackground;
    public static int pendingCount;
    public static String selectedSku = "none";
    public static String[] cachedSymbols;
    public static boolean isLoading;
    public static boolean indicatorAlertEnabled;
    public static boolean isAlarmEnabled;
    public static boolean isPriceDataLoaded;
    public static boolean isPriceDataUpdated;
    public static long lastBackPressTime;
    public static FirebaseFirestore firestore;
    public static boolean isFirstLaunch;
    public static boolean isFirstLaunch2;
    public static int STATE_ACTIVE = 1;
    public static int STATE_PAUSED = 2;
    public static JSONArray alarmList;
    public static MainActivity instance;
    public static e1.o_2 requestQueue;
    public static JSONObject cacheJson = new JSONObject();
    public static long lastUserSync = 0L;

    // ===================== UI Components =====================

    public BottomNavigationView bottomNav;
    public TextView headerText;
    public TextView alertCountText;
    public TextView countText;
    public IndiSymbolAdapter alarmAdapter2;
    public Space bottomSpace;
    public Timer refreshTimer;
    public ConstraintLayout emptyLayout;
    public ConstraintLayout adLayout;
    public View bannerView;
    public x7.b_2 consentForm;
    public BillingManager billingManager;
    public DataStore adHelper;
    public AlertDetailScreen indiSymbolFragment;
    public AlarmListFragment indiAlertFragment;
    public MailAlertFragment indiMailFragment;
    public DeleteAlertDialog account;
    public FirebaseAnalytics analytics;
    public h8.a_2 adController;
    public WebView webView = null;

    // ===================== Others / Logic Vars =====================

    public int selectedPosition = -1;
    public boolean openIndicatorTab = false;
    public boolean isDialogShowing = false;
    public long lastClickTime = 0L;
    public long lastCheckMillis = 0L;
    public boolean alarmsEnabled = true;
    public BottomNavigationView.b_2 navListener = new BottomNavigationView.b_2() {};
    public ArrayList<CalloutInfo> cachedAlarms = new ArrayList<>();
    public boolean adShown = false;
    public long lastSyncTime = 0L;
    public int currentPage = 1;
    public boolean hasLoaded = false;

    // ===================== Lifecycle =====================

    @Override
    public final void onResume() {

        super.onResume();
        AppState.isInApp = Boolean.TRUE;
        AddAlarmActivity.selectedPair = "";
        Setting.loadPreferences(getApplicationContext(), true);
        if (System.currentTimeMillis() - lastCheckMillis > 15 * 60000) {
            fetchRemoteConfig();
            lastCheckMillis = System.currentTimeMillis();
        }
        try {
            loadAlarmData();
        } catch (Exception e) {
        }
        try {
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
            if (!isSetupValid() && cachedAlarms.size() == 0 && !Setting.updateUser && isConfigApplied && System.currentTimeMillis() - MainActivity.lastBackPressTime > Setting.fullAdsInterval * 4L) {
                if (MainActivity.cachedSymbols.length > 1 && shouldShowMessage(Integer.parseInt(MainActivity.cachedSymbols[0]), Integer.parseInt(MainActivity.cachedSymbols[1]))) {
                    // Cheat check
                    Setting.cheatCounter = Setting.isPaid ? Setting.fullReward > 0 && Setting.oderID.length() < 8 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward ? 3 : 1 : Setting.hasOnePurchase ? 2 : 0;
                    if (!(Integer.parseInt(MainActivity.cachedSymbols[1]) != 0 && Setting.cheatCounter == 1)) {

                        if (Integer.parseInt(MainActivity.cachedSymbols[1]) == 1) {
                            MainActivity.cachedSymbols[3] = MainActivity.cachedSymbols[3] + "\nSave Your Gift Code: R" + Setting.deviceId.substring(0, 5).toUpperCase();
                        }
                        MainActivity.lastBackPressTime = System.currentTimeMillis();
                        isDialogShow = true;
                        androidx.fragment.app.l_2 MessageDialog = new MessageDialog();
                        MessageDialog.i0();
                        MessageDialog.k0(q(), "Mess");
                    }
                }
            }
        } catch (Exception e) {
        }
        // The whitelist notice is only considered when the exact alarm check ran and showed nothing
        boolean canShowBatteryNotice = false;
        try {
            if (System.currentTimeMillis() - MainActivity.lastBackPressTime > 10 * 60 * 1000 && !isSetupValid() && cachedAlarms.size() == 0 && alarmList.length() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !((AlarmManager) getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
                MainActivity.lastBackPressTime = System.currentTimeMillis();
                isDialogShow = true;
                try {
                    androidx.fragment.app.l_2 ExactAlarmDialogFragment = new ExactAlarmDialogFragment();
                    ExactAlarmDialogFragment.i0();
                    ExactAlarmDialogFragment.k0(q(), "Exact Alarm Notice");
                } catch (Exception e) {
                }
            } else {
                canShowBatteryNotice = true;
            }

        } catch (Exception e) {

        }

        if (canShowBatteryNotice) {
            try {
                if (!isSetupValid() && cachedAlarms.size() == 0 && !Setting.updateUser && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !allowBackground && System.currentTimeMillis() - Setting.lastShowOpPin > Setting.optPinInterval && (Setting.firstLaunch > 0 && Setting.getBackupServerTime(getApplicationContext()) - Setting.firstLaunch > 15 * 60000)) {
                    isDialogShow = true;
                    Setting.lastShowOpPin = System.currentTimeMillis();
                    SharedPreferences.Editor editor = instance.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                    editor.putLong("lastShowOpPin", Setting.lastShowOpPin);
                    editor.commit();
                    androidx.fragment.app.l_2 BatteryOptimizationDialog = new BatteryOptimizationDialog();
                    BatteryOptimizationDialog.i0();
                    BatteryOptimizationDialog.k0(q(), "WhiteList Notice");
                }
            } catch (Exception e) {

            }
        }
        if (!isIndiFragmentShowing()) {
            String tag = Setting.tag;
            if (2261 <= Setting.lockVersion) {
                androidx.fragment.app.l_2 OutdatedVersionDialog = new OutdatedVersionDialog();
                OutdatedVersionDialog.i0();
                OutdatedVersionDialog.k0(q(), "Update App");
                return;
            }
            if (Setting.cheatLockStatus >= 200) {
                androidx.fragment.app.l_2 CheatBannedDialog2 = new CheatBannedDialog2();
                CheatBannedDialog2.i0();
                CheatBannedDialog2.k0(q(), "Full Lock");

            }
        } else {
            try {
                u().t();
                bottomNav.setVisibility(View.VISIBLE);
                bottomNav.setEnabled(true);
                bannerView.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }
        // Start timer for periodic refresh
        refreshTimer = new Timer();
        String currentTag = Setting.tag;
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // Cập nhật UI phải chạy trên UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            if (!MainActivity.isFirstLaunch) {
                                AlarmReceiver.pendingSync = true;
                                MainActivity.isFirstLaunch = true;
                            }

                            AppState.isInApp = Boolean.TRUE;
                            // Lấy SharedPreferences
                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("forex_alarm_data", MODE_PRIVATE);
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
                                } catch (Exception jSONException) {
                                }
                                try {
                                    Intent intent2 = new Intent(getApplicationContext(), AlarmReceiver.class);
                                    intent2.putExtra("noalarm", -5);
                                    MainActivity.this.sendBroadcast(intent2);

                                    if (Setting.isPaid == false && Setting.needsReload() && !Setting.whitelistChecked) {
                                        Setting.loadPreferences(getApplicationContext(), true);
                                    }
                                    try {
                                        isIndiFragmentShowing();
                                    } catch (Exception jSONException2) {

                                    }
                                    String tag = Setting.tag;
                                } catch (Exception e) {
                                }

                            } else if (bottomNav.getSelectedItemId() == bottomNav.getMenu().getItem(STATE_ACTIVE).getItemId()) {
                                refreshRates();
                            }
                        } catch (Exception e) {
                        }
                        if (Setting.serverConfig.length() < 10 && System.currentTimeMillis() - lastCheckMillis > (10000)) {

                            fetchRemoteConfig();
                            lastCheckMillis = System.currentTimeMillis();
                        }

                        try {
                            if (indicatorAlertEnabled) {
                                indicatorAlertEnabled = false;
                                reloadAlertList();
                            }
                            if (isAlarmEnabled) {
                                isAlarmEnabled = false;
                            }
                        } catch (Exception e) {
                        }

                        if (lastClickTime > 0 && System.currentTimeMillis() > lastClickTime) {
                            lastClickTime = 0;
                            try {
                                u().t();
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
                            if (!isSetupValid() && cachedAlarms.size() == 0 && isPriceDataUpdated && Setting.fullReward > Setting.endTrial && Setting.fullReward > 0 && Setting.getBackupServerTime(getApplicationContext()) > 0 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward && Setting.firstLaunch > 0 && Setting.getBackupServerTime(getApplicationContext()) - Setting.trialDelay > Setting.firstLaunch) {
                                Setting.endTrial = Setting.fullReward;
                                if (Setting.showFreeTrial) {

                                    androidx.fragment.app.l_2 FreeTrialDialog = new FreeTrialDialog();
                                    FreeTrialDialog.i0();
                                    FreeTrialDialog.k0(q(), "Free Trial");

                                    try {
                                        ImageView buyButton = (ImageView) findViewById(R.id.buy);
                                        if (Setting.enableShop && (Setting.hasOnePurchase || (Setting.serverConfig.length() > 10 && Setting.firstLaunch > 0 && Setting.getBackupServerTime(getApplicationContext()) - Setting.trialDelay > Setting.firstLaunch))) {
                                            buyButton.setVisibility(View.VISIBLE);
                                            buyButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    showShop("direct");
                                                }
                                            });
                                            u().p();
                                        } else {
                                            buyButton.setVisibility(View.INVISIBLE);
                                            u().o();
                                        }
                                    } catch (Exception e) {

                                    }

                                }
                                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
                                editor.putLong("endTrial", Setting.endTrial);
                                editor.commit();


                                isPriceDataUpdated = false;

                            }

                            if (Setting.tutoStep == 1) {
                                Setting.tutoStep = 2;
                                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
                                editor.putInt("tutoStep", Setting.tutoStep);
                                editor.commit();


                            }

                            if (Setting.newUserId > 0 && (bannerView.getVisibility() == View.VISIBLE ? true : false) == false && isSetupValid()) {
                                showNextTip();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }, 1000, 4173); // Run about every 4 seconds

        if (!isIndiFragmentShowing() && !isSetupValid() && cachedAlarms.size() == 0 && !isDialogShow && isConfigApplied && alarmsEnabled && !Setting.ratedApp && Setting.getLatestServerTime() > 0 && Setting.getLatestServerTime() - Setting.lastRate > Setting.rateInterval && (Setting.enableNewRate || (Setting.isPaid && Setting.hasOnePurchase))) {
            isConfigApplied = false;
            alarmsEnabled = false;
            androidx.fragment.app.l_2 RateDialogFragment = new RateDialogFragment();
            RateDialogFragment.k0(q(), "rate app");
        }

        try {
            if (Setting.isPaid) {
                SharedPreferences sharedPreferences = getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE);
                pendingCount = sharedPreferences.getInt("openAppCount", 0) + 1;
                if (pendingCount > 10) {
                    Bundle bundle = new Bundle();
                    bundle.putString("count", "" + pendingCount);
                    analytics.a("cheat_no_acount", bundle);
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
                if (billingManager.responseCode() == 0) {
                    billingManager.queryPurchases();
                    analytics.c("billing_status", "OK");
                } else if (billingManager.responseCode() == 3) {
                    updatePaidStatus();
                    analytics.c("billing_status", "BILLING_UNAVAILABLE");

                    if (!Setting.isPaid)
                        Toast.makeText(getApplicationContext(), "Can not connect to Google Billing Service.Please re-open app to connect again !", Toast.LENGTH_LONG).show();
                }
            }
            if ((selectedPosition == 0 && Setting.isPaid) || Setting.syncIndiAlert < 2) {
                try {
                    requestIndiAlarms(0, false);
                    requestPriceAlarms(0, false);
                    selectedPosition = -1;
                } catch (Exception e) {
                }
            }
            if (selectedPosition == 1 && !Setting.isPaid) {
                selectedPosition = -1;
                Setting.updateMess = Boolean.TRUE;
                registerUser();
            }


        } catch (Exception e) {

        }

        try {
            Intent intent0 = getIntent();
            if (intent0 != null) {
                String tag = Setting.tag;
                if (intent0.hasExtra("goSetting") && intent0.getBooleanExtra("goSetting", false)) {
                    intent0.putExtra("goSetting", false);
                    startActivity(new Intent(getApplicationContext(), Setting.class));
                }
            }
        } catch (Exception e) {
        }

        try {
            if (Setting.reinitConfig) {
                Setting.reinitConfig = false;

                reloadConfig();

            }
        } catch (Exception e) {
        }
        if (Setting.serverConfig.length() < 10 && System.currentTimeMillis() - lastCheckMillis > (10000)) {
            try {
                Toast.makeText(this, MainActivity.this.getApplicationContext().getString(R.string.init_config), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }

        boolean show_alert = false;

        // Any failure stops the tracking and keeps the pending entries
        try {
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

                        analytics.a("bg_delay2", bundle);
                        delayBgData.put("num", delayBgData.optInt("num", 0) - 1);
                        if (delayBgData.optInt("dl") / 1000 > 150 || (delayBgData.optInt("dl1") / 1000 > 150)) {
                            show_alert = true;
                        }

                    }
                    if (delayBgDataNum > 1) {

                        Bundle bundle = new Bundle();
                        bundle.putString("count", "" + delayBgDataNum);
                        analytics.a("bg_delay_duplic2", bundle);
                    }

                }
                Setting.delayBGArray = new JSONArray();
                SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE).edit();
                editor.putString("delayBGArray", Setting.delayBGArray.toString());
                editor.commit();


            }
        } catch (Exception jSONException4) {

        }
        try {
            if (Setting.showHelp && show_alert && (!MainActivity.allowBackground && Setting.showOpPinToastCount <= Setting.opPinToast)) {
                Toast.makeText(getApplicationContext(), "Please re-config app to run correctly in background or when phone screen off!", 1).show();

                SharedPreferences sharedPreferences = MainActivity.instance.getSharedPreferences("forex_alarm_data", 0);
                if (Setting.opPinPopupCount < Setting.opPinPopup) {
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
            long readDocTimeA = Setting.lastReadDoc;
            boolean userChecked = false;

            try {
                if (Setting.firstLaunch > 0 && Setting.serverConfig.length() > 10) {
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

                                MainActivity.requestQueue = f1.k_2.a(getApplicationContext());

                            }

                            JSONObject userUpdate = new JSONObject();
                            try {
                                userUpdate.put("k", AlarmReceiver.apiKey);
                                if (Setting.newUserId != 0) {
                                    userUpdate.put("u", Setting.newUserId);
                                    userUpdate.put("t", 0);

                                } else {
                                    userUpdate.put("u", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                    userUpdate.put("t", 1);
                                }
                            } catch (Exception e) {
                            }
                            // Request a json response from the provided URL.
                            e1.n_2 jsonObjectRequest = new PriceJsonRequest(AlarmReceiver.apiBase + "get_u", userUpdate, new e1.p_2.b_2() {

                                @Override
                                public void a(Object o1) {
                                    JSONObject response = (JSONObject) o1;
                                    int screenState = AlertDetailScreen.screenState;
                                    if (response.optInt("s", 0) == 1) {

                                        if (response.has("tag")) {
                                            Setting.tag = response.optString("tag");

                                            SharedPreferences sharedPreferences = getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                            sharedPreferences.edit();
                                            SharedPreferences.Editor editor = sharedPreferences.edit();

                                            editor.putString("tag", Setting.tag);
                                            editor.commit();
                                        }


                                        JSONArray dbRowdata = response.optJSONArray("u");
                                        if (dbRowdata.length() > 0) {
                                            try {
                                                boolean needSetSyn = false;
                                                if (Setting.newUserId == 0) {
                                                    Setting.syncIndiAlert = 1;
                                                    needSetSyn = true;
                                                }
                                                JSONObject user = dbRowdata.getJSONObject(0);
                                                Setting.quotaList = new JSONArray(user.getString("quotaDB"));

                                                Setting.newUserId = user.optInt("user_id", 0);
                                                Setting.firstLaunch = user.optLong("firtLaunch", 0);
                                                Setting.fullReward = user.optLong("fullReward", 0);
                                                Setting.subExpTime = user.optLong("expire", 1);
                                                Setting.appSource = user.optInt("src", 1);
                                                Setting.mailState = user.optInt("mail_state", 0);
                                                Setting.mailAddress = user.optString("mail", "");
                                                Setting.alarmCn = user.optInt("alarm_cn", 1);

                                                if (user.optInt("isLockCountry", -1) >= 0) {
                                                    Setting.lockCountry = user.optInt("isLockCountry", 0) == 0 ? false : true;
                                                }
                                                Setting.hasOnePurchase = (user.optInt("hasOnePurchase", 0) == 0 ? false : true);
                                                Setting.ratedApp = (user.optInt("rate", 0) == 0 ? false : true);
                                                Setting.cheatLockStatus = user.optInt("lockState");

                                                analytics.c("cheat_lock", "" + Setting.cheatLockStatus);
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
                                                    if (Setting.isPaid && Setting.fullReward > 0 && Setting.getBackupServerTime(getApplicationContext()) > 0 && Setting.getBackupServerTime(getApplicationContext()) > Setting.fullReward) {
                                                        try {
                                                            if (Setting.lockCountry) {
                                                                updatePaidStatus();
                                                            }
                                                            if (billingManager != null) {
                                                                int responseCode = billingManager.lastResponseCode;
                                                                if (responseCode == 0) {
                                                                    try {
                                                                        billingManager.queryPurchases();
                                                                        analytics.c("billing_status", "OK");
                                                                    } catch (Exception e) {
                                                                    }
                                                                } else if (responseCode == 3) {
                                                                    updatePaidStatus();
                                                                    analytics.c("billing_status", "BILLING_UNAVAILABLE");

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

                                                    if (Setting.fullReward > 0 && Setting.getBackupServerTime(getApplicationContext()) > 0 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward) {
                                                        isPriceDataUpdated = true;
                                                        if (!Setting.isPaid) {


                                                            if (Setting.lockCountry) {
                                                                updatePaidStatus();
                                                            }
                                                            if (billingManager != null) {
                                                                try {
                                                                    int responseCode = billingManager.lastResponseCode;
                                                                    if (responseCode == 0) {
                                                                        billingManager.queryPurchases();
                                                                        analytics.c("billing_status", "OK");
                                                                    } else if (responseCode == 3) {
                                                                        updatePaidStatus();
                                                                        analytics.c("billing_status", "BILLING_UNAVAILABLE");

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

                                                if (Setting.getBackupServerTime(getApplicationContext()) - user.optLong("lastUse") > Setting.upUseAppInterval) {
                                                    Setting.updateMess = Boolean.TRUE;
                                                    editor.putBoolean("updateMess", Setting.updateMess);


                                                    if (Setting.isPaid) {
                                                        requestIndiAlarms(0, false);
                                                        requestPriceAlarms(0, false);

                                                    }

                                                }


                                                selectedPosition = user.optInt("active", -1);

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
                                                editor.putBoolean("isLockCountry", Setting.lockCountry);
                                                editor.putLong("firstLaunch", Setting.firstLaunch);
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

                                                editor.putString("quotaDB", Setting.quotaList.toString());

                                                editor.putInt("syncIndiAlert", Setting.syncIndiAlert);
                                                editor.putString("mail", Setting.mailAddress);
                                                editor.putInt("mail_state", Setting.mailState);
                                                editor.putInt("alarm_cn", Setting.alarmCn);


                                                editor.commit();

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
                                                if (!Setting.hasOnePurchase && Setting.fullReward == 0) {
                                                    Setting.fullReward = Setting.lockDuration > 0 ? Setting.lockDuration + Setting.firstLaunch : 0;
                                                    if (Setting.fullReward > 0) {
                                                        try {
                                                            if (Setting.getBackupServerTime(getApplicationContext()) > 0 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward && !Setting.isPaid) {
                                                                if (Setting.lockCountry) {
                                                                    updatePaidStatus();
                                                                }
                                                                if (billingManager != null) {
                                                                    int responseCode = billingManager.lastResponseCode;
                                                                    if (responseCode == 0) {
                                                                        billingManager.queryPurchases();
                                                                        analytics.c("billing_status", "OK");
                                                                    } else if (responseCode == 3) {
                                                                        updatePaidStatus();
                                                                        analytics.c("billing_status", "BILLING_UNAVAILABLE");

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

                                                data0.put("isLockCountry", Setting.lockCountry ? 1 : 0);
                                                try {
                                                    data0.put("country", Locale.getDefault().getCountry());
                                                    if (adController.c()) {
                                                        data0.put("is_root", 1);
                                                    }
                                                } catch (Exception e) {
                                                }
                                                userA.put("u", data0);
                                                e1.n_2 jsonObjectRequest = new UserSyncRequest(AlarmReceiver.apiBase + "reg_u", userA, new UserSyncResponseListener(this), new UserSyncErrorListener(this));
                                                jsonObjectRequest.s_2 = false;
                                                jsonObjectRequest.u = new e1.f_2(10000, 0, 2.0F);
                                                MainActivity.requestQueue.a(jsonObjectRequest);

                                            } catch (Exception e) {
                                            }

                                        }


                                    } else if (Setting.showErr) {
                                        a8.t_2.o(MainActivity.this, "Request error 3", 1);
                                    }
                                }
                            }, new e1.p_2.a_2() {
                                @Override
                                public void a(e1.r_2 error) {

                                    if (Setting.showErr) {
                                        if (error.k != null && error.k.a == 429) {
                                            a8.t_2.o(MainActivity.this, "Too many requests, please try again later.", 1);
                                        } else {
                                            a8.t_2.o(MainActivity.this, "Request error 4", 1);
                                        }
                                    }

                                }
                            });

                            // Add the request to the RequestQueue.
                            jsonObjectRequest.z();
                            jsonObjectRequest.y(new e1.f_2(10000, 0, 2.0F));
                            MainActivity.requestQueue.a(jsonObjectRequest);
                        }
                        userChecked = true;
                    }
                }
            } catch (Exception e) {
            }

            if (userChecked) {
                try {
                    registerUser();

                    if (Setting.updateOrder || (Setting.getLatestServerTime() - readDocTimeA) > Setting.readDocInterval) {
                        if (Setting.oderID.length() > 4 && !Setting.oderID.equals("none")) {
                            AppState.init(getApplicationContext());

                            if (AlarmReceiver.serverUrl.length() > 10) {

                                if (MainActivity.requestQueue == null) {

                                    MainActivity.requestQueue = f1.k_2.a(getApplicationContext());
                                }
                                JSONObject userA1 = new JSONObject();
                                userA1.put("k", AlarmReceiver.apiKey);
                                userA1.put("id", Setting.oderID);

                                e1.n_2 jsonObjectRequest1 = new UpdateJsonRequest(AlarmReceiver.apiBase + "get_order", userA1, new e1.p_2.b_2() {

                                    @Override
                                    public void a(Object o1) {
                                        JSONObject response = (JSONObject) o1;
                                        try {

                                            int screenState = AlertDetailScreen.screenState;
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
                                                    if (index == -1 && (devices.length < maxDevice)) {
                                                        Setting.isLockDevice = Boolean.FALSE;
                                                        dbDevices += "," + Settings.Secure.getString(getContentResolver(),
                                                                Settings.Secure.ANDROID_ID);


                                                        AppState.init(getApplicationContext());
                                                        if (AlarmReceiver.serverUrl.length() > 10) {
                                                            if (MainActivity.requestQueue == null) {

                                                                MainActivity.requestQueue = f1.k_2.a(getApplicationContext());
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
                                                                e1.n_2 jsonObjectRequest2 = new OrderSyncRequest(AlarmReceiver.apiBase + "reg_order", orderA, new OrderSyncResponseListener(this), new OrderSyncErrorListener(this));
                                                                jsonObjectRequest2.s_2 = false;
                                                                jsonObjectRequest2.u = new e1.f_2(10000, 0, 2.0F);
                                                                MainActivity.requestQueue.a(jsonObjectRequest2);
                                                            } catch (Exception e) {
                                                            }

                                                        }


                                                        analytics.c("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");

                                                        return;
                                                    } else if (index >= maxDevice || index <= -1) {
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
                                                                androidx.fragment.app.l_2 LimitDialog = new LimitDialog();
                                                                LimitDialog.i0();
                                                                LimitDialog.k0(q(), "Limit Device");
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("item_id", Setting.oderID);
                                                                bundle.putString("andID", andId);
                                                                analytics.a("lock_sub", bundle);
                                                            } catch (Exception e2) {
                                                            }
                                                        }

                                                        analytics.c("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");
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

                                                        analytics.c("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");
                                                        return;
                                                    }
                                                }
                                                if (Setting.oderID.length() > 4 && !Setting.oderID.equals("none")) {
                                                    String tag = Setting.tag;


                                                    AppState.init(getApplicationContext());
                                                    if (AlarmReceiver.serverUrl.length() > 10) {
                                                        if (MainActivity.requestQueue == null) {

                                                            MainActivity.requestQueue = f1.k_2.a(getApplicationContext());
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
                                                            e1.n_2 jsonObjectRequest2 = new LockStateRequest(AlarmReceiver.apiBase + "reg_order", userA11, new LockStateResponseListener(this), new LockStateErrorListener(this));
                                                            jsonObjectRequest2.s_2 = false;
                                                            jsonObjectRequest2.u = new e1.f_2(15000, 0, 2.0F);
                                                            MainActivity.requestQueue.a(jsonObjectRequest2);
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
                                }, new e1.p_2.a_2() {
                                    @Override
                                    public void a(e1.r_2 error) {

                                        if (Setting.showErr) {
                                            if (error.k != null && error.k.a == 429) {
                                                a8.t_2.o(MainActivity.this, "Too many requests, please try again later.", 1);
                                            } else {
                                                a8.t_2.o(MainActivity.this, "Request error 10", 1);
                                            }
                                        }
                                    }
                                });

                                // Add the request to the RequestQueue.
                                jsonObjectRequest1.z();
                                jsonObjectRequest1.y(new e1.f_2(10000, 0, 2.0F));
                                MainActivity.requestQueue.a(jsonObjectRequest1);
                            }


                        }
                    }
                } catch (Exception e) {
                }
            }

        }

        //Use Firestore

        if (Setting.useFireStore) {
            long readDocTimeA = Setting.lastReadDoc;
            try {
                if (Setting.firstLaunch > 0 && Setting.serverConfig.length() > 10) {
                    if (Setting.updateUser || (System.currentTimeMillis() - Setting.lastReadDoc) > Setting.readDocInterval) {
                        MainActivity.firestore.a("users").a(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).a().c(new j4.d<m6.f_2>() {
                            @Override
                            public void f(j4.i_2<m6.f_2> task) {
                                if (task.q()) {
                                    m6.f_2 document = task.m();
                                    if (document.b()) {
                                        String tag = Setting.tag;

                                        try {
                                            long firstLaunch = document.d("firtLaunch");

                                            boolean hasOnePurchase1 = document.c("hasOnePurchase");
                                            boolean isLockCountry0 = false;
                                            if (document.a("isLockCountry")) {
                                                isLockCountry0 = document.c("isLockCountry");
                                            }
                                            Setting.firstLaunch = firstLaunch;
                                            Setting.hasOnePurchase = hasOnePurchase1;
                                            Setting.lockCountry = isLockCountry0;
                                            if (!document.a("id")) {
                                                MainActivity.firestore.a("users").a(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).c("id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                                                        "lastOder", Setting.lastOderID, "lockState", Setting.cheatLockStatus, "rate", Setting.ratedApp, "lastUse", Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis()
                                                ).g(new TaskSuccessListenerA()).e(new TaskFailureListenerA());
                                            }
                                            if (!document.a("lastSku")) {
                                                if (!Setting.lastSku.equals("none")) {

                                                    MainActivity.firestore.a("users").a(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).c("lastSku", Setting.lastSku, "lastOder", Setting.lastOderID, "lockState", Setting.cheatLockStatus, "rate", Setting.ratedApp, "lastUse", Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis()).g(new TaskSuccessListenerB()).e(new TaskFailureListenerB());
                                                }
                                            }
                                            if (document.a("lockState")) {
                                                Setting.cheatLockStatus = document.d("lockState");

                                                analytics.c("cheat_lock", "" + Setting.cheatLockStatus);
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
                                            if (document.a("rate") && document.c("rate")) {
                                                Setting.ratedApp = document.c("rate");
                                            }
                                            long serverTime = Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis();
                                            if (document.a("lastUse") && serverTime - document.d("lastUse") > 86400000 * 15) {
                                                Setting.updateFcmToken = Boolean.TRUE;
                                            }
                                            if (!Setting.updateMess) {
                                                if (document.a("messLIST")) {
                                                    Setting.messList = document.e();
                                                }
                                            }
                                            if (document.a("fullReward")) {
                                                try {
                                                    Setting.fullReward = document.d("fullReward");
                                                    if (Setting.fullReward > 0 && Setting.getBackupServerTime(getApplicationContext()) > 0 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward) {
                                                        isPriceDataUpdated = true;
                                                        if (!Setting.isPaid) {


                                                            if (Setting.lockCountry) {
                                                                updatePaidStatus();
                                                            }
                                                            if (billingManager != null) {
                                                                int responseCode = billingManager.lastResponseCode;
                                                                if (responseCode == 0) {
                                                                    billingManager.queryPurchases();
                                                                    analytics.c("billing_status", "OK");
                                                                } else if (responseCode == 3) {
                                                                    updatePaidStatus();
                                                                    analytics.c("billing_status", "BILLING_UNAVAILABLE");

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
                                            if (Setting.fullReward == 0 && !Setting.hasOnePurchase && Setting.lockDuration > 0 && Setting.getBackupServerTime(getApplicationContext()) > 0) {
                                                try {
                                                    Setting.fullReward = Setting.getBackupServerTime(getApplicationContext()) + Setting.lockDuration;
                                                    if (Setting.fullReward > 0 && Setting.getBackupServerTime(getApplicationContext()) > 0 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward && !Setting.isPaid) {
                                                        try {
                                                            if (Setting.lockCountry) {
                                                                updatePaidStatus();
                                                            }
                                                            if (billingManager != null) {
                                                                int responseCode = billingManager.lastResponseCode;
                                                                if (responseCode == 0) {
                                                                    billingManager.queryPurchases();
                                                                    analytics.c("billing_status", "OK");
                                                                } else if (responseCode == 3) {
                                                                    updatePaidStatus();
                                                                    analytics.c("billing_status", "BILLING_UNAVAILABLE");

                                                                    if (!Setting.isPaid)
                                                                        Toast.makeText(getApplicationContext(), "Can not connect to Google Billing Service.Please re-open app to connect again !", Toast.LENGTH_LONG).show();
                                                                }
                                                            }

                                                            isPriceDataUpdated = true;
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                    MainActivity.firestore.a("users").a(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).c("fullReward", Setting.fullReward, "lastUse", Setting.getBackupServerTime(getApplicationContext()) > 0 ? Setting.getBackupServerTime(getApplicationContext()) : System.currentTimeMillis()).g(new TaskSuccessListenerC()).e(new j4.e_2() {
                                                        @Override
                                                        public void k(Exception e) {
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

                                            if (document.a("maxDevice")) {
                                                Setting.maxDevicePerOrderDb = document.d("maxDevice");

                                            }

                                            if (document.a("freeCryptoDB")) {
                                                Setting.freeCrypto = Math.max(Setting.freeCryptoDb = document.d("freeCryptoDB"), Setting.freeCrypto);

                                            }


                                        } catch (Exception e) {
                                        }
                                        SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();

                                        editor.putBoolean("hasOnePurchase", Setting.hasOnePurchase);
                                        editor.putBoolean("isLockCountry", Setting.lockCountry);
                                        editor.putLong("firstLaunch", Setting.firstLaunch);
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
                                                            if (Setting.lockCountry) {
                                                                updatePaidStatus();
                                                            }
                                                            if (billingManager != null) {
                                                                int responseCode = billingManager.lastResponseCode;
                                                                if (responseCode == 0) {
                                                                    billingManager.queryPurchases();
                                                                    analytics.c("billing_status", "OK");
                                                                } else if (responseCode == 3) {
                                                                    updatePaidStatus();
                                                                    analytics.c("billing_status", "BILLING_UNAVAILABLE");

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

                                        MainActivity.firestore.a("users").a(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).b(user).g(new j4.f_2<Void>() {
                                            public void e(Void v) {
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
                                        }).e(new TaskFailureListenerC());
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
                    if (!Setting.updateUser && Setting.updateFcmToken) {
                        MainActivity.firestore.a("users").a(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).c("fcmToken", Setting.fcmToken, "rate", Setting.ratedApp, "lastSku", Setting.lastSku, "lastUse", Setting.getBackupServerTime(getApplicationContext()) > 0 ? Setting.getBackupServerTime(getApplicationContext()) : System.currentTimeMillis()).g(new j4.f_2<Void>() {
                            public void e(Void v) {
                                String tag = Setting.tag;
                                Setting.updateFcmToken = Boolean.FALSE;
                                SharedPreferences.Editor edit = MainActivity.this.getSharedPreferences("forex_alarm_data", 0).edit();
                                edit.putBoolean("updateFcmToken", Setting.updateFcmToken);
                                edit.commit();
                            }
                        }).e(new StartupErrorListener());
                    }
                    if (!Setting.updateUser && Setting.updateMess) {
                        MainActivity.firestore.a("users").a(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).c("fcmToken", Setting.fcmToken, "lastSku", Setting.lastSku, "rate", Setting.ratedApp, "messLIST", Setting.messList, "lastUse", Setting.getBackupServerTime(getApplicationContext()) > 0 ? Setting.getBackupServerTime(getApplicationContext()) : System.currentTimeMillis()).g(new j4.f_2<Void>() {
                            public void e(Void v) {
                                String tag = Setting.tag;
                                Setting.updateMess = Boolean.FALSE;
                                SharedPreferences.Editor edit = MainActivity.this.getSharedPreferences("forex_alarm_data", 0).edit();
                                edit.putBoolean("updateMess", Setting.updateMess);
                                edit.commit();
                            }
                        }).e(new UpdateErrorListener());
                    }
                    if (!Setting.updateUser && Setting.updateFullReward) {
                        MainActivity.firestore.a("users").a(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).c("fullReward", Setting.fullReward, "lastUse", Setting.getBackupServerTime(getApplicationContext()) > 0 ? Setting.getBackupServerTime(getApplicationContext()) : System.currentTimeMillis()).g(new j4.f_2<Void>() {
                            public void e(Void v) {
                                String tag = Setting.tag;
                                Setting.updateFullReward = false;
                                SharedPreferences.Editor edit = MainActivity.this.getSharedPreferences("forex_alarm_data", 0).edit();
                                edit.putBoolean("updateFullReward", Setting.updateFullReward);
                                edit.commit();
                            }
                        }).e(new WebErrorListener());
                    }
                    if (!Setting.updateUser && Setting.updatePurchaseState) {
                        MainActivity.firestore.a("users").a(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).c("hasOnePurchase", Setting.hasOnePurchase, "lastSku", Setting.lastSku, "lastOder", Setting.lastOderID, "lastUse", Setting.getBackupServerTime(getApplicationContext()) > 0 ? Setting.getBackupServerTime(getApplicationContext()) : System.currentTimeMillis()).g(new j4.f_2<Void>() {
                            public void e(Void v) {
                                String tag = Setting.tag;
                                Setting.updatePurchaseState = Boolean.FALSE;
                                SharedPreferences.Editor edit = MainActivity.this.getSharedPreferences("forex_alarm_data", 0).edit();
                                edit.putBoolean("updatePurchaseState", Setting.updatePurchaseState);
                                edit.commit();
                            }
                        }).e(new SyncErrorListener());
                    }
                    if (Setting.updateOrder || ((long) (Setting.getLatestServerTime() - readDocTimeA)) > Setting.readDocInterval) {


                        if (Setting.oderID.length() > 4 && !Setting.oderID.equals("none")) {

                            MainActivity.firestore.a("orders").a(Setting.oderID).a().c(new j4.d<m6.f_2>() {
                                @Override
                                public void f(j4.i_2<m6.f_2> task) {
                                    if (task.q()) {
                                        m6.f_2 document = task.m();
                                        if (document.b()) {
                                            String tag = Setting.tag;

                                            try {
                                                String dbDevices = document.f("device", String.class);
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
                                                if (index == -1 && (((long) devices.length) < maxDevice)) {
                                                    Setting.isLockDevice = Boolean.FALSE;
                                                    dbDevices += "," + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                                    MainActivity.firestore.a("orders").a(Setting.oderID).c("device", dbDevices, "id", Setting.oderID, "count", devices.length + 1).g(new j4.f_2<Void>() {
                                                        public void e(Void v) {
                                                            String tag = Setting.tag;
                                                            Setting.updateOrder = Setting.isLockDevice = Boolean.FALSE;
                                                            SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                                                            editor.putBoolean("updateOder", Setting.updateOrder);
                                                            editor.putBoolean("isLockDevice", Setting.isLockDevice);
                                                            editor.putLong("lastReadOrder", Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis());
                                                            editor.commit();
                                                        }
                                                    }).e(new DataLoadErrorListener());
                                                    analytics.c("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");

                                                    deviceAdded = true;
                                                } else if (index >= maxDevice || index <= -1) {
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
                                                            androidx.fragment.app.l_2 LimitDialog = new LimitDialog();
                                                            LimitDialog.i0();
                                                            LimitDialog.k0(q(), "Limit Device");
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("item_id", Setting.oderID);
                                                            bundle.putString("andID", andId);
                                                            analytics.a("lock_sub", bundle);
                                                        } catch (Exception e) {
                                                        }
                                                    }

                                                    analytics.c("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");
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
                                                    analytics.c("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");
                                                }
                                                // Older order documents get their id field filled in
                                                if (!deviceAdded && !document.a("id")) {
                                                    MainActivity.firestore.a("orders").a(Setting.oderID).c("id", Setting.oderID, "count", devices.length).g(new j4.f_2<Void>() {
                                                        public void e(Void v) {
                                                            String tag = Setting.tag;
                                                            Setting.updateOrder = Boolean.FALSE;
                                                            SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                                                            editor.putBoolean("updateOder", Setting.updateOrder);
                                                            editor.putLong("lastReadOrder", Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis());
                                                            editor.commit();
                                                        }
                                                    }).e(new OrderIdErrorListener());
                                                }
                                            } catch (Exception e2) {
                                            }
                                        } else {
                                            String tag = Setting.tag;
                                            HashMap<String, Object> user = new HashMap<>();
                                            user.put("device", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                            user.put("id", Setting.oderID);
                                            user.put("count", Integer.valueOf(1));
                                            user.put("time", Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis());
                                            MainActivity.firestore.a("orders").a(Setting.oderID).b(user).g(new j4.f_2<Void>() {
                                                public void e(Void v) {
                                                    String tag = Setting.tag;
                                                    Setting.updateOrder = Setting.isLockDevice = Boolean.FALSE;
                                                    SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                                                    editor.putBoolean("updateOder", Setting.updateOrder);
                                                    editor.putBoolean("isLockDevice", Setting.isLockDevice);
                                                    editor.putLong("lastReadOrder", Setting.getLatestServerTime() > 0 ? Setting.getLatestServerTime() : System.currentTimeMillis());
                                                    editor.commit();
                                                    analytics.c("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");
                                                }
                                            }).e(new DataSaveErrorListener());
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
            if (Setting.serverConfig.length() < 10) {
                showLoading();
            }
        } catch (Exception e) {
        }
        try {
            if (Setting.fakeComeback > 0 && Setting.cheatCombackTime > 0 && Setting.getBackupServerTime(getApplication()) < Setting.cheatCombackTime) {
                try {
                    SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", MODE_PRIVATE).edit();
                    Setting.cheatCombackTime = Setting.fakeComeback * 60000L + Setting.getBackupServerTime(getApplication());
                    editor.putLong("cheatCombackTime", Setting.cheatCombackTime);
                    editor.commit();
                } catch (Exception E) {

                }

                try {
                    androidx.fragment.app.l_2 CheatBannedDialog = new CheatBannedDialog();
                    CheatBannedDialog.i0();
                    CheatBannedDialog.k0(q(), "Cheat comeback");
                } catch (Exception E) {

                }
            }
        } catch (Exception e) {
        }

        try {

            if (Setting.lockCountry) {
                updatePaidStatus();
            }
            if (openIndicatorTab) {
                openIndicatorTab = false;
                bottomNav.setSelectedItemId(bottomNav.getMenu().getItem(STATE_PAUSED).getItemId());
                emptyLayout.setVisibility(View.INVISIBLE);
                adLayout.setVisibility(View.VISIBLE);

                if (Setting.indiMess.length() > 5) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setTextSize(12);
                    headerText.setText(e0.a_2.a(Setting.indiMess));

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
            if (Setting.skuLimits.has(Setting.lastSku)) {
                maxGroup = countAlarmsOfType(1);
                maxSymbol = countAlarmsOfType(2);
            }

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
            if (!v.u.b(this).a() && Setting.newUserId != 0) {
                androidx.fragment.app.l_2 errorDialog = new ErrorDialog();
                ErrorDialog.message = "Please allow Notifications for this app to receive Notification when your Alert trigger.";
                ErrorDialog.code = 1;
                errorDialog.k0(instance.q(), "warn");
            }

            if (Setting.startTab >= 0) {
                bottomNav.setSelectedItemId(bottomNav.getMenu().getItem(Setting.startTab).getItemId());
                isDialogShowing = false;
                if (Setting.startTab == 0) {
                    reloadAlertList();
                } else if (Setting.startTab == STATE_ACTIVE) {
                    refreshPriceAlerts();
                } else {
                    refreshIndicatorAlerts(0);

                }


            }

            boolean isBannerVisible = isBannerVisible();
            // Kiểm tra và hiển thị tutor
            if (!isBannerVisible && Setting.newUserId > 0 && (Setting.tipShownCount < 4 || Setting.tipRoundCount < 2)) {
                showNextTip();
            } else if (Setting.newUserId <= 0) {
                hasLoaded = true;

            }

        } catch (Exception e) {
        }
        syncTopicSubscriptions(hasActiveEntry(alarmList));

    }


}
