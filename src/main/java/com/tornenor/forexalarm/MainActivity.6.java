package com.tornenor.forexalarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.y_2;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import app.alert.ui.AlarmListFragment;
import app.alert.ui.AlertHistoryFragment;
import app.alert.ui.IndiAlertDetailFragment;
import app.alert.ui.IndicatorUsedFragment;
import app.alert.ui.MailAlertFragment;
import app.alert.ui.PriceHistoryFragment;
import app.alert.ui.SpacingDecoration;
import app.billing.BillingListener;
import app.billing.BillingManager;
import com.tornenor.forexalarm.service.AlarmReceiver;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import security.RootChecker;
import state.AppState;
import tutorial.TutorialManager;
import java.util.Iterator;
import java.util.Timer;
import org.json.JSONObject;

public class MainActivity extends e.g_2 implements BillingListener, TutorialManager.TutorialListener {
	public NavigationListener navListener = new NavigationListener();
	public RootChecker adController;
	public long firstUseTime = 0;
	public TextView headerText, alertUsedText, alertCountText, statusText, countText;
	public int selectedTab = 1;
	public static int currentFragment = 0;
	public WebView webView = null;
	public static FirebaseFirestore firestore;
	public boolean isDialogShowing = false, adShown = false;
	public long lastClickTime = 0;
	public long lastCheckMillis = 0;
	public static boolean turnOffTutorial, isPriceDataLoaded, isConfigApplied, isFirstLaunch, isFirstLaunch2, allowBackground;
	/**
	 * Stays -2 until a launch intent supplies an alert id to focus.
	 */
	public static long cloudPriceAlertId = -2L, focusIndicatorAlertId = -2L;
	public static long lastUpdateTime;
	// tab index of the cloud price alarms
	public static int cloudTabIndex = 1;
	public static MainActivity instance;
	public static y_2 actionBarSupport;
	public static e1.o_2 requestQueue;

	public Timer timer;
	public RecyclerView alarmRecycler, indiAlarmRecycler;
	public Space spacer;
	public View bannerView, loadingView;
	public ConstraintLayout emptyLayout, adLayout;
	public BillingManager billingManager;
	public SubscriptionChecker account;
	public FirebaseAnalytics analytics;

	public MailAlertFragment indiMailFragment;
	public AlarmListFragment indiAlertFragment;
	public AdManager consentForm;
	public IndicatorUsedFragment indiUsedFragment;
	public IndiAlertDetailFragment indiSymbolFragment;
	public BottomNavigationView bottomNav;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(Color.parseColor("#eeeeee"));
		// Static flags outlive the activity, so they are reset on every creation. instance must be
		// set before any code below reaches the activity through it.
		isFirstLaunch2 = false;
		AppState.isAppOpened = true;
		instance = this;
		actionBarSupport = (y_2) this.q();
		setContentView(R.layout.activity_main);
		try {
			adController = new RootChecker(this);
			adController.check();
		} catch (Exception e) {

		}

		// init the navigation bar listener
		bottomNav = findViewById(R.id.bottom_navigation);
		bottomNav.setOnNavigationItemSelectedListener(navListener);

		headerText = findViewById(R.id.textMainNotice);
		headerText.setVisibility(View.INVISIBLE);
		headerText.setTextSize(0);
		countText = findViewById(R.id.indi_alert_join_group);
		countText.setText(e0.a_2.a("<u><font color='#DB1818'>Guide & Discussion</font></u>"));
		countText.setOnClickListener(new TelegramGroupClickListener());
		((ImageButton) findViewById(R.id.join_telegram_btn)).setOnClickListener(new TelegramHelpClickListener());
		((ImageButton) findViewById(R.id.indi_data_icm_btn)).setOnClickListener(new IcMarketsClickListener());
		((ImageButton) findViewById(R.id.indi_data_exness_btn)).setOnClickListener(new ExnessClickListener());
		((ImageButton) findViewById(R.id.indi_data_deriv_btn)).setOnClickListener(new DerivClickListener());
		((ImageButton) findViewById(R.id.indi_data_bnb_btn)).setOnClickListener(new BinanceRegisterListener());
		((ImageButton) findViewById(R.id.indi_mt5_btn)).setOnClickListener(new Mql5ClickListener());

		((ImageButton) findViewById(R.id.indicator_list)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// With no symbols there is nothing to list, so a toast is shown and no
					// fragment is created.
					if (countSymbols() <= 0) {
						Toast.makeText(MainActivity.this, "You have not create any Indicators/Pattern", Toast.LENGTH_LONG).show();
						return;
					}
					// create fragment
					indiUsedFragment = null;
					// A new fragment is built on every tap. The tag "indi_used_view" must match
					// the lookup done after recreation.
					indiUsedFragment = new IndicatorUsedFragment();

					if (!(indiUsedFragment != null && indiUsedFragment.D())) {
						indiUsedFragment.k0(MainActivity.this.q(), "indi_used_view");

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
					// Shown under the tag "indi_mail_view". This tag is not looked up after
					// recreation, so indiMailFragment is null after a restore.
					indiMailFragment = new MailAlertFragment();

					if (!(indiMailFragment != null && indiMailFragment.D())) {
						indiMailFragment.k0(MainActivity.this.q(), "indi_mail_view");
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
		// Reset because static fields keep their value from an earlier instance of this activity.
		isPriceDataLoaded = false;

		isConfigApplied = false;
		try {

			Setting.loadPreferences(this.getApplication(), true);
			try {
				Setting.spareJsonUnused = new JSONObject(Setting.spareJsonUnusedString);
				Setting.priceData = new JSONObject(Setting.priceDataJson);
				Setting.spareJsonObject = new JSONObject(Setting.spareJsonString);
				// A price map without BTCUSDT is treated as a first run: a sync is queued and
				// isFirstLaunch is set. A parse failure above skips this check and any parses
				// after the failing one.
				if (Setting.priceData.has("BTCUSDT") == false) {
					AlarmReceiver.pendingSync = true;
					MainActivity.isFirstLaunch = true;
				}
			} catch (Exception e) {

			}

			SharedPreferences sharedPreferences;
			sharedPreferences = getSharedPreferences("device_id_pref", Context.MODE_PRIVATE);
			try {
				// The ID is stored only while "saveDeviceID" is missing or empty, so the first
				// stored value survives later launches. Both keys get the same ANDROID_ID, and
				// commit writes synchronously.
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
			// After recreation the FragmentManager restores the dialogs on its own. These lookups
			// rebind the fields to the restored instances by tag, so each tag must match the one
			// passed when that fragment was shown.
			if (savedInstanceState != null) {
				consentForm= (AdManager)q().E("dialog");
				indiSymbolFragment = (IndiAlertDetailFragment)q().E("indi_symbol_view");
				indiAlertFragment = (AlarmListFragment)q().E("indi_alert_view");
				indiUsedFragment = (IndicatorUsedFragment)q().E("indi_used_view");
			}
			// BillingManager takes its data from account, so SubscriptionChecker must be built
			// first. If anything earlier in this try throws, both fields stay null.
			billingManager = new BillingManager(this, account.getSubscriptionInfo());

		} catch (Exception e) {

		}

		// Runs after the preferences load above, so it sees the stored settings.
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
		alarmRecycler.h(new SpacingDecoration());
		indiAlarmRecycler.h(new SpacingDecoration());
		try {
			emptyLayout = (ConstraintLayout) findViewById(R.id.priceAlertView);
			adLayout = (ConstraintLayout) findViewById(R.id.indiAlertView);
			androidx.constraintlayout.widget.b_2 set = new androidx.constraintlayout.widget.b_2();
			// If the layout IDs are not found, the parents of the recycler views are used instead.
			if (emptyLayout == null) {
				emptyLayout = (ConstraintLayout) alarmRecycler.getParent();
			}
			if (adLayout == null) {
				adLayout = (ConstraintLayout) indiAlarmRecycler.getParent();
			}
		} catch (Exception Ex) {
			Log.v("camap", "mConstraintLayout fail");
		}
		// Tab 0 and the cloud tab both show the price layout; every other tab shows the indicator
		// layout and header. INVISIBLE still reserves space, so the text size is also set to 0 to
		// shrink the header when it is hidden.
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
		// The receiver is started only while both lockVersion and cheatLockStatus are below these
		// limits. noalarm is sent as -1.
		if (2261 > Setting.lockVersion && Setting.cheatLockStatus < 200L) {
			sendBroadcast(intent);
		}
		Toolbar toolbar = findViewById(R.id.toolbar);
		Drawable drawable = w.a_2.c(getApplicationContext());
		drawable.setTint(getResources().getColor(R.color.colorUp));
		toolbar.setOverflowIcon(drawable);
		this.w(toolbar);
		u().r();

		ImageView icBuy = findViewById(R.id.buy);
		// The buy icon shows only when purchases are enabled and either a purchase exists, or the
		// key is longer than 10 characters and the backup server time has passed firstLaunch +
		// delayPurchase. With firstLaunch 1000 and delayPurchase 500, it appears once the server
		// time exceeds 1500.
		if (Setting.enablePurchase && (Setting.hasOnePurchase || (Setting.secretKey.length() > 10 && Setting.firstLaunch > 0 && Setting.getBackupServerTime(this) - Setting.delayPurchase > Setting.firstLaunch))) {
			icBuy.setVisibility(View.VISIBLE);
			icBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShop("direct");
				}
			});
		} else {
			icBuy.setVisibility(View.INVISIBLE);

			u().o();
		}
		((ImageView) findViewById(R.id.action_add)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The add button always starts with XAUUSD selected.
				handleAddAction("XAUUSD");
			}
		});
		// Cleared so that a pair selected in an earlier visit does not carry over.
		AddAlarmActivity.selectedPair = "";

		// Create notification channel if OS version is >= Oreo
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Uri linkUri = Uri.parse(new StringBuilder().append(ContentResolver.SCHEME_ANDROID_RESOURCE).append("://").append(getApplicationContext().getPackageName()).append("/").append(R.raw.defaultnoti).toString());
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			NotificationChannelGroup group = new NotificationChannelGroup("group_price", "Price Notification");
			notificationManager.createNotificationChannelGroup(group);
			if (notificationManager.getNotificationChannel("com.tornenor.forexalarm_fcm") == null) {
				// IMPORTANCE_NONE means notifications posted to this channel are not shown to the
				// user.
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
			// Server messages use the system default sound rather than a bundled raw resource.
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
			if (notificationManager.getNotificationChannel("com.tornenor.forexalarm_indi") == null) {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel = new NotificationChannel("com.tornenor.forexalarm_indi", "App Default", importance);
				notificationChannel.enableVibration(true);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				// The pattern alternates wait and vibrate times starting with a wait: 1 s wait, 1
				// s buzz, 1 s off, 1 s buzz, 1 s off, giving two pulses over 5 s.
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
				// The "lp" twin of each channel uses USAGE_ALARM, so its sound follows the alarm
				// stream instead of the notification stream.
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
			// Applied to the base context after the views above are already built.
			Setting.forceEnglishLocale(getBaseContext());
		} catch (Exception e) {
		}
		if (!Setting.isPaid && Setting.freeLimitAlarm > 0
				&& Setting.secretKey.length() > 10 && Setting.spareFlag2 == true
				&& (Setting.fullAdFlow == 1 || Setting.fullAdFlow == 3)
		) {
			u().f();
			bannerView.setVisibility(View.VISIBLE);
			// lastClickTime is pushed 15 s into the future, not set to the current time.
			lastClickTime = System.currentTimeMillis() + 15000;//show after 15s

		}
		try {
			// Paid with fullReward still ahead of the backup server time and an oderID shorter
			// than 8 characters reports "3". Other paid users report "1", unpaid users with a past
			// purchase "2", and the rest "0".
			analytics.setUserProperty("subscription_status", Setting.isPaid ? (Setting.fullReward > 0 && Setting.oderID.length() < 8 && Setting.getBackupServerTime(getApplicationContext()) < Setting.fullReward ? "3" : "1") : (Setting.hasOnePurchase ? "2" : "0"));
			// Whole days since first launch, truncated: 36 hours reports 1. An unset firstLaunch
			// of 0 reports 0.
			analytics.setUserProperty("num_day_use", "" + (Setting.firstLaunch == 0 ? 0 : (int) ((System.currentTimeMillis() - Setting.firstLaunch) / 86400000)));
			analytics.setUserProperty("background_mode", Setting.bgMode ? "high" : "normal");
			// The mapping is inverted on purpose: defaultSound true means the custom sound is off.
			analytics.setUserProperty("custom_sound", Setting.defaultSound ? "cs_off" : "cs_on");
			analytics.setUserProperty("notification_watch_list", Setting.watchList ? "wl_on" : "wl_off");
			analytics.setUserProperty("app_server", "" + Setting.server);
			// Index 0 reports "default" rather than languageCodes[0].
			analytics.setUserProperty("app_language", Setting.languageIndex == 0 ? "default" : Setting.languageCodes[Setting.languageIndex]);
			// interval is in milliseconds: 60000 reports "60".
			analytics.setUserProperty("app_interval", "" + (Setting.interval / 1000L));
			analytics.setUserProperty("app_source", "" + Setting.appSource);
			analytics.setUserProperty("device_lock", Setting.isLockDevice ? "lock_on" : "lock_off");
			analytics.setUserProperty("cheat_lock", "" + Setting.cheatLockStatus);
			// The offset is in milliseconds and truncated to whole hours: +5:30 (19800000) reports
			// "5".
			analytics.setUserProperty("time_zone", "" + (Setting.timeZoneOffset / 3600000));
			analytics.setUserProperty("mess_id", "" + (Setting.messId));
			analytics.setUserProperty("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			analytics.setUserId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			analytics.setUserProperty("os_ver", "" + (android.os.Build.VERSION.SDK_INT));
			analytics.setUserProperty("manu", "" + (android.os.Build.MANUFACTURER.toLowerCase()));
			analytics.setUserProperty("model", "" + (android.os.Build.MODEL.toLowerCase()));
			// Before Android M there is no battery optimisation, so the app counts as allowed and
			// reports "whitelist_auto". If the query throws, allowBackground keeps its previous
			// static value.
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

			// This sits in the analytics try, so an exception in any call above leaves firestore
			// unassigned.
			firestore = FirebaseFirestore.getInstance();

		} catch (Exception Ex) {

		}

		try {
			if (getIntent().hasExtra("local_id")) {
				long localId = getIntent().getLongExtra("local_id", 0);
				// Only a positive local_id is used. It focuses that indicator alert and switches
				// the stored tab to index 0.
				if (localId > 0) {
					focusIndicatorAlertId = localId;
					Setting.navIndex = 0;
					saveLastNavIndex();
				}
			}
			// Check if start comming from indicator alarm notification
			if (getIntent().hasExtra("name") && getIntent().getStringExtra("name").equals("indicator")) {
				requestIndiAlarms(1, false);
				String symbol = getIntent().getStringExtra("symbol");
				long id = getIntent().getLongExtra("id", 0);
				AlertHistoryFragment alertHistoryFragment = new AlertHistoryFragment();
				AlertHistoryFragment.alertData = Setting.freeStopTime.getJSONObject(symbol).getJSONObject("" + id);
				// History is shown only when "his" is a non-empty array. lastDismissTime holds the
				// shown id, or 0 when nothing is shown.
				if (AlertHistoryFragment.alertData != null && AlertHistoryFragment.alertData.optJSONArray("his") != null && AlertHistoryFragment.alertData.optJSONArray("his").length() > 0) {
					showIndiAlert(AlertHistoryFragment.alertData.optString("symbol"), id);
					AlertHistoryFragment.lastDismissTime = id;
					alertHistoryFragment.k0(MainActivity.instance.q(), "his_view");
					isDialogShowing = true;
				} else {
					AlertHistoryFragment.lastDismissTime = 0;
				}

			} else if (getIntent().hasExtra("name") && getIntent().getStringExtra("name").equals("cloud_price")) {
				requestPriceAlarms(1, false);
				long id = getIntent().getLongExtra("id", 0);
				cloudPriceAlertId = id;
				Setting.navIndex = cloudTabIndex;
				saveLastNavIndex();
				PriceHistoryFragment historyFragment = new PriceHistoryFragment();
				PriceHistoryFragment.historyTime = id;
				// subInfo is keyed by the alert id as a decimal string.
				PriceHistoryFragment.alertData = Setting.subInfo.getJSONObject("" + id);

				if (PriceHistoryFragment.alertData != null && PriceHistoryFragment.alertData.optJSONArray("his") != null && PriceHistoryFragment.alertData.optJSONArray("his").length() > 0) {
					historyFragment.k0(MainActivity.instance.q(), "his_view");
					adShown = true;
				}

			} else if (getIntent().getExtras() != null) {
				// "minfo" holds a JSON payload. A "k" key selects the indicator path; without it
				// the id is treated as a cloud price alert.
				for (String key : getIntent().getExtras().keySet()) {
					if (key.equals("minfo")) {
						JSONObject content = new JSONObject(getIntent().getExtras().getString(key));
						long id = content.optLong("id", 0);
						if (content.has("k")) {
							requestIndiAlarms(1, false);
							Iterator<String> iter = Setting.freeStopTime.keys();
							// The search stops at the first symbol that holds the id, whether or
							// not that alert has history.
							while (iter.hasNext()) {
								String symbol = iter.next();
								if (Setting.freeStopTime.getJSONObject(symbol).has("" + id)) {
									AlertHistoryFragment.alertData = Setting.freeStopTime.getJSONObject(symbol).getJSONObject("" + id);
									symbol = AlertHistoryFragment.alertData.optString("symbol");
									AlertHistoryFragment alertHistoryFragment = new AlertHistoryFragment();
									if (AlertHistoryFragment.alertData != null && AlertHistoryFragment.alertData.optJSONArray("his") != null && AlertHistoryFragment.alertData.optJSONArray("his").length() > 0) {
										showIndiAlert(AlertHistoryFragment.alertData.optString("symbol"), id);
										AlertHistoryFragment.lastDismissTime = id;
										alertHistoryFragment.k0(MainActivity.instance.q(), "his_view");
										isDialogShowing = true;
										// Both branches stop the search after the first match.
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
							Setting.navIndex = cloudTabIndex;
							saveLastNavIndex();
							PriceHistoryFragment historyFragment = new PriceHistoryFragment();
							PriceHistoryFragment.historyTime = id;
							PriceHistoryFragment.alertData = Setting.subInfo.getJSONObject("" + id);

							if (PriceHistoryFragment.alertData != null && PriceHistoryFragment.alertData.optJSONArray("his") != null && PriceHistoryFragment.alertData.optJSONArray("his").length() > 0) {
								historyFragment.k0(MainActivity.instance.q(), "his_view");
								adShown = true;
							}

						}
					}
				}
			}
		} catch (Exception ex) {

		}
		try {
			// Runs last. A failure here leaves the rest of the screen set up.
			initWebView();
		} catch (Exception e){

		}
	}

}
