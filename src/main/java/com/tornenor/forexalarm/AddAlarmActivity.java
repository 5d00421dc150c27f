/*
 * Edits one price alarm and saves it either locally or through the server. onCreate reads the
 * intent extras, fills the condition, category and symbol spinners from the stored symbol lists,
 * and wires the save button to saveAlarm. For a local alarm, saveAlarm writes a two-alert pair
 * into the shared alarm list, persists it as "list_alarm", broadcasts to AlarmReceiver and closes.
 * For a cloud alert, it builds the alert JSON and calls sendAlarmRequest, which posts it to the
 * server and, on success, updates Setting.subInfo and the "price_alert" pref. The static instance
 * lets those request callbacks reach the open editor to hide its overlay or close it.
 */
package com.tornenor.forexalarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tornenor.forexalarm.service.AlarmReceiver;

import app.alert.ui.AddAlarmAnimListener;
import app.alert.ui.ErrorDialog;
import app.alert.ui.GzipJsonRequest;
import state.AppState;
import util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Price-alarm editor. A local alarm (isLocal 1) is the pair [obj0, obj1] of MainActivity.alarmList
 * that AlarmReceiver checks; a cloud alert (isLocal 0) is an item of Setting.subInfo kept on the
 * server, where data.da is the "<=" side and data.ua the ">=" side. action is the row of
 * alarmList being edited, -1 for a new alarm; cloud_id is the cloud alert being edited.
 */
public final class AddAlarmActivity extends AppCompatActivity {

    // The same array object as MainActivity.alarmList and AlarmReceiver.alarmList.
    public static JSONArray alarmList;
    // The symbol on screen; AlarmReceiver adds it to its price request while it is not empty.
    public static String selectedPair = "";
    // Set by SymbolListResponseListener when the stored symbol lists were rewritten.
    public static boolean pendingReload;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older editor being destroyed cannot clear a newer one.
     */
    public static AddAlarmActivity instance;
    /**
     * Created on the first send from the application context and reused for every later request.
     */
    public static RequestQueue requestQueue;

    /**
     * Shown by showProgress while a cloud request runs and hidden again by hideProgress.
     */
    public View progressOverlay;
    public Spinner categorySpinner;
    public Spinner symbolSpinner;
    public Spinner condSpinner;
    public Spinner condSpinner1;
    public EditText rateText;
    public EditText rateText1;
    public EditText noteText;
    public EditText noteText1;
    // Category name -> array of symbol names ("all_symbol_list").
    public JSONObject symbolLists = new JSONObject();
    /**
     * Counts as an edit only when it is >= 0 and that row of the list is a JSONArray; otherwise
     * saveAlarm appends a new pair.
     */
    public int action = -1;
    /**
     * A missing "isLocal" extra reads as 1, so the editor defaults to a local alarm.
     */
    public boolean isLocal = true;
    /**
     * Only a positive id is looked up in subInfo; 0 means a new cloud alert.
     */
    public long cloudId = 0L;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_add_alarm);
        setTitle(R.string.title_activity_add_alarm);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressOverlay = findViewById(R.id.progress_overlay);
        categorySpinner = findViewById(R.id.alarm_category);
        symbolSpinner = findViewById(R.id.alarm_symbol);
        condSpinner = findViewById(R.id.alarm_cond);
        condSpinner1 = findViewById(R.id.alarm_cond1);
        rateText = findViewById(R.id.alarm_rate);
        rateText1 = findViewById(R.id.alarm_rate1);
        noteText = findViewById(R.id.alarm_note);
        noteText1 = findViewById(R.id.alarm_note1);

        Intent intent = getIntent();
        action = intent.getIntExtra("action", -1);
        isLocal = intent.getIntExtra("isLocal", 1) == 1;
        cloudId = intent.getLongExtra("cloud_id", 0L);
        String name = intent.getStringExtra("name");
        // A missing "name" extra becomes the empty string, which saveAlarm refuses to save.
        selectedPair = name != null ? name : "";

        String[] conditions = {"<=", ">="};
        condSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, conditions));
        condSpinner1.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, conditions));
        // The first alert defaults to "<=" and the second to ">=".
        condSpinner.setSelection(">=".equals(intent.getStringExtra("cond")) ? 1 : 0);
        // Any "cond1" value other than "<=", including none, selects ">=" (position 1).
        condSpinner1.setSelection("<=".equals(intent.getStringExtra("cond1")) ? 0 : 1);
        rateText.setText(intent.getStringExtra("rate"));
        rateText1.setText(intent.getStringExtra("rate1"));
        noteText.setText(intent.getStringExtra("note"));
        noteText1.setText(intent.getStringExtra("note1"));
        if (!isLocal) {
            // Cloud alerts always have da as "<=" and ua as ">="; their notes are in subInfo.
            condSpinner.setEnabled(false);
            condSpinner1.setEnabled(false);
            try {
                // subInfo keys are decimal strings, so cloudId 42 looks up "42"; a missing key or
                // data object throws and leaves the notes from the extras.
                JSONObject data = Setting.subInfo.getJSONObject(cloudId + "").getJSONObject("data");
                noteText.setText(data.getJSONObject("da").optString("note"));
                noteText1.setText(data.getJSONObject("ua").optString("note"));
            } catch (Exception ignored) {
            }
        }

        // Must run before the category list is built from symbolLists.
        loadSymbolLists();
        // names() gives null for an object with no keys, so an empty array stands in; categories
        // keep the object's key order.
        ArrayList<String> categories = Setting.toStringList(symbolLists.names() != null ? symbolLists.names() : new JSONArray());
        categorySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, categories));
        // The category given by "cate", else the first one that lists the symbol.
        String cate = intent.getStringExtra("cate");
        // indexOf returns -1 for a name that is not listed, which sends it into the search below.
        int category = cate != null ? categories.indexOf(cate) : -1;
        // Runs only while no category is found and stops at the first one whose list contains the
        // symbol.
        for (int i = 0; category < 0 && i < categories.size(); i++) {
            if (symbolsOf(categories.get(i)).contains(selectedPair)) category = i;
        }
        // No match (-1) becomes 0, so the first category is shown.
        category = Math.max(0, category);
        categorySpinner.setSelection(category);
        // Picking a category refills the symbol spinner, which may replace selectedPair with that
        // category's first symbol.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showSymbols((String) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // saveAlarm reads the symbol from selectedPair, not from the spinner, so every selection
        // must update it.
        symbolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPair = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Guarded because categories.get would throw on an empty list; with no categories the
        // symbol spinner stays empty.
        if (categories.size() > 0) showSymbols(categories.get(category));

        findViewById(R.id.alarm_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAlarm();
            }
        });
    }

    public final void loadSymbolLists() {
        // A separate prefs file from "forex_alarm_data", where the alarms themselves are saved.
        SharedPreferences prefs = getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE);
        try {
            // Setting.priceSymbols is used when nothing is stored; unparsable stored text falls
            // back to it, and if that also fails symbolLists keeps its previous value.
            symbolLists = new JSONObject(prefs.getString("all_symbol_list", Setting.priceSymbols));
        } catch (Exception e) {
            try {
                symbolLists = new JSONObject(Setting.priceSymbols);
            } catch (Exception ignored) {
            }
        }
    }

    public final ArrayList<String> symbolsOf(String category) {
        // An unknown category or a non-array value yields an empty list.
        JSONArray symbols = symbolLists.optJSONArray(category);
        return Setting.toStringList(symbols != null ? symbols : new JSONArray());
    }

    // Fills the symbol spinner with one category, keeping selectedPair when the category lists it.
    public final void showSymbols(String category) {
        // The flag is consumed once, so only the next call re-reads the lists from prefs.
        if (pendingReload) {
            pendingReload = false;
            loadSymbolLists();
        }
        ArrayList<String> symbols = symbolsOf(category);
        symbolSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, symbols));
        // A symbol not in this category gives index -1, clamped to 0, so the first symbol is
        // selected and replaces selectedPair below.
        int position = Math.max(0, symbols.indexOf(selectedPair));
        symbolSpinner.setSelection(position);
        // An empty category leaves selectedPair unchanged.
        if (symbols.size() > 0) selectedPair = symbols.get(position);
    }

    public final void saveAlarm() {
        double rate;
        double rate1;
        // Both prices must parse: " 1.25 " is accepted after trim, but an empty second field
        // blocks the save with the toast.
        try {
            rate = Double.parseDouble(rateText.getText().toString().trim());
            rate1 = Double.parseDouble(rateText1.getText().toString().trim());
        } catch (Exception e) {
            Toast.makeText(this, "Please enter the target prices", Toast.LENGTH_LONG).show();
            return;
        }
        // No symbol means a silent return, with no toast.
        if (selectedPair.length() == 0) return;
        // Null when the category spinner has no items.
        String category = (String) categorySpinner.getSelectedItem();
        try {
            if (isLocal) {
                // When MainActivity has no list yet, a new array is used and becomes the shared
                // one below.
                JSONArray list = MainActivity.alarmList != null ? MainActivity.alarmList : new JSONArray();
                // optJSONArray gives null for an index past the end or a non-array row, so that
                // save appends instead of replacing.
                JSONArray old = action >= 0 ? list.optJSONArray(action) : null;
                JSONArray pair = new JSONArray();
                // The two halves of a new pair get ids id and id + 1, e.g. 1000 and 1001.
                long id = System.currentTimeMillis();
                // An edit keeps the ids, active flags, sound and mode of the pair it replaces.
                for (int i = 0; i < 2; i++) {
                    // An old half is copied through its JSON text, so the stored row is not
                    // changed until the new pair replaces it; a missing half gets the defaults.
                    JSONObject alarm = old != null && old.optJSONObject(i) != null ? new JSONObject(old.optJSONObject(i).toString())
                            : new JSONObject().put("active", true).put("sound", "").put("id", id + i).put("alert_mode", 1);
                    alarm.put("name", selectedPair);
                    alarm.put("cate", category);
                    // cond 1 is "<=" and 2 is ">=".
                    alarm.put("cond", (i == 0 ? condSpinner : condSpinner1).getSelectedItemPosition() + 1);
                    alarm.put("rate", i == 0 ? rate : rate1);
                    alarm.put("note", (i == 0 ? noteText : noteText1).getText().toString());
                    // Reset to 0 on every save, new or edited.
                    alarm.put("lnoti", 0);
                    pair.put(alarm);
                }
                if (old != null) {
                    // put at an index replaces the row in place, so the edited pair keeps its
                    // position in the list.
                    list.put(action, pair);
                } else {
                    list.put(pair);
                }
                // All three static references point to the same array, so the main screen and the
                // receiver see the change without reloading prefs.
                MainActivity.alarmList = list;
                alarmList = list;
                AlarmReceiver.alarmList = list;
                // -2 is used only when the first half has no id.
                MainActivity.focusIndicatorAlertId = pair.getJSONObject(0).optLong("id", -2);
                SharedPreferences.Editor editor = getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                editor.putString("list_alarm", list.toString());
                // commit writes before returning, so the list is on disk before the broadcast and
                // finish.
                editor.commit();
                // An explicit intent aimed at the AlarmReceiver class.
                Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
                intent.putExtra("noalarm", -1);
                sendBroadcast(intent);
                finish();
            } else {
                // Zero, or an id that subInfo does not hold, takes the add path with type 0.
                JSONObject old = cloudId > 0 ? Setting.subInfo.optJSONObject(cloudId + "") : null;
                // A new alert has both sides active (act 1); its numeric cate 1 is unrelated to
                // the category name local alarms store.
                JSONObject alert = old != null ? new JSONObject(old.toString())
                        : new JSONObject().put("alert_mode", 1).put("sound_up", "").put("sound_down", "").put("cate", 1)
                        .put("data", new JSONObject().put("da", new JSONObject().put("act", 1)).put("ua", new JSONObject().put("act", 1)));
                alert.put("symbol", selectedPair);
                JSONObject data = alert.getJSONObject("data");
                // The first price and note go to da ("<=") and the second to ua (">=").
                data.getJSONObject("da").put("target", rate).put("note", noteText.getText().toString());
                data.getJSONObject("ua").put("target", rate1).put("note", noteText1.getText().toString());
                // The overlay is raised before sending; on an early false return sendAlarmRequest
                // has already hidden it, so only the toast remains here.
                showProgress();
                // Type 0 adds, 2 edits (1 is the row toggle, 3 the delete).
                if (!sendAlarmRequest(alert, old != null ? 2 : 0, 0, true)) {
                    Toast.makeText(this, "Something wrong.Please try again later !", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void showProgress() {
        getSupportActionBar().hide();
        // The fade has to be running for AddAlarmAnimListener to hide the overlay when it ends.
        progressOverlay.setVisibility(View.VISIBLE);
        // Past the request's 10 s timeout the listener hides the overlay in any case.
        progressOverlay.animate().setDuration(15000).alpha(1).setListener(new AddAlarmAnimListener(this));
    }

    public final void hideProgress() {
        // The listener is removed before cancel so cancelling does not reach AddAlarmAnimListener.
        progressOverlay.animate().setListener(null).cancel();
        progressOverlay.setVisibility(View.GONE);
        getSupportActionBar().show();
    }

    /**
     * Sends a cloud price alert to the server: type 0 add, 1 toggle, 2 edit, 3 delete (only the
     * id is needed). Returns false, without sending, when firstLaunch is not set or secretKey or
     * serverUrl has 10 characters or fewer. On success Setting.subInfo and the "price_alert" pref
     * follow the change; MainActivity's cloud list is redrawn from subInfo on every outcome.
     * fromEditor: the editor's progress overlay is up, and the editor closes on success. listPos
     * is not used here (every caller passes 0).
     */
    public static boolean sendAlarmRequest(final JSONObject alert, final int type, final int listPos, final boolean fromEditor) {
        // Toasts and the server-message dialog use the editor when it started the request, else
        // the main screen.
        final AppCompatActivity host = fromEditor && instance != null ? instance : MainActivity.instance;

        // These checks run before AppState.init, so init happens only once they pass.
        if (Setting.firstLaunch <= 0 || Setting.secretKey.length() <= 10) {
            if (fromEditor && instance != null) instance.hideProgress();
            return false;
        }

        AppState.init(MainActivity.instance.getApplicationContext());

        // serverUrl is checked only after AppState.init has run.
        if (AlarmReceiver.serverUrl.length() <= 10) {
            if (fromEditor && instance != null) instance.hideProgress();
            return false;
        }

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MainActivity.instance.getApplicationContext());
        }

        // A put that throws leaves the body partly filled, and it is still sent.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("k", AlarmReceiver.apiKey);
            jsonBody.put("id", alert.optLong("id", 0L));
            jsonBody.put("t", type);
            try {
                // If the root check throws, only is_root is left out.
                jsonBody.put("is_root", MainActivity.instance.isRooted() ? 1 : 0);
            } catch (Exception e) {}
            jsonBody.put("tr", Setting.fullReward);
            jsonBody.put("exp", Setting.subExpTime);
            jsonBody.put("tag", Setting.tag);
            jsonBody.put("ver", 2261);
            jsonBody.put("u", Setting.newUserId);
            jsonBody.put("d", Settings.Secure.getString(MainActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonBody.put("l", alert);
        } catch (Exception e) {
        }

        // Posts to apiBase + "reg_price"; Volley runs both callbacks on the main thread.
        GzipJsonRequest request = new GzipJsonRequest(AlarmReceiver.apiBase + "reg_price", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {
                        // A reply without "s" reads as 0 and takes the "not accept" branch.
                        if (data.optInt("s", 0) == 1) {
                            try {
                                // subInfo is keyed by the id as a decimal string; a new alert
                                // takes the id the server gave it.
                                String id = data.optLong("id", alert.optLong("id", 0L)) + "";
                                // Delete (type 3) removes the key; every other type stores the
                                // alert under its id.
                                if (type == 3) {
                                    Setting.subInfo.remove(id);
                                } else {
                                    // The id is stored as a string, e.g. 42 becomes "42".
                                    alert.put("id", id);
                                    // An alert new to subInfo starts with an empty "his" array; an
                                    // edited copy keeps its own.
                                    if (!alert.has("his")) alert.put("his", new JSONArray());
                                    Setting.subInfo.put(id, alert);
                                    // Points the main screen at the alert just saved.
                                    MainActivity.cloudPriceAlertId = Long.parseLong(id);
                                }
                                SharedPreferences.Editor editor = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                                // The whole subInfo map is saved, not just this alert.
                                editor.putString("price_alert", Setting.subInfo.toString());
                                editor.commit();
                            } catch (Exception e) {
                            }
                            // With a server message the editor stays open to show it.
                            if (fromEditor && instance != null && !data.has("sm")) instance.finish();
                        } else if (data.optInt("s") == 0) {
                            // Statuses are checked in order: 0 and 4 have their own messages, any
                            // value over 100 (e.g. 150) shows the permission toast, and others
                            // such as 3 show "Request error 30".
                            if (Setting.showErr) {
                                StringUtil.showToast(host, "Request not accept", Toast.LENGTH_LONG);
                            }
                        } else if (data.optInt("s") == 4) {
                            if (Setting.showErr) {
                                StringUtil.showToast(host, "info of Request incorrect", Toast.LENGTH_LONG);
                            }
                        } else if (data.optInt("s") > 100) {
                            // Shown even when showErr is off.
                            Toast.makeText(host, StringUtil.newBuilder("You do not have permissions to access the server (")
                                    .append(data.optInt("s"))
                                    .append("), please reopen the app or wait a moment if you have just purchased.").toString(), Toast.LENGTH_LONG).show();
                        } else {
                            if (Setting.showErr) {
                                StringUtil.showToast(host, "Request error 30", Toast.LENGTH_LONG);
                            }
                        }

                        // Also puts a refused toggle's switch back to the stored state.
                        try {
                            // Runs for every status, after subInfo has been updated on success.
                            MainActivity.instance.refreshPriceAlerts();
                        } catch (Exception e) {
                        }
                        // The overlay is hidden for every status.
                        if (fromEditor && instance != null) instance.hideProgress();

                        // ErrorDialog reads its text from the static message, so it is set before
                        // the dialog is shown.
                        if (data.has("sm")) {
                            try {
                                ErrorDialog.message = data.optString("sm");
                                new ErrorDialog().show(host.getSupportFragmentManager(), "warn");
                            } catch (Exception e) {
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // The error path redraws too, so a refused toggle returns to the
                            // stored state.
                            MainActivity.instance.refreshPriceAlerts();
                        } catch (Exception e) {
                        }
                        if (fromEditor && instance != null) instance.hideProgress();
                        if (Setting.showErr) {
                            // Only HTTP 429 gets its own text; a timeout or lost connection has no
                            // networkResponse and shows "Request error 31".
                            if (error.networkResponse != null && error.networkResponse.statusCode == 429) {
                                StringUtil.showToast(host, "Too many requests, please try again later.", Toast.LENGTH_LONG);
                            } else {
                                StringUtil.showToast(host, "Request error 31", Toast.LENGTH_LONG);
                            }
                        }
                    }
                });

        // Each request must reach the server, so no cached reply is used.
        request.setShouldCache(false);
        // 10 s timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2));
        requestQueue.add(request);
        // True means queued, not accepted; the outcome arrives later in the callbacks.
        return true;
    }

    /**
     * Creates the price-alert channel for a custom sound: "com.tornenor.forexalarm_price" + uri,
     * with "lp" (alarm usage) when alarmCn is 1, in group_price, as AlarmReceiver posts to it.
     */
    public static void createSoundChannel(Context ctx, String uri, String title) {
        try {
            Uri sound = Uri.parse(uri);
            // Each sound URI, and the alarm variant, gets its own channel id, e.g. uri "X" with
            // alarmCn 1 gives the prefix + "X" + "lp"; changing sound or mode makes a new channel
            // rather than editing an old one.
            String cn = "com.tornenor.forexalarm_price" + uri + (Setting.alarmCn == 1 ? "lp" : "");
            if (ctx.checkCallingOrSelfUriPermission(sound, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_DENIED
                    && Build.VERSION.SDK_INT <= Setting.useStrictFor) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }
            // Channels exist only from Android O on; earlier versions stop here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                // An existing channel is reused as it is, so a new title passed for the same id is
                // not applied.
                if (notificationManager.getNotificationChannel(cn) == null) {
                    NotificationChannel channel = new NotificationChannel(cn, title + (Setting.alarmCn == 1 ? "(alarm)" : ""), NotificationManager.IMPORTANCE_HIGH);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.enableVibration(true);
                    // Android reads the pattern as wait, vibrate, wait, vibrate, wait, each 1000
                    // ms.
                    channel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
                    channel.setSound(sound, new AudioAttributes.Builder()
                            .setUsage(Setting.alarmCn == 1 ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION_EVENT)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build());
                    channel.setGroup("group_price");
                    notificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unparsable URI or a refused channel, ends here with this
            // warning.
            Toast.makeText(ctx, "May not be able to play custom sounds on your device", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the editor.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Kept true only while this screen is in front; onPause clears it.
        AppState.isForeground = true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        AppState.isForeground = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only this activity's own reference is cleared, so callbacks that arrive later see null
        // and skip the editor.
        if (instance == this) instance = null;
    }
}
