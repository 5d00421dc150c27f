/*
 * Keeps app-wide configuration in static fields and hosts the settings screen that edits part of
 * it. loadPreferences fills the fields from the "forex_alarm_data" preferences, decrypts a private
 * block with Crypto once getSecretKey has set the key, and applies lock rules driven by the server
 * time from getLatestServerTime. onCreate loads the preferences, binds switches, pickers and
 * spinners to them, and wires buttons that open system settings pages. The OK button stores the
 * edited values, broadcasts to AlarmReceiver and, if the alarm mode changed, has MainActivity
 * request its alarms again.
 */
package com.tornenor.forexalarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentManager;

import com.tornenor.forexalarm.service.AlarmReceiver;

import crypto.Crypto;
import html.HtmlUtil;
import app.alert.ui.ServerSyncDialog;
import network.RequestQueueFactory;
import state.AppState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Setting extends AppCompatActivity {

    /**
     * Value of alarmCn when the screen opened. The OK handler compares it with the saved alarmCn
     * and asks MainActivity to re-request alarms only when the two differ.
     */
    public int initialAlarmMode = 1;

    public String timeUnits[] = {"Sec", "Min", "Hrs"}; // Replaced with localized strings in onCreate
    public ArrayList secondItems, minuteItems, hourItems;

    /**
     * Labels for voiceSpinner. The selected position, not the text, is stored as curVoiceMode, so
     * reordering these entries changes the meaning of values already saved.
     */
    public String voiceModes[] = {"OFF", "Voice Only", "Voice and Sound"};

    /**
     * Labels for channelSpinner. As with voiceModes, the selected index is what gets stored, here
     * as curVoiceChannel.
     */
    public String channelNames [] = {"Default", "Media", "Notification", "Alarm"};

    /**
     * Set to this activity's support fragment manager in onCreate. AutoStartClickListener passes
     * it to MainActivity.openAutoStartSettings, so it is null until a Setting screen has been
     * created and afterwards refers to the most recent one.
     */
    public static FragmentManager fragmentManager;
    /**
     * Sounds chosen in the ringtone picker but not yet applied. onActivityResult fills them and
     * onCreate clears them. The OK handler copies a non-empty one into soundUpUri or soundDownUri,
     * and does so only while defaultSound is false.
     */
    public static String pickedSoundUpUri = "", pickedSoundDownUri = "";
    public static boolean pendingFlag = false;

    /**
     * When true, the OK handler skips the picked sounds entirely, leaving soundUpUri and
     * soundDownUri as they were.
     */
    public static boolean defaultSound = true;
    public Switch bgRunningSwitch, dndSwitch, watchListSwitch;
    /**
     * Alarm mode stored as "alarm_cn". The do-not-disturb switch is shown checked when this is 1,
     * and saving writes 1 for checked and 0 otherwise.
     */
    public static int alarmCn = 1;
    public NumberPicker valuePicker, unitPicker; // 0 for seconds, 1 for minutes, 2 for hours
    public TextView warningText, hintText, sleepBodyText;
    public Button autoLaunchButton, opGuideButton, opPinButton, opNetButton, voiceSettingButton, turnSoundButton;

    public Spinner voiceSpinner, channelSpinner;

    public ConstraintLayout settingLayout;
    public ConstraintSet layoutSet;

    public static int[] intervalSeconds = {0, 1, 30, 60, 120, 180, 240, 300, 600, 900, 1800};

    // Load, toggle and save interval
    public static long interval;

    /**
     * Lower bound for interval in milliseconds. loadPreferences reads it with a default of 10000
     * rather than this field's 1000. onCreate divides it by 1000 to get the minimum of the seconds
     * picker, so 10000 gives 10.
     */
    public static long minBGInterval = 1000;

    /**
     * loadPreferences falls back to this field's current value when nothing is stored. The
     * initializer therefore acts as the default only on the first load.
     */
    public static int appSource = 1;
    /**
     * Read with a two-hour default of 7200000 ms. loadPreferences overrides it with a fixed large
     * value whenever freeLimitAlarm is 0.
     */
    public static long delayToFullAd = 2 * 60 * 60 * 1000;
    public static long lastRate;
    /**
     * Millisecond time of the first launch, taken from the server clock. 0 means not yet recorded,
     * and loadPreferences then retries on each load until a server time is known.
     */
    public static long firstLaunch;
    public static boolean ratedApp;
    public static long currVersion = 2022;

    public static int server;
    public static int maxNotiDraw = 22;
    public static int alertType;

    /**
     * Offset of the default time zone from UTC in milliseconds at the moment loadPreferences ran,
     * so it includes any daylight-saving shift in effect then.
     */
    public static int timeZoneOffset;
    public static String[] languageCodes = {"", "en", "fr", "de", "es", "it", "pt", "pl", "ru", "tr", "vi", "in", "ja", "ko", "zh", "ar", "fa"};

    public static int curLang = 0;
    public static int curVoiceMode = 0;
    public static int curVoiceChannel = 0;

    public static boolean enableFullAdSetting;
    public static boolean enableTopBanner;
    public static boolean enableMainBigBanner;
    public static String updatePackageName = "com.example.forexalarm";
    public static long lastClick;
    public static long delayReward = (long) 24 * 60 * 60 * 1000;

    public static long maxRowToShowMainBig = 3;

    public static boolean optimizeFps;
    /**
     * Highest server time seen so far, in milliseconds. It stays 0 until RequestQueueFactory
     * reports a positive time.
     */
    public static long maxServerTime = 0;
    public static long forceServer = -1;

    /**
     * Free-user lock state, persisted as "isLocked". loadPreferences sets it once the reward-video
     * deadline in nextWatchVideo has passed. It clears it for paid users, or when reward videos no
     * longer apply and a server time is known.
     */
    public static boolean isLocked = false;
    /**
     * Server time in milliseconds after which the lock applies. It is first set to one day after
     * firstLaunch.
     */
    public static long nextWatchVideo = 0;
    public static long clickDuration;
    public static long fullAdsInterval;
    public static long uiNotifyInterval = 20000;

    public static boolean enableRewardVideo;
    public static long rewardVideoApplyTime = 1561906800000L;
    public static long rewardVideoAmount = 24 * 60 * 60 * 1000;
    public static boolean forceStopFullFeature;
    public static long rewardVideoExtend;

    /**
     * Interval imposed on locked users, in milliseconds. loadPreferences defaults it to 15
     * minutes, which is 900000.
     */
    public static long freeDefaultInterval = 900000L;
    public static long timeLeftToWatchVideo = 24 * 60 * 60 * 1000 + 1;
    public static long timeAbleCancelRate = 20 * 24 * 60 * 60 * 1000;
    public static boolean enableNewRate;
    public static boolean enablePurchase = true;

    public static boolean enableCustomSound;
    /**
     * A value of 0 triggers the delayToFullAd override in loadPreferences and, for some free
     * users, the clearing of both lock lists.
     */
    public static long freeLimitAlarm = 2;
    public static long useStrictFor = 25;
    public static long rateInterval = 3 * 24 * 60 * 60 * 1000;
    /**
     * Comma-separated symbol list, re-read from preferences on every load. It is then extended
     * with extraLock for purchasers, or set to "NONE" under the freeLimitAlarm rule.
     */
    public static String lockSymbol = "XAUUSD,XAGUSD,XBRUSD,XTIUSD,XNGUSD,XAUEUR,XAUAUD,XAGUSD,XAGEUR,EURUSD,GBPUSD,AUDUSD,NZDUSD,USDJPY,USDCAD,USDCHF";
    public static long fullAdFlow;
    public static long fixdelay = 85000;
    public static long fixdelayF = 70000;
    public static String roundSymbol = "EURUSD,GBPUSD,AUDUSD,NZDUSD";
    public static String offSymbol = "{\"EURUSD\":0.00045,\"NZDUSD\":0.0001}";
    public static boolean forceStopPaidExpire;
    public static long forceStopPaidPeriod = 7 * 24 * 60 * 60 * 1000;
    public static long fetchInterval = 60 * 5 * 3;
    /**
     * Key material for Crypto. getSecretKey copies it into Crypto.keyBytes, and the private block
     * is read or written only when this is longer than 10 characters.
     */
    public static String secretKey = "NONE";

    public static long alertOption = 0x02;
    public static boolean freeGoldServer;
    public static long forceFreeServerId = -1;
    public static boolean marketStateByLocalTimeFlag = true;

    public static String subsMessage = "Connect directly to private and stable server!";
    /**
     * Read from the tracking preferences only when bgRunningTrackingFlag is true. Otherwise it
     * keeps whatever it held before, which is null until the first such load.
     */
    public static JSONArray delayBGArray;

    public static boolean bgMode;
    public static String subInfoText = "";
    /**
     * Appended to lockSymbol by loadPreferences when hasOnePurchase is true. It is replaced with
     * "NONE" under the freeLimitAlarm rule.
     */
    public static String extraLock = "EURGBP,EURJPY,EURAUD,EURCAD,GBPJPY,GBPAUD,GBPCAD,CADJPY,AUDJPY";
    public static boolean watchList = true;
    public static long fxOffSetTime;

    public static boolean badTrackingFlag;
    public static boolean bgRunningTrackingFlag = true;
    public static long readDocInterval = 24*60*60*1000000L;
    public static long maxDevicePerOrder = 2;
    public static boolean useFireStore;
    /**
     * Stored as a float under "fcmID", unlike the neighbouring settings, which are longs and ints.
     */
    public static float fcmId = 3;
    /**
     * Only its sign is used in this class. A positive value is one of the conditions for clearing
     * the lock lists when freeLimitAlarm is 0.
     */
    public static long lockDuration;
    public static long startTime = 4;

    public static String specList = "XAUUSD,XAGUSD,XBRUSD,XTIUSD,XNGUSD,XAUEUR,XAUAUD,XAGUSD,XAGEUR,USD-INDEX,BTCUSD-FX,BCHUSD-FX,ETHUSD-FX,LTCUSD-FX,XRPUSD-FX";
    public static String unSupportList = "WTI,BRENT,GOLD,SILVER,BTC-USD,ETH-USD,BCH-USD,LTC-USD,XRP-USD,EOS-USD,DASH-USD,BNB-USD,XLM-USD,ADA-USD,XMR-USD,NEO-USD,ETC-USD";
    public static String breakList = "XTI_ICM,XBR_ICM,XTI_OAD,XBR_OAD,XTI_FXP,XBR_FXP,XAUUSD,XAGUSD,XBRUSD,XTIUSD,XNGUSD,XAUEUR,XAUAUD,XAGUSD,XAGEUR,XPDUSD,XPTUSD";

    public static String activeSku = "gold_monthly_1,gold_yearly_1";
    public static String lastSku = "none";
    public static boolean useZip = true;

    /**
     * loadPreferences fills this by parsing packageDesc inside the same inner try as the price
     * data, so a parse failure there leaves it unchanged.
     */
    public static JSONObject forceFreeServer = new JSONObject();

    public static JSONObject indiData = new JSONObject(); // contains latest indi data
    public static JSONObject subInfo = new JSONObject();

    /**
     * Price alarm settings stored as "price_alarm_state". When nothing is stored, loadPreferences
     * uses an object with empty sound_up and sound_down, alert_mode 1 and cate "Currencies".
     */
    public static JSONObject priceAlarmState = new JSONObject();
    /**
     * Maps the second number of each "mode" entry, as a string key, to the third number. For
     * example, ["1m",10,60] becomes "10" -> 60. It is rebuilt from priceData on each load that
     * reaches the "mode" step.
     */
    public static JSONObject alertModeSeconds = new JSONObject();

    public static String indiMess = "";

    static {
        System.currentTimeMillis();
    }

    /**
     * Returns a non-decreasing server time. A new RequestQueueFactory.serverTime only counts when
     * it is positive and above the stored maximum, so readings of 1000 then 900 both return 1000.
     * The result is 0 until any positive time arrives. The lock, first-launch and reward checks
     * all compare against this value.
     */
    public static long getLatestServerTime() {
        long currServerTime = RequestQueueFactory.serverTime;
        if(currServerTime>0 && currServerTime>maxServerTime){
            maxServerTime = currServerTime;
        }
        return maxServerTime;
    }

    /**
     * Default for the "price_data" preference. "sym" maps categories to symbol lists. Each "mode"
     * entry is a label followed by two numbers, which loadPreferences turns into key/value pairs
     * in alertModeSeconds.
     */
    public static String defaultPriceData = "{\"sym\":{\"Currencies\":[\"AUDCAD\",\"AUDCHF\",\"AUDCNH\",\"AUDJPY\",\"AUDNOK\",\"AUDNZD\",\"AUDSGD\",\"AUDUSD\",\"BRLJPY\",\"CADCHF\",\"CADINR\",\"CADJPY\",\"CHFJPY\",\"CHFSGD\",\"DXY\",\"EURAUD\",\"EURBRL\",\"EURCAD\",\"EURCHF\",\"EURCZK\",\"EURGBP\",\"EURHRK\",\"EURHUF\",\"EURINR\",\"EURJPY\",\"EURMXN\",\"EURNOK\",\"EURNZD\",\"EURPLN\",\"EURSEK\",\"EURSGD\",\"EURTRY\",\"EURUSD\",\"EURZAR\",\"GBPAUD\",\"GBPBRL\",\"GBPCAD\",\"GBPCHF\",\"GBPINR\",\"GBPJPY\",\"GBPMXN\",\"GBPNOK\",\"GBPNZD\",\"GBPSEK\",\"GBPSGD\",\"GBPTRY\",\"GBPUSD\",\"INR\",\"JPYINR\",\"MXNJPY\",\"NOKJPY\",\"NOKSEK\",\"NZDCAD\",\"NZDCHF\",\"NZDJPY\",\"NZDSGD\",\"NZDUSD\",\"SEKJPY\",\"SGDJPY\",\"USDBRL\",\"USDCAD\",\"USDCHF\",\"USDCNH\",\"USDCZK\",\"USDHKD\",\"USDHUF\",\"USDJPY\",\"USDMXN\",\"USDNOK\",\"USDPLN\",\"USDRUB\",\"USDSEK\",\"USDSGD\",\"USDTHB\",\"USDTRY\",\"USDZAR\",\"ZARJPY\",\"USDDKK\",\"CHFNOK\"],\"Indices-Futures\":[\"AUS200\",\"CHINA50\",\"DE30\",\"ES35\",\"F40\",\"HK50\",\"IT40\",\"JPN225\",\"NAS100\",\"NSEBANK\",\"NSEI\",\"STOXX50\",\"UK100\",\"US2000\",\"US30\",\"US500\"],\"Energies\":[\"XTIUSD\",\"XBRUSD\",\"BRENT\",\"WTI\",\"XNGUSD\"],\"Metals\":[\"XAUUSD\",\"XAUEUR\",\"XAUAUD\",\"XAGUSD\",\"XAGEUR\",\"XPDUSD\",\"XPTUSD\",\"GOLD\",\"SILVER\",\"COPPER\"],\"Stocks(beta)\":[\"AA\",\"AAL\",\"AAPL\",\"ABBV\",\"ABT\",\"ADBE\",\"AEP\",\"AIG\",\"AIKI\",\"ALXN\",\"AMD\",\"AMZN\",\"ARNC\",\"ATVI\",\"AXP\",\"BA\",\"BABA\",\"BAC\",\"BIDU\",\"BIIB\",\"BK\",\"BMY\",\"BP\",\"C\",\"CAT\",\"CHFS\",\"CL\",\"CMCSA\",\"COF\",\"COP\",\"COST\",\"CRM\",\"CSCO\",\"CTRM\",\"CVS\",\"CVX\",\"CX\",\"DAL\",\"DD\",\"DE\",\"DIS\",\"DUK\",\"EA\",\"EBAY\",\"EOG\",\"F\",\"FB\",\"FCX\",\"FDX\",\"FOXA\",\"GE\",\"GHSI\",\"GILD\",\"GIS\",\"GLBS\",\"GM\",\"GOOG\",\"GPS\",\"GS\",\"GT\",\"HAL\",\"HCA\",\"HD\",\"HMC\",\"HOG\",\"HON\",\"HPQ\",\"IBM\",\"INTC\",\"JAGX\",\"JNJ\",\"JPM\",\"KEY\",\"KHC\",\"KMI\",\"KO\",\"LLY\",\"LOW\",\"LYB\",\"MA\",\"MAR\",\"MBI\",\"MCD\",\"MDLZ\",\"MET\",\"META\",\"MMM\",\"MO\",\"MRK\",\"MRO\",\"MS\",\"MSFT\",\"MU\",\"NAKD\",\"NEOS\",\"NFLX\",\"NKE\",\"NOK\",\"NTAP\",\"NTRR\",\"NVDA\",\"OKE\",\"ORCL\",\"OXY\",\"PBR\",\"PEP\",\"PFE\",\"PG\",\"PM\",\"PXD\",\"PYPL\",\"QCOM\",\"RACE\",\"REGN\",\"RF\",\"SBUX\",\"SLB\",\"SNAP\",\"SNDL\",\"SPG\",\"STX\",\"T\",\"TGT\",\"TM\",\"TOT\",\"TROX\",\"TRV\",\"TSLA\",\"TWTR\",\"TXN\",\"UBER\",\"UNH\",\"UNP\",\"USB\",\"V\",\"VLO\",\"VZ\",\"WB\",\"WBA\",\"WDC\",\"WFC\",\"WMT\",\"WU\",\"XOM\",\"XRX\",\"ZM\",\"ZOM\"],\"Binary.com\":[\"BOOM1000\",\"BOOM300\",\"BOOM500\",\"CRASH1000\",\"CRASH300\",\"CRASH500\",\"JUM_10\",\"JUM_100\",\"JUM_25\",\"JUM_50\",\"JUM_75\",\"STEP_INDEX\",\"VIX_10\",\"VIX_100\",\"VIX_100_1S\",\"VIX_10_1S\",\"VIX_200_1S\",\"VIX_25\",\"VIX_25_1S\",\"VIX_300_1S\",\"VIX_50\",\"VIX_50_1S\",\"VIX_75\",\"VIX_75_1S\",\"VIX_150_1S\",\"VIX_250_1S\",\"RANGE_BREAK_100\",\"RANGE_BREAK_200\",\"DEX_900_DOWN\",\"DEX_900_UP\",\"EUR_BASKET\",\"AUD_BASKET\",\"GBP_BASKET\",\"GOLD_BASKET\",\"USD_BASKET\",\"EURUSD_DFX_10\",\"GBPUSD_DFX_10\",\"USDCHF_DFX_10\",\"USDJPY_DFX_10\",\"AUDUSD_DFX_10\",\"EURUSD_DFX_20\",\"GBPUSD_DFX_20\",\"USDCHF_DFX_20\",\"USDJPY_DFX_20\",\"AUDUSD_DFX_20\"],\"Binance-EX\":[],\"Cryptocurrencies\":[\"ADA-USD\",\"ALGOEUR\",\"BCH-USD\",\"BNB-USD\",\"BTC-BITM\",\"BTC-USD\",\"BTCUSD\",\"DASH-USD\",\"EOS-USD\",\"ETC-USD\",\"ETH-USD\",\"ETHUSD\",\"LTC-USD\",\"NEO-USD\",\"OMGEUR\",\"XLM-USD\",\"XMR-USD\",\"XRP-USD\",\"ZRXEUR\"]},\"cat\":[\"Currencies\",\"Indices-Futures\",\"Energies\",\"Metals\",\"Stocks(beta)\",\"Binary.com\",\"Binance-EX\",\"Cryptocurrencies\"],\"dp\":[\"Currencies\",\"Indices-Futures\",\"Energies\",\"Metals\",\"Stocks\",\"Binary.com(Deriv)\",\"Crypto-Binance\",\"Crypto-Other\"],\"mode\":[[\"30s\",1,30],[\"1m\",10,60],[\"2m\",20,120],[\"3m\",30,180],[\"5m\",40,300],[\"10m\",50,600],[\"15m\",60,900],[\"30m\",70,1800],[\"1h\",80,3600]]}";
    /**
     * Parsed "price_data" preference, or defaultPriceData when none is stored. It is left
     * unchanged if parsing fails.
     */
    public static JSONObject priceData = new JSONObject();
    public static JSONObject priceRegistryUnused = new JSONObject();
    /**
     * JSON text of symbol lists by category. It is replaced with priceData's "sym" object whenever
     * that object is non-empty; otherwise this built-in text stays.
     */
    public static String priceSymbols = "{\"Currencies\":[\"NZDJPY\",\"EURCHF\",\"GBPNOK\",\"NOKJPY\",\"EURGBP\",\"EURNOK\",\"USDSGD\",\"ZARJPY\",\"CADJPY\",\"EURPLN\",\"GBPSEK\",\"EURTRY\",\"USDMXN\",\"GBPJPY\",\"USDZAR\",\"EURCAD\",\"EURZAR\",\"GBPMXN\",\"EURSGD\",\"EURHUF\",\"EURSEK\",\"AUDNZD\",\"AUDSGD\",\"USDCZK\",\"NZDCAD\",\"AUDJPY\",\"EURJPY\",\"GBPCHF\",\"USDNOK\",\"USDCHF\",\"CHFSGD\",\"NZDCHF\",\"USDCAD\",\"GBPAUD\",\"NOKSEK\",\"CHFJPY\",\"USDSEK\",\"AUDCHF\",\"GBPSGD\",\"EURNZD\",\"EURUSD\",\"EURMXN\",\"CADCHF\",\"USDTHB\",\"EURCZK\",\"GBPUSD\",\"USDPLN\",\"SGDJPY\",\"GBPNZD\",\"GBPCAD\",\"AUDUSD\",\"AUDCAD\",\"GBPTRY\",\"USDJPY\",\"USDCNH\",\"SEKJPY\",\"EURAUD\",\"USDHKD\",\"USDHUF\",\"NZDUSD\",\"USDRUB\",\"USDTRY\"],\"Indices-Futures\":[\"AUS200\",\"HK50\",\"IT40\",\"JPN225\",\"NAS100\",\"US2000\",\"F40\",\"DE30\",\"ES35\",\"STOXX50\",\"UK100\",\"US30\",\"US500\",\"CHINA50\"],\"Energies\":[\"XBRUSD\",\"XTIUSD\",\"XNGUSD\",\"WTI\",\"BRENT\"],\"Metals\":[\"XAUUSD\",\"XAUEUR\",\"XAUAUD\",\"XAGUSD\",\"XAGEUR\",\"XPDUSD\",\"XPTUSD\",\"GOLD\",\"COPPER\",\"SILVER\"],\"Cryptocurrencies\":[\"BTC-USD\",\"ETH-USD\",\"BCH-USD\",\"LTC-USD\",\"XRP-USD\",\"EOS-USD\",\"DASH-USD\",\"BNB-USD\",\"XLM-USD\",\"ADA-USD\",\"XMR-USD\",\"NEO-USD\",\"ETC-USD\"],\"Binance-EX\":[]}";

    /**
     * Custom alert sounds in effect, as URI strings. Each is also appended to the notification
     * channel id that the OK handler deletes before switching to a newly picked sound.
     */
    public static String soundUpUri = "";
    public static String soundDownUri = "";

    public static String symbolInfo = "{\"XAUUSD\":\"Gold Spot US Dollar\"}";
    public static String symbolInfoNew = "{}";
    /**
     * symbolInfoNew parsed: symbol -> its info object ("ft", "os"...). loadPreferences parses it;
     * the config fetch and the Binance symbol sync add to it and store it back as symbolInfoNew.
     */
    public static JSONObject symbolInfoMap = new JSONObject();
    public static String symbolIndex = "{\"XTI_FXP\":0}";

    public static boolean checkSubs = true;
    public static boolean presetPrice = true;
    public static boolean showTrial = true;
    public static boolean enableTurnSound = true;
    public static int checkSubsStatus = 0;
    public static int tutoStep = 10;

    public static int tutoPriceTab = 0;
    public static int tutoPriceAdd = 0;
    public static int tutoIndiAlertList = 0;
    public static int tutoIndiAlertDetail = 0;
    public static int tutoIndiAlertCond = 0;
    public static int tutoIndiSymbolTab = 0;

    public static int newUserId = 0;
    public static int syncIndiAlert = 0;
    public static int checkNoteStr = 0;
    public static int maxCondPerAlarm = 20;

    public static boolean spareFlag = false;
    public static boolean spareFlag2 = true;

    public static long cheatCombackTime = 0;
    public static long delayPurchase = 0;
    public static long notiPriority = 4;
    public static long doubleFxb = 1;
    public static long directBinan = 0;
    public static long rateUpdMode = 0;
    public static long freeCrypto = 0;
    public static boolean showErr = true;

    public static long lastCheckToken = 0;

    public static String subPrefix = "GPA";
    public static String subToken = "";
    public static String oderID = "";
    public static String lastOderID = "";
    public static String tag = "";

    public static String packageDesc = "{\"gold_monthly\":\"\",\"gold_monthly_1\":\"\",\"gold_yearly\":\"\",\"gold_yearly_1\":\"\"}";
    public static long lastPushTime = 0;

    public static long endTrial = 0;

    public static JSONObject catTypeNames = new JSONObject();
    public static JSONObject indiServerTimeOffByCat = new JSONObject();

    public static long fakeComeback = 30;
    public static long upUseAppInterval = 24 * 60 * 60 * 1000;

    public static long indiServerTimeOff = 3 * 60 * 60 * 1000;
    public static String indiServerTimeOffCat = "{}";
    public static String catTypeName = "{}";

    public static String fcmToken = "";
    /**
     * Boxed flags. loadPreferences assigns them from getBoolean, so after a load each holds a
     * value rather than null.
     */
    public static Boolean updateUser = true;
    public static Boolean updateFcmToken = false;
    public static Boolean updatePurchaseState = false;
    public static Boolean updateOrder = true;
    public static boolean updateFullReward = false;
    public static Boolean isLockDevice = false;
    public static Boolean updateMess = false;

    public static long lastReadDoc = 0;
    public static long cheatLockStatus = 0;
    /**
     * Per-session flags, never stored: cheatCounter is the paid-state check code MainActivity sets
     * before a server message dialog, skipUserSync stops registerUser, and reinitConfig asks the
     * next onResume to reload the config.
     */
    public static int cheatCounter = 0;
    public static boolean skipUserSync = false;
    public static boolean reinitConfig = false;
    /**
     * Comes from the private block or the plain preferences. A value of 0 is required for the
     * lock-list clearing in loadPreferences.
     */
    public static long fullReward = 0;
    public static long subExpTime = 0;

    public static int messId = 0;
    public static String messList = "0";

    /**
     * Migration markers. upgradeAlarmStruct converts only while isUpdatedNewAlarmStruct is false,
     * and the first-launch step sets it true, so new installs skip the conversion.
     */
    public static boolean isUpdatedNewAlarmStruct = false;
    public static boolean isUpdatedNewAlarmStructBefore2243 = false;
    public static boolean isUpdatedNewAlarmStructBefore2246 = false;

    /**
     * Device ids from the "device_id_pref" preferences. Each defaults to the platform ANDROID_ID
     * when nothing is stored.
     */
    public static String deviceId = "";
    public static String deviceIdBackup = "";

    /**
     * Plain form of the encrypted "private_key" block. savePrivateData rebuilds it, and
     * loadPreferences replaces it with the decrypted object.
     */
    public static JSONObject privateData = new JSONObject();

    public static int opPinPopup = 0;
    public static int opPinToast = 0;

    public static long lastShowIndiWarning = 0;
    public static long lastShowIndiLimit = 0;
    public static long freeStopTimeValue = 0;
    public static long lastShowPriceLimit = 0;
    public static long lastShowOpPin = 0;
    public static long optPinInterval = 1000*60*60*4;

    public static long timeToDeacticeUser = 0;

    public static int showOpPinCount = 0;
    public static int showOpPinToastCount = 0;

    /**
     * Paid state from "isPaid". When true, loadPreferences clears isLocked in memory without
     * writing it back.
     */
    public static boolean isPaid = false;
    public static boolean hasOnePurchase = false;

    /**
     * Can become null after a load. loadPreferences takes it with optJSONArray from the decrypted
     * block, which returns null when the key is absent.
     */
    public static JSONArray quotaDB = new JSONArray();
    public static JSONObject useQuota = new JSONObject();

    public static long maxDevicePerOrderDb = 0;

    public static long freeCryptoDb = 0;

    public static int spareInt = 0;

    public static long lockVersion = 2119;
    public static boolean showHelp = false;

    public static String mailAddress = "";
    public static int mailState = 0;

    public static int lastNavIndex = 1;
    public static int fcmTarget = 40;

    /**
     * All four stay null until loadPreferences reaches them. indiAlarmCount and indiRegList are
     * not stored; MainActivity.buildRegistry builds them from indiAlarmList.
     */
    public static JSONObject indiAlarmList = null;
    public static JSONObject indiRegList = null;
    public static JSONObject indiAlarmState = null;
    public static JSONObject indiAlarmCount = null;
    public static String lastIndiSound = "";


    /**
     * Copies stored settings into the static fields, but only when interval is still 0 or
     * forceLoad is true, so repeated non-forced calls after the first load do nothing. Most reads
     * share one try block. The first exception, such as an unparsable JSON preference, skips every
     * later read in that block and leaves those fields at their previous values. The device ids at
     * the end are still read.
     */
    public static void loadPreferences(final Context context, boolean forceLoad) {
        if (interval == 0 || forceLoad) {
            try {
                // Main preference file. The same name is used by savePrivateData,
                // upgradeAlarmStruct, getBackupServerTime and the OK handler, so keys written
                // there are read back here.
                SharedPreferences sharedPref = context.getSharedPreferences("forex_alarm_data", context.MODE_PRIVATE);
                isPaid = sharedPref.getBoolean("isPaid", false);
                alarmCn = sharedPref.getInt("alarm_cn", 1);
                bgMode = sharedPref.getBoolean("bgMode", false);
                defaultSound = sharedPref.getBoolean("defaultSound", true);
                watchList = sharedPref.getBoolean("watchList", true);
                minBGInterval = sharedPref.getLong("minBGInterval", 10000);
                // The stored interval is raised to at least minBGInterval, which must therefore be
                // read first. For example, a stored 5000 with a minimum of 10000 becomes 10000.
                interval = Math.max(sharedPref.getLong("interval", 10000), minBGInterval);
                appSource = sharedPref.getInt("app_spurce",appSource);
                server = sharedPref.getInt("server", 0);
                maxNotiDraw = sharedPref.getInt("max_noti_draw", 22);
                alertType = sharedPref.getInt("alertType", 0);

                TimeZone timeZone = TimeZone.getDefault();
                Calendar calendar = Calendar.getInstance(timeZone);
                // getOffset for the current instant includes daylight saving, unlike the zone's
                // raw offset.
                timeZoneOffset = timeZone.getOffset(calendar.getTimeInMillis());

                ratedApp = sharedPref.getBoolean("ratedapp", false);
                enableFullAdSetting = sharedPref.getBoolean("enableFullAdSetting", false);
                enableTopBanner = sharedPref.getBoolean("enableTopBanner", false);
                enableMainBigBanner = sharedPref.getBoolean("enableMainBigBanner", false);
                updatePackageName = sharedPref.getString("updatePackageName", "com.example.forexalarm");

                delayToFullAd = sharedPref.getLong("delayToFullAd", 2 * 60 * 60 * 1000);
                delayReward = sharedPref.getLong("delayReward", 24 * 60 * 60 * 1000);
                lastClick = sharedPref.getLong("lastClick", 0);

                firstLaunch = sharedPref.getLong("firstLaunch", 0);
                currVersion = sharedPref.getLong("currVersion", 2022);
                maxRowToShowMainBig = sharedPref.getLong("maxRowToShowMainBig", 3);

                optimizeFps = sharedPref.getBoolean("optimizeFPS", false);
                forceServer = sharedPref.getLong("forceServer", -1);

                clickDuration = sharedPref.getLong("clickDuration", 0);
                fullAdsInterval = sharedPref.getLong("fullAdsInterval", 0);
                uiNotifyInterval = sharedPref.getLong("uiNotifyInterval", 20000);

                enableRewardVideo = sharedPref.getBoolean("enableRewardVideo", false);
                // Stored under "applyRewardVideoFrom". isRewardVideoActive compares it with the
                // latest server time.
                rewardVideoApplyTime = sharedPref.getLong("applyRewardVideoFrom", 1561906800000L);

                // The load default is 5 minutes (300000 ms), while the field itself starts at one
                // day. Which value applies depends on whether loadPreferences has run.
                rewardVideoAmount = sharedPref.getLong("rewardVideoAmount", 5 * 60 * 1000);
                forceStopFullFeature = sharedPref.getBoolean("forceStopFullFeature", false);
                rewardVideoExtend = sharedPref.getLong("rewardVideoExtend", 0);
                freeDefaultInterval = sharedPref.getLong("freeDefaultInterval", 15 * 60 * 1000);

                timeLeftToWatchVideo = sharedPref.getLong("timeLeftToWatchVideo", 1 * 24 * 60 * 60 * 1000 + 1);
                timeAbleCancelRate = sharedPref.getLong("timeAbleCancelRate", 20L * 24 * 60 * 60 * 1000);
                enableNewRate = sharedPref.getBoolean("enableNewRate", false);

                enablePurchase = sharedPref.getBoolean("enablePurchase", true);

                freeLimitAlarm = sharedPref.getLong("freeLimitAlarm", 2);

                enableCustomSound = sharedPref.getBoolean("enableCustomSound", false);


                useStrictFor = sharedPref.getLong("useStrictFor", 25);
                rateInterval = sharedPref.getLong("rateInterval", 3 * 24 * 60 * 60 * 1000);
                // The list is re-read on every load, so the extraLock suffix added further down
                // never accumulates across loads.
                lockSymbol = sharedPref.getString("lockSymbol", "XAUUSD,XAGUSD,XBRUSD,XTIUSD,XNGUSD,XAUEUR,XAUAUD,XAGUSD,XAGEUR,EURUSD,GBPUSD,AUDUSD,NZDUSD,USDJPY,USDCAD,USDCHF");
                fullAdFlow = sharedPref.getLong("fullAdFlow", 0);
                fixdelay = sharedPref.getLong("fixdelay", 85000L);
                fixdelayF = sharedPref.getLong("fixdelayF", 70000L);
                roundSymbol = sharedPref.getString("roundSymbol", "EURUSD,GBPUSD,AUDUSD,NZDUSD");
                offSymbol = sharedPref.getString("offSymbol", "{\"EURUSD\":0.00045,\"NZDUSD\":0.0001}");
                forceStopPaidExpire = sharedPref.getBoolean("forceStopPaidExpire", false);
                forceStopPaidPeriod = sharedPref.getLong("forceStopPaidPeriod", 7 * 24 * 60 * 60 * 1000);
                fetchInterval = sharedPref.getLong("fetchInterval", 60 * 5 * 3);
                secretKey = sharedPref.getString("secretKey", "NONE");


                alertOption = sharedPref.getLong("alertOption", 2);
                freeGoldServer = sharedPref.getBoolean("freeGoldServer", false);
                forceFreeServerId = sharedPref.getLong("forceFreeServer", -1);
                marketStateByLocalTimeFlag = sharedPref.getBoolean("marketStateByLocalTime", true);
                subsMessage = sharedPref.getString("subsText", "Connect directly to private and stable server!");
                subInfoText = sharedPref.getString("subInfo", "When subscribed:\n- Fully utilize the features of the app during the subscription period.\n- Cancel anytime in Subscriptions on Google Play.\n- Your subscription will renew automatically after the end of every cycle until you cancel.\n- Once canceled, you will continue to use the full features of the app for the remainder of the current billing period.");
                extraLock = sharedPref.getString("extraLock", "EURGBP,EURJPY,EURAUD,EURCAD,GBPJPY,GBPAUD,GBPCAD,CADJPY,AUDJPY");

                fxOffSetTime = sharedPref.getLong("fxOffSetTime", 0);
                badTrackingFlag = sharedPref.getBoolean("badTracking", false);
                bgRunningTrackingFlag = sharedPref.getBoolean("bgRunningTracking", true);

                readDocInterval = sharedPref.getLong("readDocInterval", 86400000000L);
                maxDevicePerOrder = sharedPref.getLong("maxDevicePerOrder", 2);
                useFireStore = sharedPref.getBoolean("useFireStore", false);
                fcmId = sharedPref.getFloat("fcmID", 3);

                lockDuration = sharedPref.getLong("lockDuration", 0);
                startTime = sharedPref.getLong("startTime", 4);
                specList = sharedPref.getString("specList", "XAUUSD,XAGUSD,XBRUSD,XTIUSD,XNGUSD,XAUEUR,XAUAUD,XAGUSD,XAGEUR,USD-INDEX,BTCUSD-FX,BCHUSD-FX,ETHUSD-FX,LTCUSD-FX,XRPUSD-FX");

                unSupportList = sharedPref.getString("unSupportList", "WTI,BRENT,GOLD,SILVER,BTC-USD,ETH-USD,BCH-USD,LTC-USD,XRP-USD,EOS-USD,DASH-USD,BNB-USD,XLM-USD,ADA-USD,XMR-USD,NEO-USD,ETC-USD");
                breakList = sharedPref.getString("breakList", "XTI_ICM,XBR_ICM,XTI_OAD,XBR_OAD,XTI_FXP,XBR_FXP,XAUUSD,XAGUSD,XBRUSD,XTIUSD,XNGUSD,XAUEUR,XAUAUD,XAGUSD,XAGEUR,XPDUSD,XPTUSD");

                activeSku = sharedPref.getString("activeSKU", "gold_monthly_1,gold_yearly_1");

                // Service keys are loaded into AppState rather than into this class.
                AppState.nhKey = sharedPref.getString("nhkey", "NONE");
                AppState.bkKey = sharedPref.getString("bkkey", "NONE");
                AppState.masterKey = sharedPref.getString("masterkey", "NONE");
                AppState.miKey = sharedPref.getString("miKey", "NONE");
                AppState.athKey = sharedPref.getString("athkey", "NONE");

                useZip = sharedPref.getBoolean("useZip", true);

                opPinPopup = sharedPref.getInt("opPinPopup", 3);
                opPinToast = sharedPref.getInt("opPinToast", 5);
                symbolInfo = sharedPref.getString("symbolInfo", "{\"XAUUSD\":\"Gold Spot US Dollar\"}");
                symbolInfoNew = sharedPref.getString("symbolInfo_new", "{}");
                // symbolInfoMap is parsed immediately. Malformed stored text throws here and,
                // through the outer catch, skips all remaining reads of this load.
                symbolInfoMap = new JSONObject(symbolInfoNew);
                symbolIndex = sharedPref.getString("symbolIndex", "{\"XTI_FXP\":0}");

                checkSubs = sharedPref.getBoolean("checkSubs", true);
                presetPrice = sharedPref.getBoolean("presetPrice", true);
                showTrial = sharedPref.getBoolean("showTrial", true);
                enableTurnSound = sharedPref.getBoolean("enableTurnSound", true);
                checkSubsStatus = sharedPref.getInt("checkSubsStatus", 0);
                tutoStep = sharedPref.getInt("tutoStep", 10);

                tutoPriceTab = sharedPref.getInt("tuto_price_tab", 0);
                tutoPriceAdd = sharedPref.getInt("tuto_price_add", 0);
                tutoIndiAlertList = sharedPref.getInt("tuto_indi_alert_list", 0);
                tutoIndiAlertDetail = sharedPref.getInt("tuto_indi_alert_detail", 0);
                tutoIndiAlertCond = sharedPref.getInt("tuto_indi_alert_cond", 0);
                tutoIndiSymbolTab = sharedPref.getInt("tuto_indi_symbol_tab", 0);
                sharedPref.getString("checkSubBody", "");
                subPrefix = sharedPref.getString("subPrefix", "GPA");
                tag = sharedPref.getString("tag", "");

                packageDesc = sharedPref.getString("packageDesc", "{\"gold_monthly\":\"\",\"gold_monthly_1\":\"\",\"gold_yearly\":\"\",\"gold_yearly_1\":\"\"}");
                fakeComeback = sharedPref.getLong("fakeComback", 30);
                cheatCombackTime = sharedPref.getLong("cheatCombackTime", 0);
                delayPurchase = sharedPref.getLong("delayPurchase", 0);
                notiPriority = sharedPref.getLong("notiPriority", 4);
                doubleFxb = sharedPref.getLong("doubleFXB", 1);
                directBinan = sharedPref.getLong("directBinan", 0);
                rateUpdMode = sharedPref.getLong("rateUpdMode", 0);
                freeCrypto = sharedPref.getLong("freeCrypto", 0);
                upUseAppInterval = sharedPref.getLong("upUseAppInterval", 24 * 60 * 60 * 1000);
                indiServerTimeOff = sharedPref.getLong("indiServerTimeOff", 3 * 60 * 60 * 1000);
                indiServerTimeOffCat = sharedPref.getString("indiServerTimeOff_cat", "{}");
                catTypeName = sharedPref.getString("catTypeName", "{}");

                freeStopTimeValue = sharedPref.getLong("freeStopTime", 0);
                lastShowIndiWarning = sharedPref.getLong("lastShowIndiWarning", 0);
                lastShowIndiLimit = sharedPref.getLong("lastShowIndiLimit", 0);
                lastShowPriceLimit = sharedPref.getLong("lastShowPriceLimit", 0);
                lastShowOpPin = sharedPref.getLong("lastShowOpPin", 0);
                optPinInterval = sharedPref.getLong("optPinInterval", 1000*60*60*4);
                timeToDeacticeUser = sharedPref.getLong("timeToDeacticeUser", 0);
                indiMess = sharedPref.getString("indiMess", "");

                newUserId = sharedPref.getInt("newUserID", 0);
                syncIndiAlert = sharedPref.getInt("syncIndiAlert", 0);
                checkNoteStr = sharedPref.getInt("checkNoteStr", 0);
                maxCondPerAlarm = sharedPref.getInt("maxCondPerAlarm", 20);

                spareFlag = sharedPref.getBoolean("isLockCountry", false);
                showErr = sharedPref.getBoolean("showErr", true);

                // Nested try: a bad "indi_data" or "price_data" abandons only the rest of this
                // inner block, and loading continues after it.
                try {
                    forceFreeServer = new JSONObject(packageDesc);
                    // indi_data defaults to an empty object when not stored.
                    indiData = new JSONObject(sharedPref.getString("indi_data", "{}"));// parse error need catch

                    // With no stored "price_data", the built-in defaultPriceData string is parsed
                    // instead.
                    priceData = new JSONObject(sharedPref.getString("price_data", defaultPriceData));// parse error need catch
                    // Only a present, non-empty "sym" object replaces priceSymbols. An empty
                    // category map keeps the previous symbol text.
                    if(priceData.has("sym")){
                        if(priceData.getJSONObject("sym").length()>0) {
                            priceSymbols = priceData.getJSONObject("sym").toString();
                        }
                    }
                    // Each mode entry is read by position: index 1 becomes the key (default 1) and
                    // index 2 the value (default 30). A later entry with the same key overwrites
                    // an earlier one. An entry that is not an array throws, leaving the remaining
                    // entries unread and alertModeSeconds partly filled.
                    if(priceData.has("mode")){
                        JSONArray mode = priceData.getJSONArray("mode");
                        // A fresh object is used so that modes dropped from the data do not linger
                        // from a previous load.
                        alertModeSeconds = new JSONObject();
                        for(int i=0;i<mode.length();i++){
                            alertModeSeconds.put(""+mode.getJSONArray(i).optInt(1,1), mode.getJSONArray(i).optInt(2,30));
                        }
                    }
                } catch (Exception e) {

                }

                nextWatchVideo = sharedPref.getLong("nextWatchVideo", 0);
                isLocked = sharedPref.getBoolean("isLocked", false);

                soundUpUri = sharedPref.getString("soundUpUri", "");
                soundDownUri = sharedPref.getString("soundDownUri", "");

                curLang = sharedPref.getInt("curLang", 0);
                curVoiceMode = sharedPref.getInt("curVoiceMode", 0);
                curVoiceChannel = sharedPref.getInt("curVoiceChannel", 0);
                sharedPref.getLong("expireTime", 0);

                isUpdatedNewAlarmStruct = sharedPref.getBoolean("isUpdatedNewAlarmStruct", false);
                isUpdatedNewAlarmStructBefore2243 = sharedPref.getBoolean("isUpdatedNewAlarmStruct_before_2243", false);
                isUpdatedNewAlarmStructBefore2246 = sharedPref.getBoolean("isUpdatedNewAlarmStruct_before_2246", false);
                hasOnePurchase = sharedPref.getBoolean("hasOnePurchase", false);

                sharedPref.getBoolean("showOpPin", false);
                showHelp = sharedPref.getBoolean("showHelp", false);
                fcmToken = sharedPref.getString("fcmToken", "");

                updateUser = sharedPref.getBoolean("updateUser", true);
                updateFcmToken = sharedPref.getBoolean("updateFcmToken", false);
                updatePurchaseState = sharedPref.getBoolean("updatePurchaseState", false);
                updateOrder = sharedPref.getBoolean("updateOder", true);
                isLockDevice = sharedPref.getBoolean("isLockDevice", false);

                lastReadDoc = sharedPref.getLong("lastReadDoc", 0);
                sharedPref.getLong("lastReadOrder", 0);
                cheatLockStatus = sharedPref.getLong("cheatLockStatus", 0);
                updateFullReward = sharedPref.getBoolean("updateFullReward", false);

                endTrial = sharedPref.getLong("endTrial", 0);

                messId = sharedPref.getInt("messID", 0);
                messList = sharedPref.getString("messLIST", "0");
                updateMess = sharedPref.getBoolean("updateMess", false);

                maxDevicePerOrderDb = sharedPref.getLong("maxDevicePerOrderDB", 0);
                freeCryptoDb = sharedPref.getLong("freeCryptoDB", 0);
                sharedPref.getLong("lastOpen", 0);
                sharedPref.getString("userID", "none");

                mailAddress = sharedPref.getString("mail", "");
                mailState = sharedPref.getInt("mail_state", 0);

                lastNavIndex = sharedPref.getInt("lastNavIndex", 1);
                fcmTarget = sharedPref.getInt("fcm_target", 40);

                showOpPinCount = sharedPref.getInt("showOpPinCount", 0);
                showOpPinToastCount = sharedPref.getInt("showOpPinToastCount", 0);

                lastCheckToken =  sharedPref.getLong("lastCheckToken", 0);

                // Purchasers get extraLock appended after a comma, so "A,B" plus "C" gives
                // "A,B,C".
                if(hasOnePurchase){
                    lockSymbol = lockSymbol+","+extraLock;
                }
                // Without an encrypted block, the plain preference values are read and then
                // written into one through savePrivateData. That write only happens when the
                // secret key is long enough; otherwise the plain keys go on being read on each
                // load.
                if (sharedPref.contains("private_key") == false) {

                    //Save current subExpTime and fullReward
                    lastSku = sharedPref.getString("lastSku", "none");
                    subExpTime = sharedPref.getLong("subExpTime", 0);
                    fullReward = sharedPref.getLong("fullReward", 0);
                    useQuota = new JSONObject(sharedPref.getString("useQuota", "{}"));
                    quotaDB = new JSONArray(sharedPref.getString("quotaDB", "[]"));
                    lockVersion = sharedPref.getLong("lockVersion", 2119);
                    savePrivateData(context);
                } else if(getSecretKey().length()>10){
                    //parse private key
                    String decryptString = sharedPref.getString("private_key", "{}");

                    privateData = new JSONObject(Crypto.decrypt(decryptString));
                    lastSku = privateData.optString("lastSku", "none");
                    // Missing entries in the decrypted block give 1 for subExpTime and fullReward,
                    // unlike the 0 used on the plain path.
                    subExpTime = privateData.optLong("subExpTime", 1);
                    fullReward = privateData.optLong("fullReward", 1);
                    lockVersion = privateData.optLong("lockVersion", 2119);
                    quotaDB = privateData.optJSONArray("quotaDB");
                    JSONObject quotaSource = privateData;
                    // A missing or JSON-null "useQuota" falls back to MainActivity.cacheJson. If
                    // that lacks it too, useQuota ends up null.
                    if(privateData.isNull("useQuota")||privateData.has("useQuota")==false){
                        quotaSource = MainActivity.cacheJson;// fall back to the cached data when no quota is stored
                    }
                    useQuota = quotaSource.optJSONObject("useQuota");
                }

                // With freeLimitAlarm at 0, delayToFullAd is set to a fixed large value. A user
                // who has not paid, has no purchase and no fullReward, and has a positive
                // lockDuration also gets both lock lists set to "NONE", a pending user update, and
                // MainActivity.lastUpdateTime moved five minutes ahead.
                if (freeLimitAlarm == 0) {
                    try {
                        delayToFullAd = 157694056600000L;
                        if (!isPaid && !hasOnePurchase && lockDuration > 0 && fullReward == 0) {
                            updateUser = true;
                            lockSymbol = "NONE";
                            extraLock = "NONE";
                            MainActivity.lastUpdateTime = System.currentTimeMillis() + 5 * 60 * 1000;
                        }
                    } catch (Exception e) {

                    }

                }

                // First launch: the time comes from getLatestServerTime, so nothing is saved until
                // a server time is known, and the step is retried on later loads.
                // isUpdatedNewAlarmStruct is set true in memory either way, so upgradeAlarmStruct
                // does nothing for a new install.
                if (firstLaunch == 0) {
                    // Save first launch
                    isUpdatedNewAlarmStruct = true;
                    if(getLatestServerTime()>0) {
                        firstLaunch = getLatestServerTime();
                        lastRate = firstLaunch;
                        // The first reward-video deadline is one day, 86400000 ms, after the first
                        // launch.
                        nextWatchVideo = firstLaunch + 24 * 60 * 60 * 1000;
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putLong("lastrate", lastRate);
                        editor.putLong("firstLaunch", firstLaunch);
                        editor.putLong("nextWatchVideo", nextWatchVideo);
                        editor.putBoolean("isUpdatedNewAlarmStruct", isUpdatedNewAlarmStruct);
                        editor.commit();
                    }

                }

                // Exactly one lock branch applies. Paid users are unlocked in memory only. With
                // reward videos active, the lock may be switched on. Otherwise a stored lock is
                // cleared and saved, but only once a server time is known.
                if (isPaid) {
                    // For paid customers, unlock everything
                    isLocked = false;
                } else if (isRewardVideoActive()) {

                    // Fills a missing deadline as one day after firstLaunch and saves it, but only
                    // once a server time exists.
                    if (nextWatchVideo == 0 && getLatestServerTime() > 0) {
                        nextWatchVideo = firstLaunch + 24 * 60 * 60 * 1000;
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putLong("nextWatchVideo", nextWatchVideo);
                        editor.commit();
                    }

                    // The lock is switched on only while the app is in the foreground or
                    // forceStopFullFeature is set. It must also not already be locked, and the
                    // server time must have passed a positive nextWatchVideo. For example, a
                    // deadline of 1000 and a server time of 1001 locks.
                    if ((forceStopFullFeature || AppState.isForeground) && !isLocked) {
                        if (getLatestServerTime() - nextWatchVideo > 0 && nextWatchVideo > 0) {
                            isLocked=true;
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("isLocked", true);
                            editor.commit();

                            // notify the user that the app has just been locked
                            try {
                                // A notification tells the user about the lock. Tapping it opens
                                // MainActivity with "goSetting" set, and FLAG_ACTIVITY_CLEAR_TOP
                                // clears any activities above an existing MainActivity.
                                Intent intentOpen = new Intent(context, MainActivity.class);
                                intentOpen.putExtra("goSetting",true);
                                intentOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // FLAG_UPDATE_CURRENT replaces the extras of an existing
                                // PendingIntent with the same request code 0, and FLAG_IMMUTABLE
                                // stops the receiver from changing the intent.
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT
                                        | PendingIntent.FLAG_IMMUTABLE);

                                // build notification
                                final NotificationCompat.Builder mBuilder =
                                        new NotificationCompat.Builder(context,  "com.tornenor.forexalarmFcmNoti");
                                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                                mBuilder.setContentTitle(context.getString(R.string.unlockMess));
                                mBuilder.setAutoCancel(true);
                                mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

                                mBuilder.setContentIntent(pendingIntent);

                                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

                                // From API 26 a notification is only shown on an existing channel.
                                // The channel named by the builder's id is therefore created with
                                // high importance when it is missing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    NotificationChannel inboxChannel = mNotifyMgr.getNotificationChannel("com.tornenor.forexalarmFcmNoti");
                                    if(inboxChannel==null) {
                                        // The user-visible name of the channel.
                                        CharSequence name = "Server Notification";

                                        int importance = NotificationManager.IMPORTANCE_HIGH;
                                        NotificationChannel mChannelInbox = new NotificationChannel("com.tornenor.forexalarmFcmNoti", name, importance);
                                        mNotifyMgr.createNotificationChannel(mChannelInbox);
                                    }
                                }
                                NotificationCompat.BigTextStyle bigTextStyle2 = new NotificationCompat.BigTextStyle();
                                bigTextStyle2.bigText(context.getString(R.string.unlockMess));
                                mBuilder.setStyle(bigTextStyle2);

                                // The fixed id 401 means a repeated lock notification replaces the
                                // earlier one instead of stacking.
                                mNotifyMgr.notify(401, mBuilder.build());
                            } catch (Exception e) {

                            }
                        }
                    }

                } else if (getLatestServerTime() > 0 && isLocked) {
                    isLocked = false;
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("isLocked", false);
                    editor.commit();
                }

                // A locked user is held to freeDefaultInterval regardless of the stored interval,
                // which is 900000 ms by default.
                if (isLocked) {
                    interval = freeDefaultInterval;
                }

                // Before the app is rated, lastRate falls back first to firstLaunch and then to
                // the device clock. In that last case firstLaunch takes the same value, in memory
                // only.
                if (!ratedApp) {
                    lastRate = sharedPref.getLong("lastrate", 0);
                    if (lastRate == 0) {
                        lastRate = firstLaunch;
                    }
                    if (lastRate == 0) {
                        lastRate = System.currentTimeMillis();
                        firstLaunch = lastRate;
                    }
                }

                try {
                    // Purchase and tracking values live in a separate preference file with their
                    // own try, so a failure here does not stop the alarm lists below from loading.
                    SharedPreferences sharedPref2 = context.getSharedPreferences("forex_alarm_tracking_data", context.MODE_PRIVATE);

                    subToken = sharedPref2.getString("subToken", "");
                    oderID = sharedPref2.getString("oderID", "");
                    lastOderID = sharedPref2.getString("lastOderID", "");

                    if(bgRunningTrackingFlag){
                        delayBGArray = new JSONArray();
                        String delayString = sharedPref2.getString("delayBGArray", null);
                        if(delayString!=null) {
                            delayBGArray = new JSONArray(delayString);
                        }
                    }

                } catch (Exception e) {

                }

                // Stored indicator alarms are parsed, and the registry and counts are rebuilt from
                // them on each load. A malformed list throws before any of the indicator fields is
                // replaced.
                indiAlarmList = new JSONObject(sharedPref.getString("indi_alarm_list", "{}"));
                indiAlarmState = new JSONObject(sharedPref.getString("indi_alarm_state", "{}"));
                lastIndiSound = sharedPref.getString("last_indi_sound", "");
                // Generate indiAlarmCount & indiRegList
                JSONObject objRegAndCountList = MainActivity.buildRegistry(indiAlarmList);
                indiAlarmCount = objRegAndCountList.getJSONObject("count");
                indiRegList = objRegAndCountList.getJSONObject("reg");

                subInfo = new JSONObject(sharedPref.getString("price_alert", "{}"));
                priceAlarmState = new JSONObject(sharedPref.getString("price_alarm_state", "{\"sound_up\":\"\",\"sound_down\":\"\",\"alert_mode\":1,\"cate\":\"Currencies\"}"));

            } catch (Exception e) {

            }

            // This sits outside the try, so device ids are read even when the loading above
            // failed. The ANDROID_ID default is looked up on every call, whether or not a saved id
            // exists.
            SharedPreferences sharedPref = context.getSharedPreferences("device_id_pref", context.MODE_PRIVATE);
            deviceId = sharedPref.getString("saveDeviceID", Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            deviceIdBackup = sharedPref.getString("saveDeviceID_1", Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        }
    }


    /**
     * Collects array elements as strings. An element whose getString throws is skipped, so the
     * list can be shorter than the array.
     */
    public static ArrayList<String> toStringList(JSONArray array) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                result.add(array.getString(i));
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * One-time alarm list migration, run only while isUpdatedNewAlarmStruct is false. Each entry
     * becomes a two-element array: the original settings object, and a copy with "cond" switched
     * (1 becomes 2, anything else becomes 1) and "active" set to false. The result is saved as
     * "list_alarm" and the flag is persisted, so later calls return their input unchanged.
     */
    public static JSONArray upgradeAlarmStruct(JSONArray tempArray, Context context) {
        if(!isUpdatedNewAlarmStruct) {

            // A null or empty list is replaced by an empty array, which is still saved and still
            // marks the migration done.
            if (tempArray == null || tempArray.length() == 0) {
                tempArray = new JSONArray();
            }else {
                try {

                    // Works on a parsed copy so the caller's array is not changed. If copying
                    // fails, the original is converted in place.
                    tempArray = new JSONArray(tempArray.toString());

                } catch (Exception e) {

                }
                for (int k = 0; k < tempArray.length(); k++) {
                    try {
                        JSONArray singleAlarm = new JSONArray();
                        // An entry that is already an array keeps only its first object plus the
                        // new copy, and any further objects in it are dropped. An empty array
                        // entry is left as it is.
                        if (tempArray.optJSONArray(k) != null) {
                            JSONArray settingGroup = tempArray.getJSONArray(k);
                            if(settingGroup.length()>0) {
                                singleAlarm.put(0, settingGroup.getJSONObject(0));
                                JSONObject settingScript = new JSONObject(settingGroup.getJSONObject(0).toString());
                                settingScript.put("cond",settingScript.optInt("cond")==1?2:1);
                                settingScript.put("active",false);
                                singleAlarm.put(1, settingScript);
                                tempArray.put(k, singleAlarm);
                            }//merge alarm structure

                        } else {
                            // A plain object entry such as {"cond":1} becomes
                            // [{"cond":1},{"cond":2,"active":false}]. An entry that is neither an
                            // array nor an object throws and stays unchanged.
                            singleAlarm.put(0, tempArray.getJSONObject(k));
                            JSONObject settingScript = new JSONObject(tempArray.getJSONObject(k).toString());
                            settingScript.put("cond",settingScript.optInt("cond")==1?2:1);
                            settingScript.put("active",false);
                            singleAlarm.put(1, settingScript);
                            tempArray.put(k, singleAlarm);
                        }
                    } catch (Exception e) {

                    }
                }

            }
            isUpdatedNewAlarmStruct = true;
            SharedPreferences pref = context.getSharedPreferences("forex_alarm_data", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isUpdatedNewAlarmStruct", isUpdatedNewAlarmStruct);
            editor.putString("list_alarm", tempArray.toString());
            editor.commit();
        }

        return tempArray;
    }

    /**
     * Writes the six values that loadPreferences reads back as one encrypted JSON string under
     * "private_key". Nothing is written unless the secret key is longer than 10 characters, and
     * getSecretKey in the condition also sets the Crypto key before encrypt runs. Any error is
     * ignored and leaves the stored block as it was.
     */
    public static void savePrivateData(Context context){
        try{
            if(getSecretKey().length()>10) {
                SharedPreferences sharedPref = context.getSharedPreferences("forex_alarm_data", context.MODE_PRIVATE);
                privateData = new JSONObject();
                privateData.put("lastSku", lastSku);
                privateData.put("subExpTime", subExpTime);
                privateData.put("fullReward", fullReward);
                privateData.put("lockVersion", lockVersion);
                privateData.put("useQuota", useQuota);
                privateData.put("quotaDB", quotaDB);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("private_key", Crypto.encrypt(privateData.toString()));
                editor.commit();
            }
        }catch (Exception e){

        }
    }

    /**
     * Switches the default locale and this context's resource configuration to English when the
     * current language is not already English. Failures are ignored.
     */
    public static void forceEnglishLocale(Context mContext) {
        try {
            Configuration config = mContext.getResources().getConfiguration();

            if (!"".equals("en") && !config.locale.getLanguage().equals("en")) {
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                config = new Configuration(config);
                config.locale = locale;
                config.setLayoutDirection(locale);
                mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
            }
        }catch (Exception e){

        }
    }

    /**
     * Returns the server time and, when it is known, persists it as "bkServerTime" and "lastOpen".
     * Without one, it returns the last saved "bkServerTime", or 0 if none was ever saved.
     */
    public static long getBackupServerTime(Context context){
        long currServerTime = getLatestServerTime();
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("forex_alarm_data", context.MODE_PRIVATE);

            if(currServerTime>0) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("bkServerTime", currServerTime);
                editor.putLong("lastOpen", currServerTime);
                editor.commit();
            }else{
                currServerTime = sharedPref.getLong("bkServerTime",0L);
            }
        } catch (Exception e) {
        }

        return currServerTime;
    }


    /**
     * Besides returning secretKey, this sets Crypto.keyBytes from it using the platform default
     * charset. In this class each Crypto call comes right after this in the same condition, so the
     * key is current when encrypt or decrypt runs.
     */
    public static String getSecretKey(){
        try{
            Crypto.keyBytes = Setting.secretKey.getBytes();
        }catch (Exception e){

        }
        return secretKey;
    }

    /**
     * True only when reward videos are enabled, the apply time is positive, and the server time is
     * past it. While no server time is known, getLatestServerTime gives 0 and the check is false.
     */
    public static boolean isRewardVideoActive(){
        return enableRewardVideo&&rewardVideoApplyTime>0 && ((getLatestServerTime()-rewardVideoApplyTime)>0);
    }

    /**
     * Receives ringtone picker results: request code 1101 sets the picked up-sound and 1102 the
     * down-sound. A null data or URI throws and is swallowed, and the choice only takes effect
     * when OK saves it.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri.toString().length() > 0) {
                    if (requestCode == 1101) {
                        // Save the up sound
                        pickedSoundUpUri = uri.toString();


                        try {
                            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
                            String name = ringtone.getTitle(getApplicationContext());

                        } catch (Exception e) {
                            String name = pickedSoundUpUri.split("/")[pickedSoundUpUri.split("/").length - 1];


                        }
                    } else if (requestCode == 1102) {
                        // Save the down sound
                        pickedSoundDownUri = uri.toString();

                        try {
                            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
                            String name = ringtone.getTitle(getApplicationContext());

                        } catch (Exception e) {
                            String name = pickedSoundDownUri.split("/")[pickedSoundDownUri.split("/").length - 1];

                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dark status-bar icons on a light grey bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.parseColor("#eeeeee"));



        setContentView(R.layout.activity_setting);
        // Marks the app as foreground, which loadPreferences uses to decide whether the
        // reward-video lock may be switched on. onPause and onDestroy clear it.
        AppState.isForeground = true;
        MainActivity.isConfigApplied = true;
        pickedSoundUpUri = "";
        pickedSoundDownUri = "";

        pendingFlag = false;

        // Stored statically so that AutoStartClickListener, which holds no activity reference, can
        // show fragments through this screen.
        fragmentManager = getSupportFragmentManager();

        loadPreferences(getApplicationContext(), false);
        initialAlarmMode = alarmCn;

        this.setTitle(R.string.title_activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setTint(getResources().getColor(R.color.colorBar));

        bgRunningSwitch = findViewById(R.id.bgRunning);
        dndSwitch = findViewById(R.id.switch_dnd);
        TextView txtViewNoSound = findViewById(R.id.dnd_hint);
        watchListSwitch = findViewById(R.id.watchList);
        autoLaunchButton = findViewById(R.id.autoLaunch);
        opGuideButton = findViewById(R.id.op_guide);
        voiceSpinner = findViewById(R.id.spinnerVoice);
        channelSpinner = findViewById(R.id.spinnerVoiceChannel);
        opPinButton = findViewById(R.id.opPin);
        opNetButton = findViewById(R.id.opNet);
        turnSoundButton = findViewById(R.id.btn_turn_sound);
        voiceSettingButton = findViewById(R.id.btn_voice_setting);
        TextView txtViewTurnSound = findViewById(R.id.textTurnSound);
        TextView txtViewSoundWarn = findViewById(R.id.soundWarn);

        valuePicker = findViewById(R.id.numberPicker);
        unitPicker = findViewById(R.id.typePicker);
        hintText = findViewById(R.id.textView2);
        sleepBodyText = findViewById(R.id.textView6);
        warningText = findViewById(R.id.textView4_warning);

        // Intervals under 10 seconds show the warning text. The value picker listener repeats this
        // check for later changes.
        if (interval < 10000) {
            warningText.setVisibility(View.VISIBLE);
        } else {
            warningText.setVisibility(View.INVISIBLE);
        }


        // On one manufacturer's devices, the sleep-settings text depends on which battery settings
        // screen exists. Three component names are resolved in order, and the first one found
        // selects the body text. If none resolves, both the text and the button label change. Any
        // exception, for example with no MainActivity instance, falls back to the third case's
        // text.
        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer.toLowerCase().contains("samsung")) {
            autoLaunchButton.setText(HtmlUtil.fromHtml(getString(R.string.ss_sleep_btn)));
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.setting.AppRestrictionActivity"));

                if (MainActivity.instance.getPackageManager().resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    sleepBodyText.setText(HtmlUtil.fromHtml(getString(R.string.ss_sleep_body_11)));
                } else {
                    Intent intent2 = new Intent();
                    intent2.setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.setting.UnmonitoredAppsActivity"));

                    if (MainActivity.instance.getPackageManager().resolveActivity(intent2,
                            PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        sleepBodyText.setText(HtmlUtil.fromHtml(getString(R.string.ss_sleep_body_10)));
                    } else {
                        Intent intent3 = new Intent();
                        intent3.setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"));

                        if (MainActivity.instance.getPackageManager().resolveActivity(intent3,
                                PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            sleepBodyText.setText(HtmlUtil.fromHtml(getString(R.string.ss_sleep_body_8)));
                        } else {
                            sleepBodyText.setText(HtmlUtil.fromHtml(getString(R.string.ss_sleep_body_9)));
                            autoLaunchButton.setText(HtmlUtil.fromHtml(getString(R.string.ss_sleep_btn_9)));
                        }
                    }
                }


            } catch (Exception ignored) {
                sleepBodyText.setText(HtmlUtil.fromHtml(getString(R.string.ss_sleep_body_8)));
            }

        }

        // Auto-start handling lives in AutoStartClickListener, which reaches this screen only
        // through the static fragmentManager set above.
        autoLaunchButton.setOnClickListener( new AutoStartClickListener());
        // Opens the background configuration guide in a browser. With no browser installed a toast
        // explains the problem; other failures are ignored.
        opGuideButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {

                                                  try {


                                                      String url = "https://docs.alarmapp.example/config-app-android-only/config-app-to-run-correctly-in-background";

                                                      try {
                                                          Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                                          startActivity(i);
                                                      } catch (ActivityNotFoundException e) {
                                                          // No web browser available: show toast
                                                          Toast toast = Toast.makeText(getApplicationContext(), "No application can handle this request." + " Please install a web browser or check your URL.", Toast.LENGTH_LONG);
                                                          toast.show();
                                                          e.printStackTrace();
                                                      }
                                                  } catch (Exception e) {
                                                  }
                                              }
                                          });

        // Opens the app's notification settings. One manufacturer, and releases before API 26, get
        // the app details page instead. If starting the chosen page fails, the app details page is
        // tried again without a category.
        turnSoundButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {

                                                 try {
                                                     // Use custom page for Huawei Device
                                                     Intent intent = new Intent();
                                                     if (android.os.Build.MANUFACTURER.toUpperCase().indexOf("HUAWEI") >= 0) {
                                                         intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                         intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                         intent.setData(Uri.parse("package:" + getPackageName()));
                                                     } else {
                                                         if (Build.VERSION.SDK_INT >= 26) {
                                                             intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                                             intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                                                         } else {
                                                             intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                             intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                             intent.setData(Uri.parse("package:" + getPackageName()));
                                                         }
                                                     }

                                                     startActivity(intent);
                                                 } catch (Exception e) {
                                                     try {
                                                         Intent intent = new Intent();
                                                         intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                         intent.setData(Uri.parse("package:" + getPackageName()));
                                                         startActivity(intent);
                                                     } catch (Exception ex) {
                                                     }
                                                 }
                                             }
                                         });

        // Opens the text-to-speech settings through its action string. On a device without that
        // screen the start fails and nothing happens.
        voiceSettingButton.setOnClickListener(new View.OnClickListener() {

                                                  @Override
                                                  public void onClick(View v) {

                                                      try {

                                                          Intent intent = new Intent();
                                                          intent.setAction("com.android.settings.TTS_SETTINGS");
                                                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                          startActivity(intent);
                                                      } catch (Exception ignored) {

                                                      }
                                                  }
                                              }
        );

        // Battery optimisation button, shown from API 23. One manufacturer gets its own
        // hidden-apps screen, passed the package name and label. Others get the
        // ignore-optimisations request only when the app is not already exempt, so an exempt app
        // opens nothing. If that request fails, the general optimisation list opens instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            opPinButton.setVisibility(View.VISIBLE);

            if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
                opPinButton.setText(R.string.op_pin_no_restriction);
            }

            opPinButton.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {

                                                   try {
                                                       if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
                                                       // For Xiaomi
                                                       Intent intent = new Intent();
                                                       intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                                                       intent.putExtra("package_name", getPackageName());
                                                       intent.putExtra("package_label", getText(R.string.app_name));
                                                       startActivity(intent);
                                                   } else {
                                                           try {
                                                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                   Intent intent = new Intent();
                                                                   String packageName = getPackageName();
                                                                   PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                                                                   if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                                                                       intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                                                       intent.setData(Uri.parse("package:" + packageName));
                                                                       startActivity(intent);
                                                                   }
                                                               }
                                                           } catch (Exception e) {
                                                               Intent intent = new Intent();
                                                               intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                                               startActivity(intent);
                                                           }
                                                       }
                                                   } catch (Exception e) {
                                                       // Outer fallback: the manufacturer-specific path
                                                       // retries with the optimisation settings list, and
                                                       // others open the app details page.
                                                       try {
                                                           if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
                                                               Intent intent = new Intent();
                                                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                   intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                                               }

                                                               startActivity(intent);
                                                           } else {
                                                               Intent intent = new Intent();
                                                               intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                               intent.setData(Uri.parse("package:" + getPackageName()));
                                                               startActivity(intent);
                                                           }

                                                       } catch (Exception ev) {

                                                       }
                                                   }

                                                   // Logged after any attempt, whether or not a
                                                   // settings page actually opened. A missing
                                                   // MainActivity instance is ignored.
                                                   try {
                                                       MainActivity.instance.analytics.setUserProperty("user_enter_op_battery", "op_pin_on");
                                                       Bundle bundle = new Bundle();
                                                       MainActivity.instance.analytics.logEvent("enter_op_battery", bundle);
                                                   }catch (Exception e){

                                                   }
                                               }
                                           }
            );
        } else {
            opPinButton.setVisibility(View.INVISIBLE);
        }
        // From API 24, this opens the background data restriction page for this package, falling
        // back to app details. Earlier releases hide the button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            opNetButton.setVisibility(View.VISIBLE);
            opNetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        Intent intent = new Intent();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setAction(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        } catch (Exception ev) {

                        }
                    }
                }
            });
        } else {
            opNetButton.setVisibility(View.INVISIBLE);
        }


        // The toolbar becomes the action bar with an up arrow, which onOptionsItemSelected handles
        // as Back.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Forced reload, so the controls below reflect stored values even when the earlier
        // unforced call did nothing because interval was already set.
        loadPreferences(getApplicationContext(), true);
        try{
            // layoutSet is created here for the clone at the end of onCreate. When the expected
            // root id is missing, the hint text's parent is used instead.
            settingLayout = (ConstraintLayout) findViewById(R.id.constraintLayoutParentSetting);
            layoutSet = new ConstraintSet();
            if(settingLayout==null) {
                settingLayout = (ConstraintLayout) hintText.getParent();
            }
        }catch (Exception e){
            Log.v("camap","mConstraintLayout s fail");
        }
        try{
            valuePicker.setEnabled(true);
            unitPicker.setEnabled(true);
        }catch (Exception e){
            Log.v("camap","mConstraintLayout s fail");
        }

        // The localized unit labels must be in timeUnits before unitPicker.setDisplayedValues uses
        // them.
        timeUnits[0] = getString(R.string.sec);
        timeUnits[1] = getString(R.string.min);
        timeUnits[2] = getString(R.string.hrs);

        // The spinners restore the stored voice mode and channel indices.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_activated_1, voiceModes);
        voiceSpinner.setAdapter(adapter);
        voiceSpinner.setSelection(curVoiceMode);

        ArrayAdapter adapter2 = new ArrayAdapter(this, android.R.layout.simple_list_item_activated_1, channelNames);
        channelSpinner.setAdapter(adapter2);
        channelSpinner.setSelection(curVoiceChannel);

        bgRunningSwitch.setChecked(bgMode);
        // The switch is checked only for alarmCn 1. Any other stored value shows unchecked and is
        // saved back as 0.
        dndSwitch.setChecked(alarmCn == 1);
        watchListSwitch.setChecked(watchList);
        // The sync dialog appears on API 26 and later only when the switch turns on while the
        // saved bgMode is off. bgMode itself changes only when OK is pressed, so toggling several
        // times before saving shows the dialog on each switch-on. Every change is logged to
        // analytics.
        bgRunningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                     if(isChecked && bgMode==false) {
                        FragmentManager fragmentManager = Setting.this.getSupportFragmentManager();
                        ServerSyncDialog dialog = new ServerSyncDialog();
                        dialog.show(fragmentManager, "Server Sync");
                    }
                }
                try {
                    Bundle bundle = new Bundle();
                    MainActivity.instance.analytics.logEvent(isChecked ? "set_bg_mode_on" : "set_bg_mode_off", bundle);
                } catch (Exception e) {

                }
            }
        });


        // Calculate values from milliseconds
        long displayValue;
        // Chooses the largest unit under which the interval is at least 1. 45000 ms shows 45 Sec,
        // 90000 ms shows 1 Min because integer division drops the remaining 30 seconds, and
        // 7200000 ms shows 2 Hrs.
        int selectedUnit;
        if (interval < 60000) {
            displayValue = interval / 1000;
            selectedUnit = 0;
        } else if (interval < 3600000) {
            displayValue = interval / (60 * 1000);
            selectedUnit = 1;
        } else {
            displayValue = interval / (60 * 60 * 1000);
            selectedUnit = 2;
        }

        secondItems = new ArrayList<String>();
        for (int i = 1; i < 60; i++) {
            secondItems.add("" + i);
        }
        minuteItems = new ArrayList<String>();
        for (int i = 1; i < 60; i++) {
            minuteItems.add("" + i);
        }
        hourItems = new ArrayList<String>();
        for (int i = 1; i <= 24; i++) {
            hourItems.add("" + i);
        }


        valuePicker.setWrapSelectorWheel(true);
        // Shows the short-interval warning when fewer than 10 seconds are chosen. As with the
        // initial check in onCreate, minutes and hours never warn.
        valuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal < 10 && unitPicker.getValue() == 0) {
                    warningText.setVisibility(View.VISIBLE);
                } else {
                    warningText.setVisibility(View.INVISIBLE);
                }
            }
        });

        unitPicker.setDisplayedValues(timeUnits);
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(2);
        unitPicker.setValue(selectedUnit);
        unitPicker.setWrapSelectorWheel(true);
        // Changing the unit resets the value range: seconds run from minBGInterval/1000 to 59,
        // minutes from 1 to 59, and hours from 1 to 24. The warning is not re-evaluated here, only
        // in the value listener.
        unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal == 0) {
                    valuePicker.setMinValue((int) (minBGInterval / 1000));
                    valuePicker.setMaxValue(59);

                } else if (newVal == 1) {
                    valuePicker.setMinValue(1);
                    valuePicker.setMaxValue(59);
                } else {
                    valuePicker.setMinValue(1);
                    valuePicker.setMaxValue(24);
                }
            }
        });

        // The range is set before setValue, so the stored value is applied within the range of its
        // own unit. For example, a 10000 ms minimum gives 10 to 59 for seconds.
        if (selectedUnit == 0) {
            valuePicker.setMinValue((int) (minBGInterval / 1000));
            valuePicker.setMaxValue(59);
        } else if (selectedUnit == 1) {
            valuePicker.setMinValue(1);
            valuePicker.setMaxValue(59);
        } else {
            valuePicker.setMinValue(1);
            valuePicker.setMaxValue(24);
        }
        valuePicker.setValue((int) displayValue);

        ImageView btnLanguage = findViewById(R.id.ok);
        // OK button: reads every control, converts the picked value to milliseconds and saves the
        // settings in one commit. It then notifies AlarmReceiver, leaves the screen, and
        // re-requests alarms when the alarm mode changed.
        btnLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences prefs = getApplicationContext().getSharedPreferences("forex_alarm_data", MODE_PRIVATE);

                bgMode = bgRunningSwitch.isChecked();
                alarmCn = dndSwitch.isChecked() ? 1 : 0;
                watchList = watchListSwitch.isChecked();

                // regardless of if changed, save interval
                if (unitPicker.getValue() == 0) {
                    // Converts back to milliseconds. For example, 5 Min gives 300000 and 24 Hrs
                    // gives 86400000, which still fits the int arithmetic.
                    interval = valuePicker.getValue() * 1000;
                } else if (unitPicker.getValue() == 1) {
                    interval = valuePicker.getValue() * 1000 * 60;
                } else {
                    interval = valuePicker.getValue() * 1000 * 60 * 60;
                }

                curVoiceMode = voiceSpinner.getSelectedItemPosition();
                curVoiceChannel = channelSpinner.getSelectedItemPosition();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("bgMode", bgMode);
                editor.putInt("alarm_cn", alarmCn);
                editor.putBoolean("defaultSound", defaultSound);
                editor.putBoolean("watchList", watchList);
                editor.putLong("interval", interval);
                editor.putInt("server", server);
                editor.putInt("curLang", curLang);
                editor.putInt("curVoiceMode", curVoiceMode);
                editor.putInt("curVoiceChannel", curVoiceChannel);
                editor.putInt("alertType", alertType);

                // Custom sounds: from API 26 a channel's sound cannot change after creation, so
                // the channel whose id ends with the old URI is deleted before the new URI
                // replaces it. The id must be built before soundUpUri is overwritten.
                if (defaultSound == false) {

                    if (pickedSoundUpUri.length() > 0) {
                        try{
                            if (Build.VERSION.SDK_INT >= 26) {
                                String id = "com.example.forexalarm_up"+soundUpUri;

                                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                NotificationChannel mChannelInbox = notificationManager.getNotificationChannel(id);
                                if (mChannelInbox != null) {
                                    notificationManager.deleteNotificationChannel(id);
                                }
                            }
                        }catch (Exception e){

                        }
                        // Only now does the new URI take effect in memory. It is written with the
                        // other settings at the commit below.
                        soundUpUri = pickedSoundUpUri;

                        editor.putString("soundUpUri", soundUpUri);
                    }

                    // Same replacement for the down sound, using the down channel's id.
                    if (pickedSoundDownUri.length() > 0) {
                        try{
                            if (Build.VERSION.SDK_INT >= 26) {
                                String id = "com.example.forexalarm_down"+soundDownUri;

                                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                NotificationChannel mChannelInbox = notificationManager.getNotificationChannel(id);
                                if (mChannelInbox != null) {
                                    notificationManager.deleteNotificationChannel(id);
                                }
                            }
                        }catch (Exception e){

                        }
                        soundDownUri = pickedSoundDownUri;
                        editor.putString("soundDownUri", soundDownUri);
                    }
                }


                // Save all
                editor.commit();

                // Broadcasts to AlarmReceiver with "noalarm" set to -1. This comes after the
                // commit, so the new values are already stored when the receiver runs.
                Intent updateAlarmIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
                updateAlarmIntent.putExtra("noalarm", -1);
                sendBroadcast(updateAlarmIntent);

                // Turning the watch list off removes the notification with id 0.
                if (watchList == false) {
                    NotificationManager mNotificationManager =
                            (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(0);
                }



                // Leaves the screen before the alarm reload below; the handler keeps running after
                // onBackPressed returns.
                onBackPressed();

                MainActivity.isConfigApplied = true;


                // Changing the alarm mode makes MainActivity request indicator and price alarms
                // again and re-register the user with updateMess set. Without a MainActivity
                // instance, or on failure, MainActivity.isLoading is set instead.
                if (initialAlarmMode != alarmCn) {

                    try {
                        MainActivity instance = MainActivity.instance;

                        if (instance != null) {
                            instance.requestIndiAlarms(0, true);

                            MainActivity.instance.requestPriceAlarms(0, true);

                            Setting.updateMess = true;
                            MainActivity.instance.registerUser();
                        } else {
                            MainActivity.isLoading = true;
                        }
                    } catch (Exception e) {
                        MainActivity.isLoading = true;

                    }
                }
            }
        });

        // Before API 26, or with turn-sound disabled, the layout's constraints are copied into
        // layoutSet. settingLayout falls back to the channel spinner's parent if it is still
        // unset.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !enableTurnSound){
                if(settingLayout==null) {
                    settingLayout = (ConstraintLayout) channelSpinner.getParent();
                }
                layoutSet.clone(settingLayout);
            }
        } catch (Exception e) {
        }
    }


    /**
     * The toolbar's up arrow acts like Back and marks the configuration as applied, without saving
     * the controls.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                MainActivity.isConfigApplied = true;
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onDestroy() {
        // Clearing the foreground flag stops loadPreferences from switching the lock on while this
        // screen is gone, unless forceStopFullFeature is set.
        super.onDestroy();
        AppState.isForeground = false;

    }

    @Override
    public final void onPause() {
        // Cleared on pause as well, since the lock check in loadPreferences only runs while this
        // flag or forceStopFullFeature is set.
        super.onPause();
        AppState.isForeground = false;

    }


    @Override
    public final void onResume() {
        // Set again on resume, so a load while the screen is visible may apply the reward-video
        // lock.
        super.onResume();
        AppState.isForeground = true;
    }
}
