/*
 * Full-screen dialog that lists the indicator alarms stored in Setting.indiAlarmList under the
 * static symbol, ordered by timeframe and then by id. loadAlarms turns that map into alarmsJson
 * and rebinds the RecyclerView. sendAlarmRequest posts a type 2 request (set an alarm's active
 * flag) or a type 3 request (remove an alarm) through a shared Volley queue. On success it updates
 * Setting's maps, writes them to SharedPreferences and reloads the list. A progress overlay blocks
 * toolbar back navigation while a request runs, and tutorial tips are shown one at a time, with
 * onTutorialClosed saving the counters and chaining to the next tip.
 */
package app.alert.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;
import com.tornenor.forexalarm.service.AlarmReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callout.RoundRectCallout;
import state.AppState;
import target.CalloutInfo;
import tutorial.TutorialManager;
import util.StringUtil;

public class AlarmListFragment extends DialogFragment implements TutorialManager.TutorialListener {
	/**
	 * Set in onCreate; AlarmActionClickListener and DeleteAlarmClickListener reach the fragment
	 * only through this field, so it must be set before they run.
	 */
	public static AlarmListFragment instance;

	/**
	 * Static and created lazily by the first sendAlarmRequest, then reused by later fragment
	 * instances.
	 */
	public static RequestQueue requestQueue;

	/**
	 * Covers the list while a request is pending; while it is VISIBLE, toolbar back navigation
	 * does not dismiss the dialog.
	 */
	public View progressOverlay;

	public RecyclerView alarmList;

	/**
	 * Key into Setting.indiAlarmList for the alarms shown here.
	 */
	public static String symbol = "XAUUSD";

	/**
	 * Replaced by each loadAlarms call that finds at least one alarm.
	 */
	public IndicatorAlertAdapter adapter;

	public LinearLayoutManager layoutManager;

	/**
	 * Alarm objects for the symbol in display order; loadAlarms rebuilds it from scratch on every
	 * call.
	 */
	public static JSONArray alarmsJson;
	/**
	 * Handed to loadAlarms by onCreateView; with the default -1, pos becomes -1, so the adapter
	 * gets -1 and no scroll happens.
	 */
	public static long pendingAlarmId = -1;

	/**
	 * Callouts of the tip now on screen; while it is non-empty, showNextTutorialTip returns at
	 * once.
	 */
	public ArrayList<CalloutInfo> items = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_NoActionBar);
		// Must run before any package listener dereferences AlarmListFragment.instance.
		instance = this;
		MainActivity.isConfigApplied = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The light-status-bar flag gives dark status icons so they contrast with the bar colour
		// set next.
		getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getDialog().getWindow().setStatusBarColor(Color.parseColor("#eeeeee"));
		View rootView = inflater.inflate(R.layout.indi_alert_fragment, container, false);
		alarmList = (RecyclerView) rootView.findViewById(R.id.indi_symbol_list_alert);
		alarmList.addItemDecoration(new SpacingDecoration());

		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.indi_alert_view_toolbar);
		toolbar.getNavigationIcon().setTint(getResources().getColor(R.color.colorBar));

		progressOverlay = rootView.findViewById(R.id.progress_overlay);
		// Starts hidden, so back navigation can dismiss the dialog until showProgress runs.
		progressOverlay.setVisibility(View.GONE);
		toolbar.setNavigationOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// ignore back navigation while a request is in progress
					if (progressOverlay.getVisibility() != View.VISIBLE) {
						dismiss();
					}
				}
			});
		toolbar.setTitle("Alarm List");

		ImageView addAlarm = (ImageView) rootView.findViewById(R.id.add);
		addAlarm.setOnClickListener(new AddAlarmClickListener());

		// A failed load leaves the list empty instead of failing view creation.
		try {
			loadAlarms(pendingAlarmId);
		} catch (Exception e) {}
		return rootView;
	}

	@Override
	public void onTutorialClosed() {
		try {
			// Saves every tutorial counter, not only this screen's, so progress survives restarts;
			// commit writes synchronously before the next tip is queued.
			SharedPreferences sharedPref = getContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("tuto_price_tab", Setting.tutoPriceTab);
			editor.putInt("tuto_indi_symbol_tab", Setting.tutoIndiSymbolTab);
			editor.putInt("tuto_price_add", Setting.tutoPriceAdd);
			editor.putInt("tuto_indi_alert_list", Setting.tutoIndiAlertList);
			editor.putInt("tuto_indi_alert_detail", Setting.tutoIndiAlertDetail);
			editor.putInt("tuto_indi_alert_cond", Setting.tutoIndiAlertCond);

			editor.commit();

			// Clearing items is what lets showNextTutorialTip go past its early return and show
			// the next tip.
			items.clear();
			showNextTutorialTip();
		} catch (Exception e) {}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new StyledDialog(requireContext(), getTheme());
		// Tips are attempted only after the dialog is on screen, when list rows can exist.
		dialog.setOnShowListener(new TutorialShowListener(this));
		return dialog;
	}

	/**
	 * Steps tutoIndiAlertList through 0..4, one tip per call. Above 4, or with no alarms for the
	 * symbol, nothing happens. A symbol missing from indiAlarmList throws and is ignored.
	 */
	public void showNextTutorialTip() {
		try {
			// A tip is already showing; onTutorialClosed clears items and calls back here.
			if (items.size() > 0) {
				return;
			}

			if (Setting.indiAlarmList.getJSONObject(symbol).length() > 0
			&& Setting.tutoIndiAlertList <= 4) {
				IndicatorAlertAdapter.IndicatorAlertHolder firstAlert = null;
				// With one alarm or an unscrolled list, row 0 is the target;
				// findViewHolderForAdapterPosition returns null for rows not laid out, which
				// leaves firstAlert null and shows nothing.
				if (Setting.indiAlarmList.getJSONObject(symbol).length() == 1 || alarmList.computeVerticalScrollOffset() == 0) {
					firstAlert = (IndicatorAlertAdapter.IndicatorAlertHolder) alarmList.findViewHolderForAdapterPosition(0);
				} else {
					// pick the first fully visible row after scrolling
					for (int i = 0; i < alarmList.getAdapter().getItemCount() - 1; i++) {
						// Row i may be partly scrolled off, so the row after the first bound pair
						// is taken: with rows 3 to 8 bound, i = 3 matches and row 4 is chosen.
						if (alarmList.findViewHolderForAdapterPosition(i) != null && alarmList.findViewHolderForAdapterPosition(i + 1) != null) {
							firstAlert = (IndicatorAlertAdapter.IndicatorAlertHolder) alarmList.findViewHolderForAdapterPosition(i + 1);
							break;
						}
					}
				}

				if (firstAlert != null) {
					switch (Setting.tutoIndiAlertList) {
						case 0:
							showTutorialTip(firstAlert.itemView, "Tap inside this to update Alert", 'b');
							break;
						case 1:
							showTutorialTip(firstAlert.toggleSwitch, "Tap to Activate or Deactivate Alert", 'b');
							break;
						case 2:
							showTutorialTip(firstAlert.historyButton, "Tap to see Alert history", 'b');
							break;
						case 3:
							showTutorialTip(firstAlert.copyButton, "Tap to copy Alert setup to new pair", 'b');
							break;
						case 4:
							showTutorialTip(firstAlert.deleteButton, "Tap to delete Alert", 'b');
							break;
						default:
							return;
					}
					// Advances only after a tip is shown; the new value stays in memory until
					// onTutorialClosed saves it.
					Setting.tutoIndiAlertList++;
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Rebuilds alarmsJson from indiAlarmList[symbol] and binds a new adapter and layout manager on
	 * every call.
	 */
	public void loadAlarms(long setPos) {
		try {
			// Timeframe rank is the index in indiData's tf array; a tf missing from it gets -1 and
			// sorts before all others.
			ArrayList<String> tfStr = Setting.toStringList(Setting.indiData.getJSONArray("tf"));

			alarmsJson = new JSONArray();
			// A symbol with no entry throws here, and the catch leaves the previously bound
			// adapter in place.
			JSONObject alertList = Setting.indiAlarmList.getJSONObject(symbol);

			Iterator<String> iter = alertList.keys();
			ArrayList<String> keysData = new ArrayList<>();

			while (iter.hasNext()) {
				String key = iter.next();
				keysData.add(key);
			}

			// sort by timeframe order, then by numeric id
			for (int i = 0; i < keysData.size() - 1; i++) {
				// Swap sort: after pass i, slot i holds the smallest remaining key by (tf rank,
				// numeric id). Keys must parse as integers or the whole load aborts. Example with
				// tf order [M5, H1]: 12(H1), 5(M5), 7(M5) becomes 5, 7, 12.
				for (int j = i + 1; j < keysData.size(); j++) {
					int tf = tfStr.indexOf(alertList.getJSONObject(keysData.get(j)).getString("tf"));
					int tfCur =  tfStr.indexOf(
							alertList.getJSONObject(keysData.get(i)).getString("tf"));
					if (tf < tfCur) {
						Collections.swap(keysData, i, j);
					} else if (tf == tfCur
					&& Integer.parseInt(keysData.get(j)) < Integer.parseInt(keysData.get(i))) {
						Collections.swap(keysData, i, j);
					}
				}
			}

			int count = 0;
			int pos = 0;
			// Records the row whose key equals setPos, so an alarm id maps to its row; if nothing
			// matches, pos stays 0.
			for (int i = 0; i < keysData.size(); i++) {
				alarmsJson.put(alertList.getJSONObject(keysData.get(i)));
				if (keysData.get(i).equals(setPos + "")) {
					pos = count;
				}
				count++;
			}

			if (alarmsJson != null && alarmsJson.length() > 0) {
				// values above 10000 are alarm ids, smaller ones are list positions
				if (setPos <= 10000) {
					// Positions are clamped to the last row: setPos 7 with 3 alarms gives 2. An id
					// such as 10023 skips this and keeps its matched row.
					pos = (int) (setPos >= alarmsJson.length() ? alarmsJson.length() - 1 : setPos);
				}

				// A new adapter and layout manager are made on every call, so the scroll state
				// resets and is restored only by scrollToPosition below.
				adapter = new IndicatorAlertAdapter(alarmsJson, pos);
				alarmList.setAdapter(adapter);

				layoutManager = new LinearLayoutManager(getContext());
				alarmList.setLayoutManager(layoutManager);

				// A negative pos, such as the default -1, skips scrolling.
				if (pos >= 0) {
					alarmList.scrollToPosition(pos);
				}
			}

		} catch (Exception e) {}
	}

	public void showProgress() {
		progressOverlay.setVisibility(View.VISIBLE);
		// Fades to 0.3 alpha over 15 s and then hides itself, so the overlay clears even if no
		// response arrives; hideProgress can hide it sooner.
		progressOverlay.animate()
			.setDuration(15000)
			.alpha(0.3f)
			.setListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation) {
					progressOverlay.setVisibility(View.GONE);
				}
			});
	}

	public void showTutorialTip(View view, String msg, char gravity) {
		try {
			// A new manager is made for each tip; registering this fragment as listener routes the
			// close back to onTutorialClosed, which clears items and chains the next tip.
			TutorialManager manager = new TutorialManager(this);

			items.add(new CalloutInfo(view,
					msg,
					'b',
					new RoundRectCallout()));

			manager.show(items);
			manager.listener = this;
		} catch (Exception e1) {}
	}

	public void hideProgress() {
		progressOverlay.setVisibility(View.GONE);
	}

	/**
	 * Queues a type 2 (active flag) or type 3 (remove) request for alarmId and returns true once
	 * it is queued; false means it stopped early with the overlay hidden. The response is handled
	 * later in the Volley callbacks, which update Setting, the preferences and the list.
	 */
	public boolean sendAlarmRequest(final int type, JSONObject topics, final JSONObject alarm,
									final long alarmId, final String symbol, final int listPos) {

		// No request is sent without a positive firstLaunch and a secret key longer than 10
		// characters.
		if (Setting.firstLaunch <= 0 || Setting.secretKey.length() <= 10) {
			hideProgress();
			return false;
		}

		AppState.init(MainActivity.instance.getApplicationContext());

		if (AlarmReceiver.serverUrl.length() <= 10) {
			hideProgress();
			return false;
		}

		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(MainActivity.instance.getApplicationContext());
		}
		String URL_ALARM = AlarmReceiver.apiBase + "reg";

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("k", AlarmReceiver.apiKey);
			jsonBody.put("id", alarmId);
			jsonBody.put("t", type);
			try {
				// A failing root check leaves out only is_root; the rest of the body is still
				// built.
				jsonBody.put("is_root", MainActivity.instance.isRooted() ?  1 : 0);
			} catch (Exception e) {}
			jsonBody.put("tr", Setting.fullReward);
			jsonBody.put("exp", Setting.subExpTime);
			jsonBody.put("tag", Setting.tag);
			jsonBody.put("ver", 2261);
			jsonBody.put("u", Setting.newUserId);
			jsonBody.put("d", Settings.Secure.getString(
					MainActivity.instance.getContentResolver()
					, Settings.Secure.ANDROID_ID));

			// The user and device values are sent twice, under short and long keys, with identical
			// contents.
			jsonBody.put("user_id", Setting.newUserId);
			jsonBody.put("device_id", Settings.Secure.getString(
					MainActivity.instance.getApplicationContext().getContentResolver()
					, Settings.Secure.ANDROID_ID));

			// For type 3, l is always an empty object; for other types, the caller's alarm is
			// sent.
			if (type == 3) {
				jsonBody.put("o", topics);
				jsonBody.put("l", new JSONObject());
			} else {
				jsonBody.put("o", topics);
				jsonBody.put("l", alarm);
			}

		} catch (Exception e) {
		}

		final AlarmRequest jsonObjectRequest = new AlarmRequest(URL_ALARM, jsonBody,
				(JSONObject data) -> {
					// A status of 1 means success. For type 2, the non-success paths reload the
					// list from stored data, which was not changed, so the row shows the saved
					// state again.
					if (data.optInt("s", 0) == 1) {
						try {
							boolean isReload = false;
							// Removing a symbol's last alarm also removes the symbol from both
							// maps and closes the list instead of reloading it. Counts and
							// registry are rebuilt from indiAlarmList, then all four are persisted.
							if (type == 3) {
								// The alarm id is used as the string key, the same keys loadAlarms
								// parses as integers.
								Setting.indiAlarmList.getJSONObject(symbol).remove(alarmId + "");
								if (Setting.indiAlarmList.getJSONObject(symbol).length() == 0) {
									Setting.indiAlarmList.remove(symbol);
									Setting.indiAlarmState.remove(symbol);
									isReload = true;
								} else {
									isReload = false;
								}

								JSONObject countResult = MainActivity.buildRegistry(Setting.indiAlarmList);

								Setting.indiAlarmCount = countResult.getJSONObject("count");
								Setting.indiRegList = countResult.getJSONObject("reg");

								SharedPreferences sharedPref = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPref.edit();

								editor.putString("indi_alarm_state", Setting.indiAlarmState.toString());
								editor.putString("indi_alarm_list", Setting.indiAlarmList.toString());

								editor.putString("indi_count_list", Setting.indiAlarmCount.toString());
								editor.putString("indi_reg_list", Setting.indiRegList.toString());
								editor.commit();

								if (isReload == true) {
									MainActivity.instance.refreshIndicatorAlerts(0);

									dismiss();
								} else {
									// listPos follows loadAlarms' position rule: deleting the last
									// of 4 rows with listPos 3 leaves 3 alarms, and the list
									// scrolls to row 2.
									loadAlarms(listPos);

									MainActivity.instance.refreshIndicatorAlerts(0);
								}
							} else if (type != 2) {

							} else {
								// Only the active flag is copied from the alarm, defaulting to 0
								// when it is absent; loadAlarms(alarmId) then selects the alarm
								// again when the id is above 10000.
								Setting.indiAlarmList.getJSONObject(symbol).getJSONObject(alarmId + "").put("active", alarm.optInt("active", 0));

								SharedPreferences sharedPref = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putString("indi_alarm_list", Setting.indiAlarmList.toString());

								editor.commit();

								loadAlarms(alarmId);
							}
						} catch (Exception e) {

						}
					} else if (data.optInt("s") == 0) {
						if (type == 2) {
							loadAlarms(alarmId);
						}
						if (Setting.showErr) {
							StringUtil.showToast(MainActivity.instance, "Request not accept", Toast.LENGTH_LONG);
						}
					} else if (data.optInt("s") == 4) {
						if (type == 2) {
							loadAlarms(alarmId);
						}
						if (Setting.showErr) {
							StringUtil.showToast(MainActivity.instance, "info of Request incorrect", Toast.LENGTH_LONG);
						}
					} else if (data.optInt("s") > 100) {
						// Codes above 100 always reload and always show a toast, whatever the type
						// or showErr.
						loadAlarms(alarmId);
						Toast.makeText(MainActivity.instance, StringUtil.newBuilder("You do not have permissions to access the server (")
									   .append(data.optInt("s"))
									   .append("), please reopen the app or wait a moment if you have just purchased.").toString(), Toast.LENGTH_LONG).show();
					} else {
						if (type == 2) {
							loadAlarms(alarmId);
						}
						if (Setting.showErr) {
							StringUtil.showToast(MainActivity.instance, "Request error 30", Toast.LENGTH_LONG);
						}
					}

					// Reached on every status, including when the success branch throws, because
					// that exception is swallowed above.
					hideProgress();

					// A server message in sm is shown in addition to the status handling;
					// ErrorDialog reads the static message, so it is set before show.
					if (data.has("sm")) {
						DialogFragment dialog = new ErrorDialog();
						ErrorDialog.message = data.optString("sm");
						dialog.show(MainActivity.instance.getSupportFragmentManager(), "warn");
					}
				},

				(VolleyError error) -> {
					// Error handling
					loadAlarms(alarmId);

					hideProgress();
					if (Setting.showErr) {
						// HTTP 429 gets its own text; networkResponse is null for errors without a
						// response, such as timeouts.
						if (error.networkResponse != null && error.networkResponse.statusCode == 429) {
							StringUtil.showToast(MainActivity.instance, "Too many requests, please try again later.", Toast.LENGTH_LONG);

						} else {
							StringUtil.showToast(MainActivity.instance, "Request error 31", Toast.LENGTH_LONG);

						}
					}
				});

		// Caching is off so that each toggle or delete reaches the server.
		jsonObjectRequest.setShouldCache(false);

		// 10 s timeout with 0 retries, so each request is tried once and the backoff multiplier of
		// 2 never applies.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
				0,
				2));
		requestQueue.add(jsonObjectRequest);

		return true;

	}
}
