/*
 * Runs the dialog form that builds or edits an indicator/pattern alert. onCreateView binds the
 * views, fills the category, symbol, timeframe and evaluation spinners from Setting.indiData, and
 * loads the conditions. Many static fields (conditions, symbol, timeframe, editingAlert,
 * editingCondition) hold the form state and are read and written from listeners and callbacks, so
 * they outlive one fragment instance. editingAlert is read while the view is built, so it must be
 * assigned before the dialog is shown. The finish button validates the input, rewrites condition
 * ids, checks the quota and calls saveAlert, whose response handler writes the alert list to
 * SharedPreferences. Tutorial callouts are driven by a counter in Setting.
 */
package app.alert.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;
import com.tornenor.forexalarm.service.AlarmReceiver;

import target.CalloutInfo;
import html.HtmlUtil;
import app.callout.RoundRectCallout;
import state.AppState;
import tutorial.TutorialManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements TutorialListener so that closing a callout calls onTutorialClosed, which saves
 * progress and shows the next callout.
 */
public class IndiAlertDetailFragment extends DialogFragment implements TutorialManager.TutorialListener {
    /**
     * Sync handshake flag. A tap on the sync button sets it to 1. The check that runs 3000 ms
     * later rebuilds the symbol lists only when the flag reads 2, and then sets it back to 0.
     */
    public static int syncState;
    /**
     * Shared list of condition objects. onCreateView replaces it with a new array on each view
     * creation. The timeframe and evaluation listeners, refreshConditions and the finish handler
     * then change its objects in place (tf, ev, id1, id2).
     */
    public static JSONArray conditions;
    /**
     * Rebuilt on every refreshConditions call. showTutorialStep reads its item count to choose
     * between form steps and condition-row steps.
     */
    public IndicatorCondAdapter conditionAdapter;
    /**
     * Both arrays are sized by linkCount and filled by ten fixed view ids. Help entries from
     * Setting.indiData are shown starting at index 0.
     */
    public TextView[] condLinks;
    public ImageView[] condImages;
    /**
     * Union of the symbol names of every category. The finish handler uses it to tell whether the
     * first dash-separated part of an indicator id is a symbol name that has to be swapped.
     */
    public ArrayList allSymbols;
    /**
     * Timeframe names from indiData "tf". They feed the timeframe spinner and the swap of the
     * timeframe part of ids in the finish handler.
     */
    public ArrayList timeframes;
    /**
     * Category names, taken as the keys of indiData "symbol". Their order matches the positions of
     * the category spinner.
     */
    public ArrayList categories;
    public Switch soundSwitch;
    public Button chooseSoundButton;
    public Spinner symbolSpinner;
    public Spinner numCondSpinner;
    public Spinner categorySpinner;
    public Spinner timeframeSpinner;
    public Spinner evalSpinner;
    public EditText noteEdit;
    public EditText filterEdit;
    public ImageButton syncButton;
    public Button addConditionButton;
    public Button finishButton;
    public View progressOverlay;
    public ConditionFragment conditionFragment;
    public RecyclerView conditionList;
    public TextView evalNoteText;
    public TextView symbolInfoText;
    public TextView numCondText;
    public TextView cateNoteText;
    public LinearLayoutManager layoutManager;

    /**
     * Builds the spinner labels "1" to "n". For example n = 3 gives {"1","2","3"}. When n is 0 the
     * array is empty and the spinner has no items.
     */
    public final String[] buildNumberLabels(int n) {
        String[] labels = new String[n];
        for (int i = 0; i < n; i++) {
            labels[i] = "" + (i + 1);
        }
        return labels;
    }
    /**
     * A null value means a new alert. A value without "id" pre-fills the form, but the alert is
     * still created as new: the button reads "Add Alarm" and saveAlert gets -1. A value with "id"
     * turns the save into an update of that stored alert.
     */
    public static JSONObject editingAlert;
    /**
     * Set in onCreate. The finish handler uses it to make the dialog non-cancelable while a save
     * is in progress.
     */
    public static IndiAlertDetailFragment instance;
    /**
     * The remembered "at least N conditions" value. refreshConditions uses it to reselect the
     * spinner after rebuilding, capped at the current number of conditions.
     */
    public static int requiredCount = 1;
    /**
     * The currently selected symbol. Because it is static, the last choice carries over to the
     * next time the form opens. It is overwritten from editingAlert and by the symbol spinner, and
     * the response handler reads it when it stores the alert.
     */
    public static String symbol = "XAUUSD";
    /**
     * Taken from the evaluation spinner position only when finish is pressed. It is then written
     * into the entry and into each condition's "ev" where allowed.
     */
    public static int evalMode;
    /**
     * Parsed from Setting.symbolInfo in onCreateView. updateSymbolInfo uses it as the first source
     * of the text under the symbol.
     */
    public JSONObject symbolData;
    public static String timeframe = "M1";
    /**
     * Filled only when an existing alert is edited. It holds each id1 and each type-0 id2 longer
     * than 2 characters, each mapped to 1. saveAlert sends it as "o" on full updates.
     */
    public static JSONObject usedIndicatorIds;
    /**
     * Set together with editingCondition before openAddCondition. It is -1 for a blank condition,
     * or conditions.length() when the last condition is copied. With 2 conditions the copy comes
     * from index 1 and this is 2, the append position.
     */
    public static int editingConditionIndex = -1;
    public static JSONObject editingCondition;

    /**
     * Saves all six tutorial counters, not only the one for this screen. It then clears the shown
     * steps and asks for the next step, so the callouts follow one another. Any exception, for
     * example when the fragment has no context, is swallowed.
     */
    @Override
    public final void onTutorialClosed(){
        try {
            SharedPreferences prefs = getContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt("tuto_price_tab", Setting.tutoPriceTab);
            editor.putInt("tuto_indi_symbol_tab", Setting.tutoIndiSymbolTab);
            editor.putInt("tuto_price_add", Setting.tutoPriceAdd);
            editor.putInt("tuto_indi_alert_list", Setting.tutoIndiAlertList);
            editor.putInt("tuto_indi_alert_detail", Setting.tutoIndiAlertDetail);
            editor.putInt("tuto_indi_alert_cond", Setting.tutoIndiAlertCond);

            editor.commit();
            // Must be cleared first, because showTutorialStep returns at once while tutorialSteps
            // is not empty.
            tutorialSteps.clear();
            showTutorialStep();
        }catch (Exception ex){}
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri.toString().length() > 0) {
                    if(requestCode == 1103){
                        ringtoneUri = uri.toString();
                        try {
                            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
                            chooseSoundButton.setText(ringtone.getTitle(getContext()));
                        } catch (Exception ex) {
                            chooseSoundButton.setText(ringtoneUri.split("/")[ringtoneUri.split("/").length-1]);
                        }
                    }
                }
            } catch (Exception ex) {}
        }
        // Passed to the base class for every request code and result, including the ones ignored
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    public WebView helpWebView = null;
    /**
     * The WebView starts invisible and becomes visible only when openHelpLink is called with a
     * non-zero open type. JavaScript, DOM storage and zoom are turned on before any page loads.
     */
    public final void setupWebView() {
        helpWebView.setVisibility(View.INVISIBLE);

        WebSettings webSettings = helpWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setUseWideViewPort(true);

        ExternalLinkWebViewClient webViewClient = new ExternalLinkWebViewClient(getActivity());
        helpWebView.setWebViewClient(webViewClient);
    }
    /** Mở trang hỗ trợ */
    public final void openHelpLink(String url, int openType) {
        // Open type 0 hands the URL to MainActivity to open in a browser. Any other value loads it
        // in this dialog's WebView. ignoreNextUrl is set before loadUrl so the flag is already
        // true when that load starts.
        if (openType == 0) {
            MainActivity.instance.openInBrowser(url);
            return;
        }
        helpWebView.setVisibility(View.VISIBLE);
        ExternalLinkWebViewClient.ignoreNextUrl = true;
        helpWebView.loadUrl(url);
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Light status-bar icons together with a light grey bar color keep the icons readable on
        // the dialog window.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getDialog().getWindow().setStatusBarColor(Color.parseColor("#eeeeee"));
        View view = inflater.inflate(R.layout.indi_alert_detail_fragment, container, false);
        helpWebView = view.findViewById(R.id.webview);
        setupWebView();
        // Both arrays get linkCount slots, but exactly ten are filled from fixed ids, so linkCount
        // must be at least 10.
        condLinks = new TextView[linkCount];
        condImages = new ImageView[linkCount];
        condLinks[0] = view.findViewById(R.id.cond_link);
        condLinks[1] = view.findViewById(R.id.cond_link1);
        condLinks[2] = view.findViewById(R.id.cond_link2);
        condLinks[3] = view.findViewById(R.id.cond_link3);
        condLinks[4] = view.findViewById(R.id.cond_link4);
        condLinks[5] = view.findViewById(R.id.cond_link5);
        condLinks[6] = view.findViewById(R.id.cond_link6);
        condLinks[7] = view.findViewById(R.id.cond_link7);
        condLinks[8] = view.findViewById(R.id.cond_link8);
        condLinks[9] = view.findViewById(R.id.cond_link9);
        condImages[0] = view.findViewById(R.id.cond_img);
        condImages[1] = view.findViewById(R.id.cond_img1);
        condImages[2] = view.findViewById(R.id.cond_img2);
        condImages[3] = view.findViewById(R.id.cond_img3);
        condImages[4] = view.findViewById(R.id.cond_img4);
        condImages[5] = view.findViewById(R.id.cond_img5);
        condImages[6] = view.findViewById(R.id.cond_img6);
        condImages[7] = view.findViewById(R.id.cond_img7);
        condImages[8] = view.findViewById(R.id.cond_img8);
        condImages[9] = view.findViewById(R.id.cond_img9);

        // All help links start hidden. The loop below shows only as many as there are help
        // entries.
        for(int i = 0 ; i < linkCount; i++){
            condLinks[i].setVisibility(View.INVISIBLE);
            condImages[i].setVisibility(View.INVISIBLE);
        }
        try {
            // Each "help"."al" entry is an array of label, URL and an optional open type that
            // defaults to 0. The label is shown underlined in blue. An entry past index 9 throws
            // on the array access; the catch ends the loop, and the entries already set stay
            // visible.
            for (int i = 0; i < Setting.indiData.getJSONObject("help").getJSONArray("al").length(); i++) {
                condLinks[i].setVisibility(View.VISIBLE);
                condImages[i].setVisibility(View.VISIBLE);
                condLinks[i].setText(HtmlUtil.fromHtml("<u><font color='#007BFF'>" + Setting.indiData.getJSONObject("help").getJSONArray("al").getJSONArray(i).getString(0) + "</font></u>"));
                final String url = Setting.indiData.getJSONObject("help").getJSONArray("al").getJSONArray(i).getString(1);
                final int openType = Setting.indiData.getJSONObject("help").getJSONArray("al").getJSONArray(i).optInt(2,0);
                // Acts only on ACTION_UP and always returns true, so the touch is consumed. Each
                // listener captures its own url and openType through the final locals.
                condLinks[i].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) openHelpLink(url, openType);
                        return true;
                    }
                });
                condImages[i].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) openHelpLink(url, openType);
                        return true;
                    }
                });
            }
        } catch (Exception ex) {}
        conditionList = (RecyclerView) view.findViewById(R.id.indi_list_cond);
        addConditionButton = (Button) view.findViewById(R.id.button_add_cond);
        finishButton = (Button) view.findViewById(R.id.button_finish_alert);
        symbolSpinner = (Spinner) view.findViewById(R.id.indi_spinner_symbols);
        categorySpinner = (Spinner) view.findViewById(R.id.indi_spinner_cate);
        timeframeSpinner = (Spinner) view.findViewById(R.id.indi_spinner_tf);
        evalSpinner = (Spinner) view.findViewById(R.id.indi_spinner_eval);
        numCondSpinner = (Spinner) view.findViewById(R.id.indi_spin_num_cond);
        noteEdit = (EditText) view.findViewById(R.id.indi_add_note);
        filterEdit = (EditText) view.findViewById(R.id.filter);
        numCondText = (TextView) view.findViewById(R.id.indi_num_cond_trigger);
        evalNoteText = (TextView) view.findViewById(R.id.indi_text_eval_note);
        symbolInfoText = (TextView) view.findViewById(R.id.indi_symbol_info);
        cateNoteText = (TextView) view.findViewById(R.id.cate_note);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.add_indi_toolbar);
        toolbar.getNavigationIcon().setTint(getResources().getColor(R.color.colorBar));
        soundSwitch = (Switch) view.findViewById(R.id.switch_sound);
        chooseSoundButton = (Button) view.findViewById(R.id.btn_choose_sound);
        syncButton = (ImageButton) view.findViewById(R.id.btn_indi_sync);

        progressOverlay = view.findViewById(R.id.progress_overlay);
        // Hidden until showProgress is called when a save starts.
        progressOverlay.setVisibility(View.GONE);

        // Placeholder "0/0" until the first selection of numCondSpinner replaces it with
        // "selected/total".
        numCondText.setText(HtmlUtil.fromHtml("Trigger when at least <font color='red'>%</font> conditions reach target".replace("%","0/0")));
        // Back navigation is ignored while the progress overlay is visible, so the dialog cannot
        // be closed while a save request is shown as pending.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(progressOverlay.getVisibility() != View.VISIBLE) {
                    dismiss();
                }
            }

        });
        toolbar.setTitle("Indicator / Pattern");
        // An editingAlert without "id" is treated as new, so it gets the add label.
        if(editingAlert == null || editingAlert.has("id") == false){
            finishButton.setText("Add Alarm");
        } else {
            finishButton.setText("Update Alarm");
        }

        try {
            // If parsing fails, symbolData stays null. updateSymbolInfo then throws on it, catches
            // the exception and shows an empty note.
            symbolData = new JSONObject(Setting.symbolInfo);
        }catch (Exception ex){}

        try {
            if (savedInstanceState == null) {
            } else {
                // After a restore, this reattaches the condition dialog that is already shown,
                // using the "add_cond" tag that openAddCondition uses.
                conditionFragment = (ConditionFragment) getActivity().getSupportFragmentManager().findFragmentByTag("add_cond");
            }
            // Hidden by default. The category loop below shows it only when the selected
            // category's name contains the sync marker.
            syncButton.setVisibility(View.INVISIBLE);
            syncButton.setEnabled(false);
            syncButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Hiding and disabling the button first prevents repeat taps.
                    // AlarmReceiver.pendingSync asks for a sync. After 3000 ms the button comes
                    // back only if the selected category still has the marker, and the lists are
                    // rebuilt only if syncState reached 2 by then.
                    syncButton.setVisibility(View.INVISIBLE);
                    syncButton.setEnabled(false);
                    syncState = 1;
                    AlarmReceiver.pendingSync = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (categorySpinner.getSelectedItem().toString().indexOf("Binance") >= 0) {
                                syncButton.setVisibility(View.VISIBLE);
                                syncButton.setEnabled(true);
                                if (syncState == 2) {
                                    syncState = 0;
                                    try {
                                        // Rebuilds allSymbols from every category. Ordinary
                                        // categories contribute their configured names. Matching
                                        // categories are refilled from symbolInfoMap entries whose
                                        // "ft" lies in [20, 30), so ft 25 is included and ft 30 is
                                        // not. Those entries are also written into the config so
                                        // the symbol spinner can list them.
                                        allSymbols = new ArrayList();
                                        for (int i = 0; i < categories.size(); i++) {
                                            if (((String) categories.get(i)).indexOf("Binance") < 0) {
                                                allSymbols.addAll(Setting.toStringList(Setting.indiData.getJSONObject("symbol").getJSONObject((String) categories.get(i)).names()));
                                            } else {
                                                try {
                                                    JSONArray cr = Setting.symbolInfoMap.names();
                                                    for (int k = 0; k < cr.length(); k++) {
                                                        int ft = Setting.symbolInfoMap.getJSONObject(cr.optString(k)).optInt("ft");
                                                        if (ft >= 20 && ft < 30) {
                                                            Setting.indiData.getJSONObject("symbol").getJSONObject((String) categories.get(i)).put(cr.optString(k), Setting.symbolInfoMap.getJSONObject(cr.optString(k)));
                                                            allSymbols.add(cr.optString(k));
                                                        }
                                                    }
                                                } catch (Exception ex) { }

                                            }
                                        }
                                        // Only the selected category's names, narrowed by the
                                        // filter text, are put in the symbol spinner. allSymbols
                                        // keeps every category.
                                        filteredSymbols = (ArrayList) filterSymbols(Setting.indiData.getJSONObject("symbol").getJSONObject(categorySpinner.getSelectedItem().toString()).names());
                                        symbolSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spiner_item, filteredSymbols));
                                    } catch (Exception ex) {}
                                }
                            }
                        }
                    }, 3000);

                }

            });
            addConditionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // New conditions are refused once the list reaches Setting.maxCondPerAlarm,
                    // and a toast shows the limit.
                    if (conditions.length() < Setting.maxCondPerAlarm) {
                        if (conditions.length() > 0) {
                            try {
                                // The toString and parse round trip makes a deep copy, so editing
                                // the pre-filled copy cannot change the stored last condition. If
                                // reading or parsing fails, a blank condition is used.
                                editingCondition = new JSONObject(conditions.getJSONObject(conditions.length() - 1).toString());
                                editingConditionIndex = conditions.length();
                            } catch (Exception ex) {
                                editingCondition = null;
                                editingConditionIndex = -1;
                            }
                        } else {
                            editingCondition = null;
                            editingConditionIndex = -1;
                        }
                        openAddCondition();
                    } else {
                        Toast.makeText(getContext(), "You can only add up to " + Setting.maxCondPerAlarm + " Conditions per Alarm", Toast.LENGTH_LONG).show();
                    }

                }

            });
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The checks run in this order: at least one condition, no forbidden note
                    // characters when checkNoteStr is 1, a non-empty symbol list, and a "required"
                    // count that does not exceed the spinner value. Each failure returns before
                    // anything is saved.
                    if (conditions.length() <= 0) {
                        Toast.makeText(getContext(), "Please add conditions!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(Setting.checkNoteStr == 1 && ((noteEdit.getText().toString().indexOf("\"") >= 0 ||
                                    noteEdit.getText().toString().indexOf("'") >= 0 || noteEdit.getText().toString().indexOf(";") >= 0))){
                        ErrorDialog dialog = new ErrorDialog();
                        ErrorDialog.message = "Please remove the following characters in your note: ';\"";
                        dialog.show(MainActivity.instance.getSupportFragmentManager(), "warn");
                        return;
                    }
                    if(filteredSymbols.size() == 0){
                        Toast.makeText(getContext(), "Please select Symbol!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {

                        int sv = 0;
                        // sv counts the conditions marked as required ("req"). For example, req
                        // values 1, 0, 1 give sv = 2: choosing 1 shows the error, and choosing 2
                        // or 3 passes. A parse failure is swallowed, so the check is skipped.
                        int req = Integer.parseInt(numCondSpinner.getSelectedItem().toString());
                        for (int i = 0; i < conditions.length(); i++) {
                            int ac = conditions.getJSONObject(i).optInt("req", 0);
                            sv += ac;
                        }
                        if (req < sv) {
                            ErrorDialog dialog = new ErrorDialog();
                            ErrorDialog.message = "The number of conditions reach target must be greater than or equal to<font color='#F57F17'> " + sv + "</font> (number of conditions <font color='#F57F17'>'Must Meet'</font>)";
                            dialog.show(MainActivity.instance.getSupportFragmentManager(), "warn");
                            return;
                        }
                    } catch (Exception ex) { }
                    try {
                        SharedPreferences prefs = getContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                        // If the in-memory list is missing or empty, all four stored maps are
                        // reloaded from preferences, so the quota check below sees the saved
                        // state.
                        if (Setting.indiAlarmList == null || Setting.indiAlarmList.length() == 0 ) {
                            Setting.indiAlarmList = new JSONObject(prefs.getString("indi_alarm_list", "{}"));
                            Setting.indiRegList = new JSONObject(prefs.getString("indi_reg_list", "{}"));
                            Setting.indiAlarmState = new JSONObject(prefs.getString("indi_alarm_state", "{}"));
                            Setting.indiAlarmCount = new JSONObject(prefs.getString("indi_count_list", "{}"));
                        }
                        // A deep copy lets the candidate alert be counted for the quota without
                        // touching Setting.indiAlarmList before the server accepts it.
                        JSONObject fa = new JSONObject(Setting.indiAlarmList.toString());
                        JSONObject entry = new JSONObject();
                        // A new alert is keyed by the current time in milliseconds. An edit reuses
                        // the existing id, so the candidate replaces the old entry; for example,
                        // id "12345" gives now = 12345.
                        long now = System.currentTimeMillis();

                        if (editingAlert != null) {
                            if (editingAlert.has("id")) {
                                now = Long.parseLong(editingAlert.getString("id"));
                            }
                        }

                        try{
                            evalMode = evalSpinner.getSelectedItemPosition();
                        } catch (Exception ex){}

                        entry.put("symbol", symbol);
                        entry.put("tf", timeframe);
                        entry.put("eval", evalMode);
                        // The new alert inherits the symbol's stored "active" state, or 1 when
                        // that symbol has no state yet.
                        int slEntry = 1;
                        if(Setting.indiAlarmState.has(symbol)){
                            slEntry = Setting.indiAlarmState.getJSONObject(symbol).optInt("active",1);
                        }
                        entry.put("state", slEntry);
                        // This stores a reference to the conditions array. The id and "ev"
                        // rewrites in the loop below therefore also show up in the entry that is
                        // sent.
                        entry.put("data", conditions);
                        entry.put("note", noteEdit.getText().toString());
                        entry.put("sound", ringtoneUri);
                        entry.put("active", 1);
                        entry.put("app_ver", 2261);
                        entry.put("num", Integer.parseInt(numCondSpinner.getSelectedItem().toString()));
                        // Puts the candidate under symbol, then under the time key, in the copy
                        // only.
                        if (Setting.indiAlarmList.has(symbol) == false) {
                            JSONObject symbolDetail = new JSONObject();
                            symbolDetail.put("" + now, entry);
                            fa.put(symbol, symbolDetail);
                        } else {
                            fa.getJSONObject(symbol).put("" + now, entry);
                        }
                        // The registry is built from the candidate set. Only the length of its
                        // "count" object is used here, for the limit test.
                        alarmRegistry = MainActivity.buildRegistry(fa);
                        // userSub stays 0 unless the last purchased SKU appears in
                        // useQuota. In that case any count above 0 opens the purchase
                        // dialog instead of saving.
                        int userSub = 0;
                        if(Setting.useQuota.has(Setting.lastSku)){
                            userSub = MainActivity.getDailyLimit(2);
                        }
                        // When the count is above the limit, the purchase dialog opens and nothing
                        // is sent or saved.
                        if (alarmRegistry.getJSONObject("count").length() > userSub) {
                            SubscriptionLimitDialog dialog = new SubscriptionLimitDialog();
                            dialog.limitType = 2;
                            dialog.limit = userSub;
                            dialog.show(MainActivity.instance.getSupportFragmentManager(), "ask puchase");
                        } else {
                            // New maps are made on each submit. indicatorLabels lets the response
                            // handler name each id that the server rejects.
                            newRegistrations = new JSONObject();
                            indicatorLabels = new JSONObject();
                            for (int i = 0; i < conditions.length(); i++) {
                                JSONObject cd = conditions.getJSONObject(i);
                                // Under MTF a condition keeps its own "ev". In every other case,
                                // and for MTF conditions without "ev", the global evaluation mode
                                // is written.
                                if(timeframe.equals("MTF") && cd.has("ev") ) {
                                } else {
                                    cd.put("ev", evalMode);
                                }
                                // A condition's own "tf" wins over the global timeframe. That
                                // matters under MTF, where conditions can use different
                                // timeframes.
                                String mtf = cd.optString("tf", timeframe);
                                // Type 0 compares two operands, id1 and id2. Each is rewritten the
                                // same way when it lacks symbol+"-" or mtf+"-". Example with
                                // symbol GBPUSD and mtf H1: "EURUSD-M5-abc" has a known symbol and
                                // timeframe, so both are swapped, giving "GBPUSD-H1-abc". An id
                                // whose first part is not a symbol gets symbol+"-"+mtf put
                                // directly in front of the raw id.
                                if (cd.getInt("type") == 0) {
                                    if (cd.getString("id1").length() > 2) {
                                        String id1 = cd.getString("id1");
                                        if (id1.indexOf(symbol + "-") < 0 || id1.indexOf(mtf + "-") < 0) {
                                            int i1 = allSymbols.indexOf(id1.split("-")[0]);
                                            if (i1 < 0) {
                                                id1 = symbol + "-" + mtf + cd.getString("id1");
                                                cd.put("id1", id1);
                                            } else {
                                                int i2 = timeframes.indexOf(id1.split("-")[1]);
                                                if (i1 >= 0) {
                                                    id1 = id1.replace((String) allSymbols.get(i1) + "-", symbol + "-");
                                                }
                                                if (i2 >= 0) {
                                                    id1 = id1.replace((String) timeframes.get(i2) + "-", mtf + "-");
                                                }
                                                cd.put("id1", id1);
                                            }
                                        }
                                        // Only ids missing from Setting.indiRegList get a
                                        // registration entry [symbol, mtf, name, params]. The
                                        // params are an empty array for "Price" and otherwise
                                        // cnd[0][2] for id1. The label is symbol-mtf-dp1.
                                        if (!Setting.indiRegList.has(id1)) {
                                            JSONArray rg = new JSONArray();
                                            rg.put(symbol);
                                            rg.put(mtf);
                                            rg.put(cd.getString("name"));
                                            if (cd.getString("name").equals("Price")) {
                                                rg.put(new JSONArray());
                                            } else {
                                                rg.put(cd.getJSONArray("cnd").getJSONArray(0).getJSONArray(2));
                                            }
                                            newRegistrations.put(id1, rg);
                                            indicatorLabels.put(id1, symbol + "-" + mtf + "-" + cd.getString("dp1"));
                                        }
                                    }
                                    // Same rewrite and registration as id1. The differences are
                                    // that params come from cnd[2][2] and the label uses dp2.
                                    if (cd.getString("id2").length() > 2) {
                                        String id1 = cd.getString("id2");
                                        if (id1.indexOf(symbol + "-") < 0 || id1.indexOf(mtf + "-") < 0) {
                                            int i1 = allSymbols.indexOf(id1.split("-")[0]);
                                            if (i1 < 0) {
                                                id1 = symbol + "-" + mtf + cd.getString("id2");
                                                cd.put("id2", id1);
                                            } else {
                                                int i2 = timeframes.indexOf(id1.split("-")[1]);
                                                if (i1 >= 0) {
                                                    id1 = id1.replace((String) allSymbols.get(i1) + "-", symbol + "-");
                                                }
                                                if (i2 >= 0) {
                                                    id1 = id1.replace((String) timeframes.get(i2) + "-", mtf + "-");
                                                }
                                                cd.put("id2", id1);
                                            }
                                        }
                                        if (!Setting.indiRegList.has(id1)) {
                                            JSONArray rg = new JSONArray();
                                            rg.put(symbol);
                                            rg.put(mtf);
                                            rg.put(cd.getString("name"));
                                            if (cd.getString("name").equals("Price")) {
                                                rg.put(new JSONArray());
                                            } else {
                                                rg.put(cd.getJSONArray("cnd").getJSONArray(2).getJSONArray(2));
                                            }
                                            newRegistrations.put(id1, rg);
                                            indicatorLabels.put(id1, symbol + "-" + mtf + "-" + cd.getString("dp2"));
                                        }
                                    }
                                } else if (cd.getInt("type") == 1) {
                                    if (cd.getString("id1").length() > 1) {
                                        String id1 = cd.getString("id1");
                                        if (id1.indexOf(symbol + "-") < 0 || id1.indexOf(mtf + "-") < 0) {
                                            int i1 = allSymbols.indexOf(id1.split("-")[0]);
                                            if (i1 < 0) {
                                                id1 = symbol + "-" + mtf + cd.getString("id1");
                                                cd.put("id1", id1);
                                            } else {
                                                int i2 = timeframes.indexOf(id1.split("-")[1]);
                                                if (i1 >= 0) {
                                                    id1 = id1.replace((String) allSymbols.get(i1) + "-", symbol + "-");
                                                }
                                                if (i2 >= 0) {
                                                    id1 = id1.replace((String) timeframes.get(i2) + "-", mtf + "-");
                                                }
                                                cd.put("id1", id1);
                                            }
                                        }
                                        if (!Setting.indiRegList.has(id1)) {
                                            JSONArray rg = new JSONArray();
                                            rg.put(symbol);
                                            rg.put(mtf);
                                            rg.put("Patterns");
                                            JSONArray rgt = new JSONArray();
                                            rgt.put(cd.getJSONArray("cnd").getInt(0));
                                            rg.put(rgt);
                                            newRegistrations.put(id1, rg);
                                            indicatorLabels.put(id1, symbol + "-" + mtf + "-" + cd.getString("dp1"));
                                        }
                                    }
                                }
                            }
                            // Two tests apply only to stored alerts. If symbol, timeframe,
                            // conditions, note, sound, evaluation mode and count are all
                            // unchanged, a toast says so and nothing is sent. If symbol, timeframe
                            // and conditions match but note, sound or count differs, dctSnOnly
                            // makes the request a partial update. For example, changing only the
                            // note gives dctSnOnly = true. Changing only the evaluation mode sends
                            // a full update.
                            boolean dctSnOnly = false;
                            if (editingAlert != null && editingAlert.has("id")) {
                                if (symbol.equals(editingAlert.getString("symbol"))
                                        && timeframe.equals(editingAlert.getString("tf"))
                                        && conditions.toString().equals(editingAlert.getJSONArray("data").toString())
                                        && editingAlert.getString("note").equals(noteEdit.getText().toString())
                                        && ringtoneUri.equals(editingAlert.optString("sound",""))
                                ) {
                                    if (editingAlert.optInt("eval",0) == evalMode
                                            && editingAlert.optInt("num",1) == Integer.parseInt(numCondSpinner.getSelectedItem().toString())) {
                                        Toast.makeText(getContext(), "Nothing changes !", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                if (symbol.equals(editingAlert.getString("symbol")) == true
                                        && timeframe.equals(editingAlert.getString("tf")) == true
                                        && (conditions.toString().equals(editingAlert.getJSONArray("data").toString()) == true
                                            && ((editingAlert.getString("note").equals(noteEdit.getText().toString()) == false)
                                                || (ringtoneUri.equals(editingAlert.optString("sound","")) == false)
                                                || (editingAlert.optInt("num",1) != Integer.parseInt(numCondSpinner.getSelectedItem().toString()))
                                        ))
                                ) {
                                    dctSnOnly = true;
                                }
                            }

                            // Set before the request so the dialog cannot be dismissed while the
                            // save is in flight. The response handler dismisses it on success.
                            instance.setCancelable(false);
                            // The notification channel for the chosen sound is created before
                            // sending, titled with the button text, for example the ringtone
                            // title.
                            createAlarmChannel(getContext(), ringtoneUri, chooseSoundButton.getText().toString());
                            showProgress();
                            // An existing id becomes the update target, and -1 marks a creation. A
                            // false return means saveAlert failed a setup check and already hid
                            // the overlay.
                            if (saveAlert(entry, editingAlert != null && editingAlert.has("id") == true ? now : -1, dctSnOnly) == false) {
                                Toast.makeText(getContext(), "Something wrong.Please try again later !", Toast.LENGTH_LONG).show();
                            }

                        }
                    } catch (Exception ex) {
                    }
                }
            });
            // Set before the category loop so that loop can pick the category containing the
            // edited alert's symbol.
            if (editingAlert != null) {
                symbol = editingAlert.getString("symbol");
            }

            categories = Setting.toStringList(Setting.indiData.getJSONObject("symbol").names());
            categorySpinner.setAdapter(new SpinnerAdapter(getContext(), categories));
            allSymbols = new ArrayList();

            // Builds allSymbols the same way the sync rebuild does, but also skips empty names. It
            // also selects the category that contains symbol and sets the sync button and the
            // category note for it. If several categories contain the symbol, the last one wins.
            // If none does, categoryIndex stays 0.
            for(int i = 0 ; i < categories.size(); i++){
                if(((String) categories.get(i)).indexOf("Binance") < 0){
                    allSymbols.addAll(Setting.toStringList(Setting.indiData.getJSONObject("symbol").getJSONObject((String) categories.get(i)).names()));
                } else {
                    try{
                        JSONArray cr = Setting.symbolInfoMap.names();
                        for(int k = 0 ;k < cr.length() ; k++){
                            int ft = Setting.symbolInfoMap.getJSONObject(cr.optString(k)).optInt("ft");
                            if(ft >= 20 && ft < 30 && cr.optString(k).equals("") == false){
                                Setting.indiData.getJSONObject("symbol").getJSONObject((String) categories.get(i)).put(cr.optString(k),Setting.symbolInfoMap.getJSONObject(cr.optString(k)));
                                allSymbols.add(cr.optString(k));
                            }
                        }
                    } catch (Exception ex) {}
                }
                if(Setting.indiData.getJSONObject("symbol").getJSONObject((String) categories.get(i)).has(symbol)){
                    categoryIndex = i;
                    // The false argument selects without animation. Because categoryIndex already
                    // equals i, the category listener returns early and does not rebuild the list
                    // again.
                    categorySpinner.setSelection(i,false);
                    if(((String) categories.get(i)).indexOf("Binance") < 0){
                        syncButton.setVisibility(View.INVISIBLE);
                        syncButton.setEnabled(false);
                    } else {
                        syncButton.setVisibility(View.VISIBLE);
                        syncButton.setEnabled(true);
                    }
                    if(((String) categories.get(i)).indexOf("Forex") >= 0){
                        cateNoteText.setVisibility(View.VISIBLE);
                    } else {
                        cateNoteText.setVisibility(View.INVISIBLE);
                    }
                }
            }
            int emptyIndex = allSymbols.indexOf("");
            if(emptyIndex >= 0) {
                // ArrayList.remove(Object) drops only the first "" it finds.
                allSymbols.remove("");
            }
            filteredSymbols = (ArrayList) filterSymbols(Setting.indiData.getJSONObject("symbol").getJSONObject(categorySpinner.getSelectedItem().toString()).names());
            symbolSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spiner_item, filteredSymbols));
            timeframes = Setting.toStringList(Setting.indiData.getJSONArray("tf"));
            timeframeSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spiner_item_2, timeframes));
            evalSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spiner_item_2, Setting.toStringList(Setting.indiData.getJSONArray("eval_mode"))));
            // Each change of the filter text builds a new list from the selected category and a
            // new symbol adapter, then refreshes the symbol note.
            filterEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        filteredSymbols = (ArrayList) filterSymbols(Setting.indiData.getJSONObject("symbol").getJSONObject(categorySpinner.getSelectedItem().toString()).names());
                        symbolSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spiner_item, filteredSymbols));
                        updateSymbolInfo(IndiAlertDetailFragment.this);
                    } catch (Exception ex) {}
                }

            });
            // Turning the switch on shows the picker button with the current sound's title, or
            // "Choose Sound" when ringtoneUri is 2 characters or shorter. Turning it off clears
            // ringtoneUri, so the alert is saved with no sound. The "longer than 2" test is used
            // everywhere as the meaning of "has a sound".
            soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                    if(checked){
                        chooseSoundButton.setVisibility(View.VISIBLE);
                        chooseSoundButton.setEnabled(true);
                        if(ringtoneUri.length() > 2){
                            try {
                                Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(ringtoneUri));
                                chooseSoundButton.setText(ringtone.getTitle(getContext()));
                            } catch (Exception ex){
                                chooseSoundButton.setText(ringtoneUri.split("/")[ringtoneUri.split("/").length-1]);
                            }
                        } else {
                            chooseSoundButton.setText("Choose Sound");
                        }
                    } else {
                        chooseSoundButton.setVisibility(View.INVISIBLE);
                        chooseSoundButton.setEnabled(false);
                        chooseSoundButton.setText("Choose Sound");
                        ringtoneUri = "";
                    }

                }

            });
            chooseSoundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the system ringtone picker listing all sound types, with no "default"
                    // row. Request code 1103 is what onActivityResult checks.
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Sound");
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    startActivityForResult(intent, 1103);

                }

            });
            // Edit mode copies the stored values into the widgets. The count spinner is sized to
            // the stored number of conditions until refreshConditions rebuilds it.
            if (editingAlert != null) {
                symbol = editingAlert.getString("symbol");
                timeframe = editingAlert.getString("tf");
                symbolSpinner.setSelection(filteredSymbols.indexOf(editingAlert.getString("symbol")),false);
                timeframeSpinner.setSelection(timeframes.indexOf(editingAlert.getString("tf")),false);
                evalSpinner.setSelection(editingAlert.optInt("eval",0));
                noteEdit.setText(editingAlert.getString("note"));
                if(editingAlert.optString("sound","").length() > 2){
                    soundSwitch.setChecked(true);
                    chooseSoundButton.setVisibility(View.VISIBLE);
                    chooseSoundButton.setEnabled(true);
                    ringtoneUri = editingAlert.optString("sound","");
                    try {
                        Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(ringtoneUri));
                        chooseSoundButton.setText(ringtone.getTitle(getContext()));
                    } catch (Exception ex){
                        chooseSoundButton.setText(ringtoneUri.split("/")[ringtoneUri.split("/").length-1]);
                    }
                } else{
                    soundSwitch.setChecked(false);
                    chooseSoundButton.setVisibility(View.INVISIBLE);
                    chooseSoundButton.setEnabled(false);
                }
                // A stored alert without "num" defaults to needing 1 condition.
                requiredCount = editingAlert.optInt("num",1);
                numCondSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spiner_indi_item_1, buildNumberLabels(editingAlert.optJSONArray("data").length())));
            }
            else {
                // New mode allows up to maxCondPerAlarm in the count spinner. The sound defaults
                // to the symbol's stored sound, or to the last sound used for a symbol's first
                // alert.
                symbolSpinner.setEnabled(true);
                symbolSpinner.setSelection(filteredSymbols.indexOf(symbol),false);
                numCondSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spiner_indi_item_1, buildNumberLabels(Setting.maxCondPerAlarm)));
                if(Setting.indiAlarmState.has(symbol)){
                    ringtoneUri = Setting.indiAlarmState.getJSONObject(symbol).optString("sound","");
                    if(ringtoneUri.length() > 2){
                        soundSwitch.setChecked(true);
                        chooseSoundButton.setVisibility(View.VISIBLE);
                        chooseSoundButton.setEnabled(true);
                        try {
                            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(ringtoneUri));
                            chooseSoundButton.setText(ringtone.getTitle(getContext()));
                        } catch (Exception ex){
                            chooseSoundButton.setText(ringtoneUri.split("/")[ringtoneUri.split("/").length-1]);
                        }
                    } else{
                        soundSwitch.setChecked(false);
                        chooseSoundButton.setVisibility(View.INVISIBLE);
                        chooseSoundButton.setEnabled(false);
                    }
                } else {
                    ringtoneUri = Setting.lastIndiSound;
                    if(ringtoneUri.length() > 2){
                        soundSwitch.setChecked(true);
                        chooseSoundButton.setVisibility(View.VISIBLE);
                        chooseSoundButton.setEnabled(true);
                        try {
                            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(ringtoneUri));
                            chooseSoundButton.setText(ringtone.getTitle(getContext()));
                        } catch (Exception ex){
                            chooseSoundButton.setText(ringtoneUri.split("/")[ringtoneUri.split("/").length-1]);
                        }
                    } else{
                        soundSwitch.setChecked(false);
                        chooseSoundButton.setVisibility(View.INVISIBLE);
                        chooseSoundButton.setEnabled(false);
                    }
                }
            }

            // Every selection updates requiredCount and the "N/total" text, then tries the next
            // tutorial step. If parsing fails, for example when the spinner is empty, the text
            // falls back to "0/0".
            numCondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        requiredCount = Integer.parseInt(numCondSpinner.getSelectedItem().toString());
                        numCondText.setText(HtmlUtil.fromHtml("Trigger when at least <font color='red'>%</font> conditions reach target".replace("%", numCondSpinner.getSelectedItem().toString() + "/" + conditions.length())));

                    } catch (Exception ex) {
                        numCondText.setText(HtmlUtil.fromHtml("Trigger when at least <font color='red'>%</font> conditions reach target".replace("%", "0/0")));

                    }
                    showTutorialStep();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            } );
            // The category note is updated before the early return, so it is correct even when the
            // same category is chosen again. categoryIndex stops the symbol list from being
            // rebuilt when the position has not changed.
            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (categorySpinner.getSelectedItem().toString().indexOf("Forex") >= 0) {
                            cateNoteText.setVisibility(View.VISIBLE);
                        } else {
                            cateNoteText.setVisibility(View.INVISIBLE);
                        }
                        if (categoryIndex == categorySpinner.getSelectedItemPosition()) {
                            return;
                        }
                        categoryIndex = categorySpinner.getSelectedItemPosition();
                        filteredSymbols = (ArrayList) filterSymbols(Setting.indiData.getJSONObject("symbol").getJSONObject(categorySpinner.getSelectedItem().toString()).names());
                        symbolSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spiner_item, filteredSymbols));
                        if (categorySpinner.getSelectedItem().toString().indexOf("Binance") < 0) {
                            syncButton.setVisibility(View.INVISIBLE);
                            syncButton.setEnabled(false);
                        } else {
                            syncButton.setVisibility(View.VISIBLE);
                            syncButton.setEnabled(true);
                        }
                    } catch (Exception ex) {}
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            } );
            // Writes the static symbol that finish, updateSymbolInfo and the response handler
            // read.
            symbolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    symbol = symbolSpinner.getSelectedItem().toString();
                    updateSymbolInfo(IndiAlertDetailFragment.this);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            } );
            // MTF disables the evaluation spinner and leaves each condition's own tf and ev alone.
            // Any other timeframe overwrites every condition's tf and ev with the global values
            // before the list is rebuilt.
            timeframeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    timeframe = timeframeSpinner.getSelectedItem().toString();

                    if(timeframe.equals("MTF")){
                        evalSpinner.setEnabled(false);
                    } else {
                        for (int i = 0; i < conditions.length(); i++) {
                            try{
                                conditions.getJSONObject(i).put("tf", timeframe);
                                conditions.getJSONObject(i).put("ev",evalSpinner.getSelectedItemPosition());
                            } catch (Exception ex) {}
                        }
                        evalSpinner.setEnabled(true);
                    }

                    refreshConditions();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            } );
            // The note text is taken from "eval_note" at the same position as the mode. Outside
            // MTF the mode is pushed into every condition's "ev".
            evalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        evalNoteText.setText(Setting.indiData.getJSONArray("eval_note").getString(evalSpinner.getSelectedItemPosition()));
                        if(timeframe.equals("MTF")){

                        } else {
                            for (int i = 0; i < conditions.length(); i++) {
                                try {

                                    conditions.getJSONObject(i).put("ev", evalSpinner.getSelectedItemPosition());

                                } catch (Exception ex) {
                                }
                            }
                            refreshConditions();
                        }
                    }catch (Exception ex) {}
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            } );
            // The array is replaced on each view creation. In edit mode it is a deep copy, so
            // unsaved changes never alter editingAlert. That keeps the "nothing changes"
            // comparison in the finish handler meaningful.
            conditions = new JSONArray();
            if (editingAlert != null) {
                conditions = new JSONArray(editingAlert.getJSONArray("data").toString());
                // Only stored alerts collect used ids, for the "o" field of a full update.
                // Conditions without their own tf get the current timeframe, which in edit mode is
                // the stored one.
                if (editingAlert.has("id")) {

                    usedIndicatorIds = new JSONObject();
                    for (int i = 0; i < conditions.length(); i++) {
                        if(conditions.getJSONObject(i).optString("id1","").length() > 2 ){
                            usedIndicatorIds.put(conditions.getJSONObject(i).optString("id1",""),1);
                        }
                        if(conditions.getJSONObject(i).optInt("type",0) == 0
                                && conditions.getJSONObject(i).optString("id2","").length() > 2 ){
                            usedIndicatorIds.put(conditions.getJSONObject(i).optString("id2",""),1);
                        }
                        if(conditions.getJSONObject(i).has("tf") == false){
                            conditions.getJSONObject(i).put("tf", timeframe);
                        }
                    }
                }
            }

            // When checkNoteStr is 1 the watcher only warns about the characters ' " ; and leaves
            // them in the text. The finish handler is what blocks saving.
            noteEdit.addTextChangedListener(new TextWatcher(){

                public void afterTextChanged(Editable s) {
                    if(Setting.checkNoteStr == 1){
                        if((noteEdit.getText().toString().indexOf("\"") >= 0 ||
                                noteEdit.getText().toString().indexOf("'") >= 0 || noteEdit.getText().toString().indexOf(";") >= 0)){
                            Toast.makeText(getContext(), "The following characters are not accepted: ';\"", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }

                public void  beforeTextChanged(CharSequence s, int start, int count, int after){

                }

                public void  onTextChanged(CharSequence s, int start, int before, int count){

                }

            });

            // Runs after conditions is loaded, so the list and the count spinner match the loaded
            // data.
            refreshConditions();
        } catch (Exception ex) { }
        return view;
    }
    public JSONObject newRegistrations;
    public JSONObject indicatorLabels;
    /**
     * Static, and created once on first use in saveAlert, so every save shares one Volley queue.
     */
    public static RequestQueue requestQueue;
    /**
     * The overlay fades to alpha 0.3 over 15000 ms and then hides itself, so it disappears after
     * 15 s even if no response arrives.
     */
    public final void showProgress()
    {
        progressOverlay.setVisibility(View.VISIBLE);
        progressOverlay.animate().setDuration(15000).alpha(0.3f).setListener(new AnimatorListenerAdapter() { @Override public void onAnimationEnd(Animator animation) { progressOverlay.setVisibility(View.GONE); } });
    }

    public final void hideProgress()
    {
        progressOverlay.setVisibility(View.GONE);
    }
    /**
     * An empty string means no custom sound. Code throughout treats a length of 2 or less as
     * "none".
     */
    public String ringtoneUri = "";
    /**
     * Position of the category whose symbols are listed. The category listener compares against it
     * to skip needless rebuilds.
     */
    public int categoryIndex = 0;

    /**
     * Registry built from the candidate alert set. Only its "count" object is checked against the
     * purchase limit.
     */
    public JSONObject alarmRegistry;
    public ArrayList filteredSymbols;


    /**
     * The filter text is trimmed and upper-cased and then matched as a case-sensitive substring.
     * For example, " eur" matches "EURUSD", and an empty filter keeps every name. A null array,
     * which names() returns for an empty object, throws inside the try and gives an empty list. At
     * most one "" and one "undefined" are removed.
     */
    public final List filterSymbols(JSONArray cn) {
        String filterText = filterEdit.getText().toString().trim().toUpperCase();
        List<String> filteredSymbols = new ArrayList();
        try {
            for (int i = 0; i < cn.length(); i++) {
                String thisSymbol = cn.getString(i);
                if (thisSymbol.indexOf(filterText) >= 0) {
                    filteredSymbols.add(thisSymbol);
                }
            }
        } catch (Exception ex) { }
        filteredSymbols.remove("");
        filteredSymbols.remove("undefined");
        return filteredSymbols;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen light theme without an action bar. onCreateView provides its own
        // toolbar.
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_NoActionBar);

        instance = this;
    }
    /**
     * Fills in a missing "ev" from the evaluation spinner, then creates a new adapter and layout
     * manager on each call. The count spinner is relabelled 1 to the number of conditions.
     * Example: requiredCount 3 with 2 conditions selects position 1, which is "2".
     */
    public final void refreshConditions()
    {
        try{
            if(conditions == null) return;
            for(int i =0; i < conditions.length(); i++){
                if(conditions.getJSONObject(i).has("ev") == false){
                    conditions.getJSONObject(i).put("ev",evalSpinner.getSelectedItemPosition());
                }
            }
            conditionAdapter = new IndicatorCondAdapter(conditions);
            conditionList.setAdapter(conditionAdapter);
            layoutManager = new LinearLayoutManager(getContext());
            conditionList.setLayoutManager(layoutManager);
            numCondSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spiner_indi_item_1, buildNumberLabels(conditions.length())));
            if(requiredCount <= conditions.length()){
                numCondSpinner.setSelection(requiredCount-1);
            } else {
                numCondSpinner.setSelection(conditions.length()-1);
            }
        } catch (Exception ex ) { }
    }


    /**
     * Appends the callout and shows the whole list with a new manager. The listener is attached
     * after show, so a close reported during show would not reach onTutorialClosed.
     */
    public final void addTutorialStep(View hlView, String bubText, char aling, float fontSz) {
        try {
            TutorialManager tutorialManager = new TutorialManager(this);

            tutorialSteps.add(new CalloutInfo(hlView, bubText, aling, new RoundRectCallout(), fontSz));
            tutorialManager.show(tutorialSteps);
            tutorialManager.listener = this;
        } catch (Exception ex) {  }
    }

    /**
     * Uses font size 15. Steps with longer text call addTutorialStep with 12 instead.
     */
    public final void addTutorialStepDefault(View hlView, String bubText, char aling) {
        addTutorialStep(hlView, bubText, aling, 15);
    }

    /**
     * A non-empty list means a callout is on screen. showTutorialStep will not add another until
     * onTutorialClosed clears it.
     */
    public ArrayList<CalloutInfo> tutorialSteps = new ArrayList<>();

    /**
     * Progress is kept in Setting.tutoIndiAlertDetail. Values 0–8 are form steps shown only while
     * the list is empty. Values 9–15 point at a condition row. Above 15 nothing is shown. Each
     * step shown increments the counter, and onTutorialClosed persists it.
     */
    public final void showTutorialStep() {
        try {
            if (tutorialSteps.size() > 0) {
                return;
            }
            // Form steps, 0 to 8, are skipped once any condition exists. Nothing runs once the
            // counter passes 15.
            if ((conditionAdapter.getItemCount() > 0 && Setting.tutoIndiAlertDetail <= 8)
                    || Setting.tutoIndiAlertDetail > 15) {
                return;
            }
            if (Setting.tutoIndiAlertDetail == 0) {
                addTutorialStepDefault(categorySpinner, "Tap to select market\nNote: 'Forex' market will include\nCurrencies,Energies,Metals,Indices", 'b');
                Setting.tutoIndiAlertDetail++;
                return;
            }
            if (Setting.tutoIndiAlertDetail == 1) {
                addTutorialStepDefault(symbolSpinner, "Tap to select pair", 'b');
                Setting.tutoIndiAlertDetail++;
                return;
            }
            if (Setting.tutoIndiAlertDetail == 2) {
            addTutorialStepDefault(filterEdit, "Type to search a pair", 'b');
            Setting.tutoIndiAlertDetail++;
            return;
        }
            if (Setting.tutoIndiAlertDetail == 3) {
                addTutorialStepDefault(timeframeSpinner, "Tap to select TimeFrame", 'b');
                Setting.tutoIndiAlertDetail++;
                return;
            }
            if (Setting.tutoIndiAlertDetail == 4) {
                addTutorialStepDefault(noteEdit, "Input your Alert note", 'b');
                Setting.tutoIndiAlertDetail++;
                return;
            }
            if (Setting.tutoIndiAlertDetail == 5) {
                addTutorialStepDefault(evalSpinner, "Tap to select calculation mode", 'b');
                Setting.tutoIndiAlertDetail++;
                return;
            }
            if (Setting.tutoIndiAlertDetail == 6) {
                addTutorialStepDefault(soundSwitch, "Set custom sound for this Alert", 'b');
                Setting.tutoIndiAlertDetail++;
                return;
            }
            if (Setting.tutoIndiAlertDetail == 7){
                addTutorialStepDefault(addConditionButton, "Tap to add new condition", 't');
                Setting.tutoIndiAlertDetail++;
                return;
            }
            if (Setting.tutoIndiAlertDetail == 8) {
                addTutorialStepDefault(condLinks[0], "Tap to see Guide & Tips\nWe strongly recommend that you read our\nUser Guide immediately to avoid incorrect setup\nthat lead to our system never trigger your alert", 't');
                Setting.tutoIndiAlertDetail++;
                return;
            }
            // Row steps, 9 to 15, need at least one condition in the list.
            if(conditionAdapter.getItemCount() <= 0 || Setting.tutoIndiAlertDetail > 15){
                return;
            }
            IndicatorCondAdapter.ConditionViewHolder viewHolder = null;
            // The target row is row 0 when there is one item or the list is at the top. Otherwise
            // it is the second row of the first pair of adjacent rows that are laid out; for
            // example, with rows 3 and 4 bound it is row 4.
            if(conditionAdapter.getItemCount() == 1 || conditionList.computeVerticalScrollOffset() == 0) {
                viewHolder = (IndicatorCondAdapter.ConditionViewHolder) conditionList.findViewHolderForAdapterPosition(0);
            } else {
                for (int i = 0; i < conditionList.getAdapter().getItemCount()-1; i++) {
                    if ((conditionList.findViewHolderForAdapterPosition(i) != null) && (conditionList.findViewHolderForAdapterPosition(i+1) != null)) {
                        viewHolder = (IndicatorCondAdapter.ConditionViewHolder) conditionList.findViewHolderForAdapterPosition(i+1);
                        break;
                    }
                }
            }

            if(viewHolder != null) {
                switch(Setting.tutoIndiAlertDetail){
                    case 9:{
                        addTutorialStepDefault(viewHolder.editButton, "Tap to update condition", 't');
                    } break;
                    case 10:{
                        addTutorialStepDefault(viewHolder.deleteButton, "Tap to delete condition", 't');
                     } break;
                    case 11:{
                        addTutorialStepDefault(numCondSpinner, "Tap to select number conditions to be met\nto trigger your Alerts.\nYou can see more details by click on the\ninstructions & tips at bottom of this screen.", 't');
                     } break;
                    case 12:{
                        addTutorialStepDefault(finishButton, "Tap to add Alert", 't');
                      } break;
                    case 13:{
                        addTutorialStepDefault(viewHolder.requiredSwitch, "Turn on if you want the alert to trigger\nonly when this condition met", 't');
                     } break;
                    case 14:{
                        addTutorialStep(viewHolder.tfSpinner, "Select the Timeframe for this condition\n(available only when 'MTF' is selected on Global Timeframe above)", 't', 12);
                     } break;
                    case 15:{
                        addTutorialStep(viewHolder.dataSpinner, "Select data for calculation:\n - Closed Candle: use data of last closed candle to check.\n - Every Minute: System will check your condition every minute\nand use realtime data at checking time.\n(available only when 'MTF' is selected on Global Timeframe above)", 't', 12);
                     } break;
                    // Any counter value not handled here returns without incrementing.
                    default:
                        return;
                }
                Setting.tutoIndiAlertDetail++;
            } else {

                // When no row is bound yet, nothing is shown and the counter is unchanged, so a
                // later call tries the same step again.
                tutorialSteps.clear();
            }
        } catch (Exception ex){
        }
    }

    /**
     * Note sources in order: the symbolData text; then the spot rate's "decs" if longer than 2
     * characters, else its "info"; then symbolInfoMap "os" plus the catTypeNames entry keyed by
     * "ft". On an exception, whatever was found so far is still shown.
     */
    public static void updateSymbolInfo(IndiAlertDetailFragment fragment)
    {

        // Reads the static symbol, not a value stored in the fragment.
        String thisNote = "";
        try {
            // The first two sources are tried only when the filtered list is not empty. Otherwise
            // the text stays empty and only the symbolInfoMap fallback can fill it.
            if(fragment.filteredSymbols.size() > 0){
                if(fragment.symbolData.isNull(symbol) == false){
                    thisNote = fragment.symbolData.optString(symbol);
                } else if(AlarmReceiver.spotRates.isNull(symbol) == false){
                    JSONObject thisSymbolInfo = AlarmReceiver.spotRates.getJSONObject(symbol);
                    if(thisSymbolInfo.optString("decs", "").length() > 2 ) {
                        thisNote = thisSymbolInfo.optString("decs", "");
                    } else {
                        thisNote = thisSymbolInfo.optString("info");
                    }
                } else
                    thisNote = "";
            }
            if(thisNote.equals("") && Setting.symbolInfoMap.has(symbol)) {
                if(Setting.symbolInfoMap.getJSONObject(symbol).has("ft")
                        && Setting.symbolInfoMap.getJSONObject(symbol).has("os")
                        && Setting.catTypeNames.has(""+Setting.symbolInfoMap.getJSONObject(symbol).optInt("ft",0))){
                    thisNote = Setting.symbolInfoMap.getJSONObject(symbol).optString("os") + " " + Setting.catTypeNames.optString(""+Setting.symbolInfoMap.getJSONObject(symbol).optInt("ft",0));
                }
            }
            fragment.symbolInfoText.setText(thisNote);
        }
        catch (Exception ex){
            fragment.symbolInfoText.setText(thisNote);
        }
    }

    /**
     * The channel id joins a fixed prefix, the tone URI and an "lp" suffix in alarm mode, so each
     * tone and mode pair gets its own channel. On Android O and later an app cannot change a
     * channel's sound after creating it, so a new id is needed for each sound. An id that already
     * exists is reused as it is.
     */
    public static void createAlarmChannel(Context ctx, String cmsTone, String title) {
        try {
            Uri alarmSound = Settings.System.DEFAULT_NOTIFICATION_URI;
            alarmSound = Uri.parse(cmsTone);
            // In alarm mode the channel title gets "(alarm)" and its sound uses alarm usage
            // instead of notification-event usage.
            title = title + (Setting.alarmCn == 1 ? "(alarm)" : "");
            NotificationManager notificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            String cn = "com.tornenor.forexalarm_indi" + cmsTone + (Setting.alarmCn == 1 ? "lp" : "");
            // Runs only when this app lacks read permission on the tone URI and the SDK is at or
            // below Setting.useStrictFor. It then installs a VM policy built with no detections,
            // replacing the current one.
            if (ctx.checkCallingOrSelfUriPermission(alarmSound, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_DENIED) {
                try {
                    if (android.os.Build.VERSION.SDK_INT <= Setting.useStrictFor) {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        builder.detectFileUriExposure();
                    }
                } catch (Exception ex) {
                    Toast.makeText(ctx, "May not be able to play custom sounds on your device", Toast.LENGTH_LONG).show();
                }
            }

            // Channels exist only from Android O. On older versions this method creates nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (notificationManager.getNotificationChannel(cn) == null) {
                    NotificationChannel mChannel = new NotificationChannel(cn, title, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mChannel.enableVibration(true);
                    // In Android vibration patterns, entries alternate between wait and vibrate,
                    // so this gives 1 s pauses and pulses.
                    mChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage((Setting.alarmCn == 1) ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION_EVENT)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();
                    mChannel.setSound(alarmSound, audioAttributes);
                    mChannel.setGroup("group_indi");
                    notificationManager.createNotificationChannel(mChannel);
                }
            }

        }
        catch (Exception ex){
            Toast.makeText(ctx,"May not be able to play custom sounds on your device",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Number of help link slots. onCreateView fills exactly ten fixed views.
     */
    public int linkCount = 10;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the custom PanelDialog instead of the default one. Touches outside the dialog do
        // not close it.
        PanelDialog dialog = new PanelDialog(this, requireContext(), getTheme());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogShowListener(this));
        return dialog;
    }


    /**
     * Always creates a new condition dialog under the "add_cond" tag, which onCreateView looks up
     * again after a restore. The caller sets editingCondition and editingConditionIndex first.
     */
    public final void openAddCondition() {
        conditionFragment = null;
        conditionFragment = new ConditionFragment();
        if (conditionFragment.isAdded() == false)
            conditionFragment.show(getActivity().getSupportFragmentManager(), "add_cond");
    }


    /**
     * Returns false, after hiding the overlay, when first launch is not recorded, the secret key
     * is 10 characters or shorter, or the server URL is 10 characters or shorter. A true return
     * means only that the request was queued; the result arrives in the listeners.
     */
    public final boolean saveAlert(JSONObject entry, long aid, final boolean sOnly){
        if(Setting.firstLaunch <= 0 || Setting.secretKey.length() <= 10){
            hideProgress();
            return false;
        }
        AppState.init(getContext());
        if(AlarmReceiver.serverUrl.length() <= 10){
            hideProgress();
            return false;
        }
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(getContext());
        }
        JSONObject vPacket = new JSONObject();
        try {
            vPacket.put("k", AlarmReceiver.apiKey);
            try{
                vPacket.put("is_root", MainActivity.instance.isRooted() ? 1 : 0);
            } catch (Exception ex) {}
            vPacket.put("tr", Setting.fullReward);
            vPacket.put("exp", Setting.subExpTime);
            vPacket.put("tag", Setting.tag);
            vPacket.put("ver", 2261);
            vPacket.put("u", Setting.newUserId);
            vPacket.put("d", Settings.Secure.getString(MainActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID));
            // Updates send "t" 1 (full) or 4 (note, sound and count only), with the id and the
            // user and device ids at the top level. Creations send "t" 0 and put the user and
            // device ids inside the entry. Used ids go in "o" only on full updates.
            if(aid >= 0){
                vPacket.put("id",aid);
                vPacket.put("t", sOnly?4:1);
                vPacket.put("user_id", Setting.newUserId);
                if(sOnly == false){
                    vPacket.put("o",usedIndicatorIds);
                }
                vPacket.put("device_id", Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            } else {
                entry.put("user_id", Setting.newUserId);
                entry.put("device_id", Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                vPacket.put("t", 0);
            }
            // A partial update sends only note, sound and num as "l". Everything else sends the
            // whole entry, including the rewritten conditions.
            if(sOnly){
                JSONObject changes = new JSONObject();
                changes.put("note", entry.getString("note"));
                changes.put("sound", entry.getString("sound"));
                changes.put("num", entry.optInt("num"));
                vPacket.put("l", changes);
            } else {
                vPacket.put("l", entry);
            }
        } catch (Exception ex){}
        // Every kind of save posts to the same "reg" endpoint. The "t" field tells the server
        // which kind it is.
        final String requestUrl = AlarmReceiver.apiBase + "reg";

        AlertRequest stringRequestPost = new AlertRequest(requestUrl, vPacket, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                // s == 1 means accepted, and "t" echoes the request type. For types 0 and 1, "d"
                // maps each registered id to a status: 1 ok, 2 bad parameter, 3 not processed, 6
                // bad id, anything else unknown. A missing status counts as 3. Any error status
                // skips the local save and lists the failing labels. A reply without "d" has none.
                if(response.optInt("s",0) == 1){
                    JSONObject details = response.optJSONObject("d") != null ? response.optJSONObject("d") : new JSONObject();
                    Iterator<String> keys = details.keys();

                    String errMsg = "";
                    if(response.optInt("t",0) == 0 || response.optInt("t",0) == 1){
                        while (keys.hasNext()) {
                            try {
                                String key = keys.next();
                                JSONObject value = details.getJSONObject(key);
                                int op = value.optInt("s",3);
                                if(op == 1) {
                                } else if(op == 2){
                                    errMsg += indicatorLabels.getString(key) + " : Parameter incorrect\n";
                                } else if(op == 3){
                                    errMsg += indicatorLabels.getString(key) + " : Can't processing\n";
                                } else if(op == 6){
                                    errMsg += indicatorLabels.getString(key) + " : The indicator ID incorrect\n";
                                } else {
                                    errMsg += indicatorLabels.getString(key) + " : Unknown error\n";
                                }
                            } catch (Exception ex){}
                        }
                        if(errMsg.length() > 0){
                            Toast.makeText(getContext(),errMsg,Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                SharedPreferences prefs = getContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                // Reloads the four maps if memory was cleared while the request
                                // was in flight.
                                if (Setting.indiAlarmList == null || Setting.indiAlarmList.length() == 0) {
                                    Setting.indiAlarmList = new JSONObject(prefs.getString("indi_alarm_list", "{}"));
                                    Setting.indiRegList = new JSONObject(prefs.getString("indi_reg_list", "{}"));
                                    Setting.indiAlarmState = new JSONObject(prefs.getString("indi_alarm_state", "{}"));
                                    Setting.indiAlarmCount = new JSONObject(prefs.getString("indi_count_list", "{}"));
                                }
                                JSONObject savedAlert = new JSONObject();
                                // A new alert is stored under the id the server returns. An edit
                                // keeps its id, and if the symbol changed, the entry is removed
                                // from the old symbol's map first. A key of 0 aborts; the overlay
                                // is hidden here because this return skips the shared
                                // hideProgress.
                                long stKey = response.optLong("id", 0L);
                                if(editingAlert != null && editingAlert.has("id")){
                                    stKey = Long.parseLong(editingAlert.getString("id"));
                                    if(symbol.equals(editingAlert.getString("symbol")) == false){
                                        Setting.indiAlarmList.getJSONObject(editingAlert.getString("symbol")).remove(""+stKey);
                                    }
                                }
                                if(stKey == 0){
                                    hideProgress();
                                    Toast.makeText(getContext(),"Something wrong! Please cancel this alert or delete it and try again.",Toast.LENGTH_LONG).show();
                                    return;
                                }
                                savedAlert.put("id",""+stKey);
                                savedAlert.put("symbol", symbol);
                                savedAlert.put("tf", timeframe);
                                savedAlert.put("eval", evalMode);
                                int slEntry = 1;
                                if(Setting.indiAlarmState.has(symbol)){
                                    slEntry = Setting.indiAlarmState.getJSONObject(symbol).optInt("active",1);
                                }
                                savedAlert.put("state", slEntry);
                                savedAlert.put("data", conditions);
                                savedAlert.put("note", noteEdit.getText().toString());
                                savedAlert.put("sound", ringtoneUri);
                                savedAlert.put("active", 1);
                                savedAlert.put("app_ver", 2261);
                                // Only new alerts start with an empty "his" object. A full update
                                // replaces the stored object without it.
                                if(response.optInt("t",0) == 0) {
                                    savedAlert.put("his", new JSONObject());
                                }
                                savedAlert.put("num", Integer.parseInt(numCondSpinner.getSelectedItem().toString()));
                                // register
                                if(Setting.indiAlarmState.has(symbol) == false) {
                                    JSONObject indiAlarmState = new JSONObject();
                                    indiAlarmState.put("active",1);
                                    indiAlarmState.put("sound",ringtoneUri);
                                    Setting.indiAlarmState.put(symbol, indiAlarmState);
                                    Setting.lastIndiSound = ringtoneUri;

                                    editor.putString("indi_alarm_state", Setting.indiAlarmState.toString());
                                    editor.putString("last_indi_sound", Setting.lastIndiSound);
                                }
                                if (Setting.indiAlarmList.has(symbol) == false) {
                                    JSONObject al = new JSONObject();
                                    al.put("" + stKey, savedAlert);
                                    Setting.indiAlarmList.put(symbol, al);
                                } else {
                                    Setting.indiAlarmList.getJSONObject(symbol).put("" + stKey, savedAlert);
                                }
                                // Counts and registrations are rebuilt from the real list. All
                                // three maps are committed before the dialog closes. The main list
                                // is refreshed with the index of the last symbol. The alert list
                                // view reloads if it shows this symbol and is dismissed if it
                                // shows another.
                                JSONObject qut = MainActivity.buildRegistry(Setting.indiAlarmList);
                                Setting.indiAlarmCount = qut.getJSONObject("count");
                                Setting.indiRegList = qut.getJSONObject("reg");
                                editor.putString("indi_alarm_list", Setting.indiAlarmList.toString());
                                editor.putString("indi_count_list", Setting.indiAlarmCount.toString());
                                editor.putString("indi_reg_list", Setting.indiRegList.toString());
                                editor.commit();
                                dismiss();
                                try{
                                    MainActivity.instance.refreshIndicatorAlerts(Setting.indiAlarmList.names().length()-1);
                                } catch (Exception ex){}
                                if(AlarmListFragment.symbol.equals(symbol)){
                                    AlarmListFragment.instance.loadAlarms(stKey);
                                } else {
                                    AlarmListFragment.instance.dismiss();
                                }
                            } catch (Exception ex) { }
                        }
                    } else if(response.optInt("t",0) == 4) {
                        try{
                            SharedPreferences prefs = getContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);

                            long stKey = Long.parseLong(editingAlert.getString("id"));
                            Setting.indiAlarmList.getJSONObject(symbol).getJSONObject(""+stKey).put("note", noteEdit.getText().toString());
                            Setting.indiAlarmList.getJSONObject(symbol).getJSONObject(""+stKey).put("sound", ringtoneUri);
                            Setting.indiAlarmList.getJSONObject(symbol).getJSONObject(""+stKey).put("num", Integer.parseInt(numCondSpinner.getSelectedItem().toString()));
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("indi_alarm_list", Setting.indiAlarmList.toString());

                            editor.commit();

                            AlarmListFragment.instance.loadAlarms(stKey);
                            dismiss();
                        } catch (Exception ex) { }
                    } else if(Setting.showErr == true){
                        Toast.makeText(getContext(),"Wrong request !",Toast.LENGTH_LONG).show();
                    }
                }
                else if(response.optInt("s") == 0) {
                    if(Setting.showErr == true){
                        Toast.makeText(getContext(),"Request not accept",Toast.LENGTH_LONG).show();
                    }
                }
                else if(response.optInt("s") == 4) {
                    if(Setting.showErr == true){
                        Toast.makeText(getContext(),"info of Request incorrect",Toast.LENGTH_LONG).show();
                    }
                } else if(response.optInt("s") == 6) {
                    if(Setting.showErr == true){
                        Toast.makeText(getContext(),"Something wrong in parameter.Please contact Admin to fix this issue!",Toast.LENGTH_LONG).show();
                    }
                }
                 else if(response.optInt("s") > 100) {
                    Toast.makeText(getContext(),"You do not have permissions to access the server ("+ response.optInt("s") + "), please reopen the app or wait a moment if you have just purchased.",Toast.LENGTH_LONG).show();
                }
                 else {
                    if(Setting.showErr == true){
                        Toast.makeText(getContext(),"Request error 20",Toast.LENGTH_LONG).show();
                    }
                }
                // Runs after every path above except the zero-key return. A server message in "sm"
                // is then shown in a dialog whatever the status.
                hideProgress();
                if(response.has("sm")){
                    ErrorDialog dialog = new ErrorDialog();
                    ErrorDialog.message = response.optString("sm");
                    dialog.show(MainActivity.instance.getSupportFragmentManager(), "warn");

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures hide the overlay. HTTP 429 gets its own message, and other
                // failures a generic one, both only when showErr is on.
                try{
                    hideProgress();
                    if(Setting.showErr == true){
                        if (error.networkResponse != null && error.networkResponse.statusCode == 429){
                            Toast.makeText(getContext(),"Too many requests, please try again later.",Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getContext(),"Request error 21", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ex) {}
            }
        });
        // Caching is off. The 10000 ms timeout, 0 retries and a 2.0 backoff multiplier mean the
        // request is sent once and fails after one timeout.
        stringRequestPost.setShouldCache(false);
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, 2.0F);
        stringRequestPost.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequestPost);
        return true;
    }
}
