/*
 * Lets the user build one alert condition in a dialog, either a Pattern condition from three fixed
 * rows or a custom condition built from a template in the selected indicator's "info" list.
 * onCreateView binds the views and installs the listeners, then seeds the spinners from
 * IndiAlertDetailFragment.editingCondition when an entry is being edited. showIndicator loads the
 * item's templates, and rebuildParams turns the template chosen in condSpinner into conditionArray
 * and lays out parameter rows whose meaning is recorded in paramRefs and paramKinds. Each row,
 * distance and candle listener writes its value back into conditionArray or distJson, re-renders
 * the preview through buildDescription or buildConditionText, and calls updateDependencies so
 * compatible templates keep the edit. All state is shared through public fields, and order
 * matters: showIndicator must fill infoJson, line1Json and otherIndicatorJson before rebuildParams
 * reads them.
 */
package app.alert.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.callout.RoundRectCallout;
import util.StringUtil;
import html.HtmlUtil;
import tutorial.TutorialManager;
import target.CalloutInfo;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog fragment that builds one alert condition. Type spinner position 1 is a Pattern condition;
 * any other position is a custom indicator condition. Choices come from Setting.indiData. The
 * result goes into IndiAlertDetailFragment.conditions: it is appended for a new condition, or written
 * over the entry at IndiAlertDetailFragment.editingConditionIndex when editing.
 */
public class ConditionFragment extends androidx.fragment.app.DialogFragment implements TutorialManager.TutorialListener {

    /**
     * Sizes linkViews and linkImages. onCreateView binds exactly ten link views and images, and
     * the help loop indexes both arrays by entry position, so help.cnd must not have more entries
     * than this.
     */
    public int linkCount = 10;

    // Help link of the selected indicator or pattern
    public String helpUrl = "";
    /**
     * Any value other than 0 makes openHelp load the URL in the embedded webView instead. The
     * value comes from the optional third element of a "link" or help entry.
     */
    public int helpUrlType = 0; // 0 = default device browser
    /**
     * Parallel arrays: the text and the image at the same index open the same help entry. Both
     * stay INVISIBLE unless help.cnd has an entry for that index.
     */
    public TextView[] linkViews;
    public ImageView[] linkImages;
    /**
     * Group names from the "support" list. Position i matches typeSpinner position i and
     * indicatorNames[i], and each name is also the key of that group's object in Setting.indiData
     * (its "list" and "track_back").
     */
    public ArrayList supportNames;
    /**
     * For each group, the keys of its "list" object sorted in String natural order. Item spinner
     * positions index into these raw names, even after the type listener shows them with
     * underscores replaced by spaces.
     */
    public List<String>[] indicatorNames;
    /**
     * Summary texts shown in condSpinner, one per infoJson template in the same order, built by
     * buildDescription in summary mode.
     */
    public ArrayList indicatorItems;
    /**
     * The "id" of each infoJson template, 1 when absent, parallel to condSpinner positions.
     * indexOfId maps a stored cndID back to a position.
     */
    public int[] indicatorIds;
    public Spinner typeSpinner;
    public Spinner itemSpinner;
    /**
     * Lists the templates of the selected custom indicator, and each selection runs rebuildParams.
     * showIndicator hides it for the Pattern group.
     */
    public Spinner condSpinner;
    /**
     * Custom condition being edited. Element 0 is the left side, element 1 the middle index into
     * CROSS_LABELS, and the optional element 2 the right side. Each side starts with its kind (0
     * price check, 1 user value, 3 to 6 indicator sides, with 5 for another indicator). For
     * indicator sides, element 1 is the line index and element 2 the parameter values. For a value
     * side, element 1 is the value and element 2 holds [min, max]. For a price check, element 1 is
     * the chosen entry and element 2 the price_check row.
     */
    public JSONArray conditionArray;
    /**
     * Pattern result as [period, definition choice, trend]. The Add button builds it, or it is
     * read from the edited entry's "cnd" so showIndicator can restore those choices.
     */
    public JSONArray savedConditionArray; // Will use with Pattern condition

    /**
     * Row 1 choices indexed by a pattern's "type". Types 0 and 1 offer one fixed entry and type 2
     * offers three; only for type 2 does the Add button store the spinner position instead of the
     * type value.
     */
    public static final String[][] TYPE_OPTIONS = {{"Forex"}, {"Classic"}, {"Forex", "Classic", "Forex or Classic"}};
    /**
     * Row 2 choices indexed by a pattern's "trend". Trend 3 hides the Signal row, and only trend 2
     * lets the user pick, with the chosen position stored at save time.
     */
    public static final String[][] TREND_OPTIONS = {{"Bullish"}, {"Bearish"}, {"Bullish", "Bearish"}};
    /**
     * Name of the indicator on the right side. It equals the selected item except for templates
     * whose right side is kind 5, where it comes from that side's element 3. warnText is shown
     * when the two differ, and the parameter spinner listener compares against this name to detect
     * a newly chosen other indicator.
     */
    public String currentIndicatorName="";
    /**
     * Copy of the "Patterns" definition. Its default[0] is [default period, min, max] for the
     * Period row.
     */
    public JSONObject defineJson = new JSONObject();
    /**
     * Copy of the selected pattern's entry, read for its "name", "link", "type", "trend" and "id".
     */
    public JSONObject patternJson = new JSONObject();
    /**
     * Definitions keyed "0" for the left indicator and "2" for the right. The keys match
     * conditionArray indices, so parameter code can look one up with "" + side index.
     */
    public JSONObject otherDefineJson = new JSONObject();
    /**
     * Copy of "otherIndi". Each indicator name maps to "l", the line indexes offered for it, and
     * "d", its default parameter values.
     */
    public JSONObject otherIndicatorJson = new JSONObject();
    /**
     * Line names of the selected item, indexed by the line index a side stores in element 1. An
     * empty name makes the indicator name show instead.
     */
    public JSONArray line1Json = new JSONArray();
    /**
     * Line names of the right-side indicator when it is another indicator (kind 5), indexed like
     * line1Json.
     */
    public JSONArray line2Json = new JSONArray();
    /**
     * Keys of otherIndicatorJson in iterator order, feeding the "Select other Indicator" row.
     */
    public ArrayList otherIndicatorNames;
    /**
     * Copy of the selected item's "info" templates, each with "l", "m", and optional "r", "id",
     * "di", "c1", "c2" and candle names. rebuildParams builds conditionArray from the selected
     * template. updateDependencies and the editing restore write user values back into these
     * templates, so switching templates keeps them.
     */
    public JSONArray infoJson = new JSONArray();
    /**
     * Distance settings as [condition choice, value type, amount]. It is empty when the template
     * has no "di", and then every distance listener does nothing. A value type of 0 shows the
     * amount with " %" in the preview.
     */
    public JSONArray distJson = new JSONArray();
    /**
     * Id of the selected template, saved as "cndID" for custom conditions.
     */
    public int conditionId = 1;
    /**
     * Pattern id stored in the edited entry. showIndicator restores saved pattern choices only
     * while the selected pattern has this id.
     */
    public int groupIndex = 0; // For Pattern condition
    /**
     * "Current" followed by "1 Previous" up to "N Previous", where N is the group's track_back.
     * previousSpinner and the candle rows share it, so their positions mean the same offsets.
     */
    public ArrayList trackBackItems;
    public TextView candleLabel;
    /**
     * -1 means the side has no candle row; otherwise the value is a position in trackBackItems, 0
     * being the current candle. Saved as "c1" and "c2".
     */
    public int candle1Index = -1, candle2Index = -1;
    /**
     * Candle labels from the template ("c_name", "c1_name", "c2_name"). They appear in the label
     * next to previousSpinner, in the candle rows and in the preview text.
     */
    public String candleName = "Candle", candle1Name = "Candle", candle2Name = "Candle";
    /**
     * Id keys written as a side effect of buildDescription, which clears them first. For custom
     * conditions the Add button saves whatever the latest preview left here; for patterns it sets
     * them itself.
     */
    public String id1="",id2="";
    /**
     * Display strings of the form name plus parameter list, set alongside id1 and id2 and saved as
     * "dp1" and "dp2".
     */
    public String displayParam1 ="", displayParam2 ="";

    /**
     * Layout whose constraints are re-cloned after each rebuild. This keeps the cancel button, and
     * the distance block when present, below the last used row.
     */
    public ConstraintLayout constraintLayout;
    public ConstraintSet constraintSet;
    public TextView conditionText, warnText, conditionNameText, distParamLabel;
    public Button infoButton, cancelButton, addButton;

    /**
     * previousSpinner offers trackBackItems. Its position is saved as "c" and appears in the
     * preview only when neither side has a candle row.
     */
    public Spinner previousSpinner, distCondSpinner, distValueSpinner;
    /**
     * Distance amount, parsed as a double into element 2 of distJson.
     */
    public EditText distEditText;
    /**
     * showIndicator restores a saved pattern only when this is 1. Switching to the Pattern group
     * while editing a custom entry therefore starts from defaults.
     */
    public int initialType = -1; // type of the condition being edited, -1 for a new one
    public Spinner[] paramSpinners;
    public static final String[] PRICE_LABELS = new String[]{"Price","Value","Zero Line","Line","Line 1","Line 2","Cloud","Price"};
    /**
     * Indexed by a condition's middle value. The array is static and not final, so onCreateView's
     * replacement from "cond_mid" stays in effect for every later instance.
     */
    public static String[] CROSS_LABELS = new String[]{"Cross Over", "Cross Under", "Over", "Under", "Turn Red To Green", "Turn Green To Red", "Inside", "Cross", "Cloud Change Color"};

    /**
     * Row k shows label k with either input k (tracked in paramRefs) or spinner k (tracked in
     * paramKinds). 23 rows are bound, and every loop uses that literal count.
     */
    public TextView[] paramLabels;
    public EditText[] paramInputs;
    /**
     * For input rows, holds [side index, parameter index], or [side index, -1] for a value side.
     * -100 marks an unused row, and the text watcher treats any row with a non-negative side index
     * as an input.
     */
    public int[][] paramRefs = new int[23][2];
    /**
     * For spinner rows, element 0 is a side index or one of the codes 10 (left line), 11 (other
     * indicator) and 12 (right line). Element 1 is 0 for a price check, 100 or 101 for a candle
     * row, 1 or 3 for the selectors, and 1000 plus j for choice parameter j. -100 marks an unused
     * row.
     */
    public int[][] paramKinds = new int[23][2];
    /**
     * Per-row validation message, cleared to "" on every rebuild. Any entry longer than two
     * characters makes the Add button show it and stop.
     */
    public String[] errorMessages = new String[23];

    // When the same Type(Group) is selected again,
    // showIndicator() is not called again.
    public int initialTypeIndex = 0;
    /**
     * Last item position handled. Together with itemReset, it stops the item listener from
     * reloading the same item and wiping parameter input.
     */
    public int initialItemIndex = 0;
    // Use when user click Indicator item same before.
    // Same id will not call again, That will cause problem with parameters input.
    public boolean itemReset = false;

    /**
     * Embedded help browser, hidden until openHelp is called with a non-zero type.
     */
    public WebView webView = null;

    /**
     * Non-empty while a tip is on screen, which makes showTutorial return early. onTutorialClosed
     * clears it before asking for the next step.
     */
    public ArrayList<CalloutInfo> tutorialList = new ArrayList<>();


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen light AppCompat theme without an action bar for this dialog.
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_NoActionBar);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getDialog().getWindow().setStatusBarColor(Color.parseColor("#eeeeee"));
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.cond_fragment, container, false);

        // setupWebView reads webView, so the view must be bound first.
        webView = v.findViewById(R.id.webview);
        setupWebView();

        linkViews = new TextView[linkCount];
        linkImages = new ImageView[linkCount];
        linkViews[0] = v.findViewById(R.id.cond_link);
        linkViews[1] = v.findViewById(R.id.cond_link1);
        linkViews[2] = v.findViewById(R.id.cond_link2);
        linkViews[3] = v.findViewById(R.id.cond_link3);
        linkViews[4] = v.findViewById(R.id.cond_link4);
        linkViews[5] = v.findViewById(R.id.cond_link5);
        linkViews[6] = v.findViewById(R.id.cond_link6);
        linkViews[7] = v.findViewById(R.id.cond_link7);
        linkViews[8] = v.findViewById(R.id.cond_link8);
        linkViews[9] = v.findViewById(R.id.cond_link9);

        linkImages[0] = v.findViewById(R.id.cond_img);
        linkImages[1] = v.findViewById(R.id.cond_img1);
        linkImages[2] = v.findViewById(R.id.cond_img2);
        linkImages[3] = v.findViewById(R.id.cond_img3);
        linkImages[4] = v.findViewById(R.id.cond_img4);
        linkImages[5] = v.findViewById(R.id.cond_img5);
        linkImages[6] = v.findViewById(R.id.cond_img6);
        linkImages[7] = v.findViewById(R.id.cond_img7);
        linkImages[8] = v.findViewById(R.id.cond_img8);
        linkImages[9] = v.findViewById(R.id.cond_img9);

        // All ten link rows start hidden, and only rows with a help.cnd entry are shown below.
        for (int i = 0; i < linkCount; i++) {
            linkViews[i].setVisibility(View.INVISIBLE);
            linkImages[i].setVisibility(View.INVISIBLE);
        }
        // The whole loop shares one try, so a malformed entry stops it there and leaves every
        // later row hidden.
        try {
            // Each help.cnd entry is [label, url, optional open mode defaulting to 0]. The label
            // is wrapped in underline and font tags before HtmlUtil.fromHtml.
            for (int i = 0; i < Setting.indiData.getJSONObject("help").getJSONArray("cnd").length(); i++) {
                linkViews[i].setVisibility(View.VISIBLE);
                linkImages[i].setVisibility(View.VISIBLE);
                linkViews[i].setText(HtmlUtil.fromHtml("<u><font color='#007BFF'>" + Setting.indiData.getJSONObject("help").getJSONArray("cnd").getJSONArray(i).getString(0) + "</font></u>"));
                // Loop-local values, so each listener keeps its own entry's URL and mode.
                String url = Setting.indiData.getJSONObject("help").getJSONArray("cnd").getJSONArray(i).getString(1);
                int typeUrl = Setting.indiData.getJSONObject("help").getJSONArray("cnd").getJSONArray(i).optInt(2,0);
                // Returning true consumes the touch. openHelp runs only on release.
                linkViews[i].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The listener returns true for every event and acts only on ACTION_UP, so
                        // one tap opens the link once.
                        if (event.getAction() == MotionEvent.ACTION_UP) openHelp(url, typeUrl);
                        return true;
                    }
                });
                linkImages[i].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) openHelp(url,typeUrl);
                        return true;
                    }
                });
            }
        } catch (Exception e) {
        }
        cancelButton = v.findViewById(R.id.button_cond_cancel);
        addButton = v.findViewById(R.id.button_cond_add);
        typeSpinner = v.findViewById(R.id.cond_spinner_type);
        itemSpinner = v.findViewById(R.id.cond_spinner_item);
        condSpinner = v.findViewById(R.id.cond_spinner_cond);
        previousSpinner = v.findViewById(R.id.cond_spinner_previous);
        candleLabel = v.findViewById(R.id.cond_candle);
        conditionText = v.findViewById(R.id.cond_text_gold);
        warnText = v.findViewById(R.id.cond_text_warn);
        conditionNameText = v.findViewById(R.id.add_cond_name);
        infoButton = v.findViewById(R.id.info_bton);
        // The 23 parameter rows are bound one by one. Their order defines the row index k used
        // throughout rebuildParams and the listeners.
        paramSpinners = new Spinner[23];
        paramSpinners[0] = v.findViewById(R.id.cond_spinner_param0);
        paramSpinners[1] = v.findViewById(R.id.cond_spinner_param1);
        paramSpinners[2] = v.findViewById(R.id.cond_spinner_param2);
        paramSpinners[3] = v.findViewById(R.id.cond_spinner_param3);
        paramSpinners[4] = v.findViewById(R.id.cond_spinner_param4);
        paramSpinners[5] = v.findViewById(R.id.cond_spinner_param5);
        paramSpinners[6] = v.findViewById(R.id.cond_spinner_param6);
        paramSpinners[7] = v.findViewById(R.id.cond_spinner_param7);
        paramSpinners[8] = v.findViewById(R.id.cond_spinner_param8);
        paramSpinners[9] = v.findViewById(R.id.cond_spinner_param9);
        paramSpinners[10] = v.findViewById(R.id.cond_spinner_param10);
        paramSpinners[11] = v.findViewById(R.id.cond_spinner_param11);
        paramSpinners[12] = v.findViewById(R.id.cond_spinner_param12);
        paramSpinners[13] = v.findViewById(R.id.cond_spinner_param13);
        paramSpinners[14] = v.findViewById(R.id.cond_spinner_param14);
        paramSpinners[15] = v.findViewById(R.id.cond_spinner_param15);
        paramSpinners[16] = v.findViewById(R.id.cond_spinner_param16);
        paramSpinners[17] = v.findViewById(R.id.cond_spinner_param17);
        paramSpinners[18] = v.findViewById(R.id.cond_spinner_param18);
        paramSpinners[19] = v.findViewById(R.id.cond_spinner_param19);
        paramSpinners[20] = v.findViewById(R.id.cond_spinner_param20);
        paramSpinners[21] = v.findViewById(R.id.cond_spinner_param21);
        paramSpinners[22] = v.findViewById(R.id.cond_spinner_param22);
        paramLabels = new TextView[23];
        paramLabels[0] = v.findViewById(R.id.cond_param0);
        paramLabels[1] = v.findViewById(R.id.cond_param1);
        paramLabels[2] = v.findViewById(R.id.cond_param2);
        paramLabels[3] = v.findViewById(R.id.cond_param3);
        paramLabels[4] = v.findViewById(R.id.cond_param4);
        paramLabels[5] = v.findViewById(R.id.cond_param5);
        paramLabels[6] = v.findViewById(R.id.cond_param6);
        paramLabels[7] = v.findViewById(R.id.cond_param7);
        paramLabels[8] = v.findViewById(R.id.cond_param8);
        paramLabels[9] = v.findViewById(R.id.cond_param9);
        paramLabels[10] = v.findViewById(R.id.cond_param10);
        paramLabels[11] = v.findViewById(R.id.cond_param11);
        paramLabels[12] = v.findViewById(R.id.cond_param12);
        paramLabels[13] = v.findViewById(R.id.cond_param13);
        paramLabels[14] = v.findViewById(R.id.cond_param14);
        paramLabels[15] = v.findViewById(R.id.cond_param15);
        paramLabels[16] = v.findViewById(R.id.cond_param16);
        paramLabels[17] = v.findViewById(R.id.cond_param17);
        paramLabels[18] = v.findViewById(R.id.cond_param18);
        paramLabels[19] = v.findViewById(R.id.cond_param19);
        paramLabels[20] = v.findViewById(R.id.cond_param20);
        paramLabels[21] = v.findViewById(R.id.cond_param21);
        paramLabels[22] = v.findViewById(R.id.cond_param22);
        paramInputs = new EditText[23];
        paramInputs[0] = v.findViewById(R.id.cond_edit_param0);
        paramInputs[1] = v.findViewById(R.id.cond_edit_param1);
        paramInputs[2] = v.findViewById(R.id.cond_edit_param2);
        paramInputs[3] = v.findViewById(R.id.cond_edit_param3);
        paramInputs[4] = v.findViewById(R.id.cond_edit_param4);
        paramInputs[5] = v.findViewById(R.id.cond_edit_param5);
        paramInputs[6] = v.findViewById(R.id.cond_edit_param6);
        paramInputs[7] = v.findViewById(R.id.cond_edit_param7);
        paramInputs[8] = v.findViewById(R.id.cond_edit_param8);
        paramInputs[9] = v.findViewById(R.id.cond_edit_param9);
        paramInputs[10] = v.findViewById(R.id.cond_edit_param10);
        paramInputs[11] = v.findViewById(R.id.cond_edit_param11);
        paramInputs[12] = v.findViewById(R.id.cond_edit_param12);
        paramInputs[13] = v.findViewById(R.id.cond_edit_param13);
        paramInputs[14] = v.findViewById(R.id.cond_edit_param14);
        paramInputs[15] = v.findViewById(R.id.cond_edit_param15);
        paramInputs[16] = v.findViewById(R.id.cond_edit_param16);
        paramInputs[17] = v.findViewById(R.id.cond_edit_param17);
        paramInputs[18] = v.findViewById(R.id.cond_edit_param18);
        paramInputs[19] = v.findViewById(R.id.cond_edit_param19);
        paramInputs[20] = v.findViewById(R.id.cond_edit_param20);
        paramInputs[21] = v.findViewById(R.id.cond_edit_param21);
        paramInputs[22] = v.findViewById(R.id.cond_edit_param22);
        // For parameter "Distance"
        distParamLabel = v.findViewById(R.id.dist_param1);
        distCondSpinner =  v.findViewById(R.id.dist_cond_spinner1);
        distValueSpinner =  v.findViewById(R.id.dist_value_spinner1);
        distEditText =  v.findViewById(R.id.dist_edit_param1);

        int eId = IndiAlertDetailFragment.editingConditionIndex;
        // The Update label appears only when the edited index lies inside the current conditions
        // array.
        if (eId >= 0 && IndiAlertDetailFragment.conditions != null && eId < IndiAlertDetailFragment.conditions.length()) {
            addButton.setText("Update");
        }
        // Labels from config override the defaults
        JSONArray json = Setting.indiData.optJSONArray("cond_mid");
        // A missing or empty "cond_mid" keeps the built-in labels.
        if (json != null && json.length() > 0) {
            CROSS_LABELS = new String[json.length()];
            for (int i = 0; i < json.length(); i++) {
                CROSS_LABELS[i] = json.optString(i);
            }
        }

        // Every row gets the same three listeners. Each watcher or spinner callback re-reads all
        // 23 rows rather than only the one that changed, so it does not matter which row fired.
        for (int i = 0; i < 23; i++) {
            paramInputs[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Parsing empty or partial text such as "" or "-" throws, and the catch skips
                    // both validation and the preview. The previous error state therefore stays
                    // until a parsable value is typed.
                    try {
                        if (typeSpinner.getSelectedItemPosition() == 1) { // Pattern Condition
                            // Pattern mode validates only row 0, the Period, against default[0] =
                            // [default, min, max]. With min 2 and max 100, typing 150 stores
                            // "Period must be between 2-100", shows it and turns the text red.
                            int min = defineJson.getJSONArray("default").getJSONArray(0).getInt(1);
                            int max = defineJson.getJSONArray("default").getJSONArray(0).getInt(2);
                            int vp = Integer.valueOf(paramInputs[0].getText().toString());
                            if (vp >= min && vp <= max) {
                                errorMessages[0] = "";
                                paramInputs[0].setTextColor(getResources().getColor(R.color.color_black));
                            } else {
                                errorMessages[0] = paramLabels[0].getText().toString() + " must be between " + min + "-" + max;
                                Toast.makeText(getContext(), errorMessages[0], Toast.LENGTH_LONG).show();
                                paramInputs[0].setTextColor(getResources().getColor(R.color.colorDown));
                            }
                            conditionText.setText(buildConditionText());
                        } else {
                            // Custom mode revalidates every input row on each keystroke, so an
                            // invalid row shows its message again whenever any row is edited.
                            for (int k = 0; k < 23; k++) {
                                if (paramRefs[k][0] >= 0) {
                                    // -1 in the parameter slot marks a value side, handled in the
                                    // else branch with limits taken from the side itself.
                                    if (paramRefs[k][1] != -1) {
                                        // The parameter kind comes from the definition's "param"
                                        // list and defaults to 7 when absent. Kind 7 is validated
                                        // as an integer and every other kind as a decimal.
                                        int controlType = otherDefineJson.getJSONObject("" + paramRefs[k][0]).getJSONArray("param").optInt(paramRefs[k][1], 7);
                                        if (controlType == 7) { // type N
                                            int min = otherDefineJson.getJSONObject("" + paramRefs[k][0]).getJSONArray("default").getJSONArray(paramRefs[k][1]).getInt(1);
                                            int max = otherDefineJson.getJSONObject("" + paramRefs[k][0]).getJSONArray("default").getJSONArray(paramRefs[k][1]).getInt(2);
                                            // default[j] is [default, min, max, excluded values].
                                            // With excluded values [0, 5], the message ends with
                                            // ", different 0;5".
                                            JSONArray skipValue = otherDefineJson.getJSONObject("" + paramRefs[k][0]).getJSONArray("default").getJSONArray(paramRefs[k][1]).getJSONArray(3);
                                            int vp = Integer.valueOf(paramInputs[k].getText().toString());
                                            String skipText = "";
                                            if (skipValue.length() > 0) {
                                                skipText += ", different ";
                                                for (int i = 0; i < skipValue.length(); i++) {
                                                    skipText += skipValue.getInt(i);
                                                    if (i < skipValue.length() - 1) {
                                                        skipText += ";";
                                                    }
                                                }
                                            }
                                            // A value is accepted only inside the inclusive range
                                            // and outside the excluded values. Only then is it
                                            // written into the side's parameter array at index j,
                                            // so a rejected value leaves the last accepted one in
                                            // conditionArray.
                                            if (vp >= min && vp <= max && !containsInt(skipValue, vp)) {
                                                errorMessages[k] = "";
                                                paramInputs[k].setTextColor(getResources().getColor(R.color.color_black));
                                                conditionArray.getJSONArray(paramRefs[k][0]).getJSONArray(2).put(paramRefs[k][1], Integer.valueOf(paramInputs[k].getText().toString()));
                                            } else {
                                                errorMessages[k] = paramLabels[k].getText().toString() + " must be between " + min + "-" + max + skipText;
                                                Toast.makeText(getContext(), errorMessages[k], Toast.LENGTH_LONG).show();
                                                paramInputs[k].setTextColor(getResources().getColor(R.color.colorDown));
                                            }
                                        } else { // Type: A
                                            // Decimal parameters follow the same rules with
                                            // doubles. Limits and excluded values go through
                                            // BigDecimal.toPlainString, so the message never shows
                                            // exponent notation.
                                            double min = otherDefineJson.getJSONObject("" + paramRefs[k][0]).getJSONArray("default").getJSONArray(paramRefs[k][1]).getDouble(1);
                                            double max = otherDefineJson.getJSONObject("" + paramRefs[k][0]).getJSONArray("default").getJSONArray(paramRefs[k][1]).getDouble(2);
                                            JSONArray skipValue = otherDefineJson.getJSONObject("" + paramRefs[k][0]).getJSONArray("default").getJSONArray(paramRefs[k][1]).getJSONArray(3);
                                            double vp = Double.parseDouble(paramInputs[k].getText().toString());
                                            String skipText = "";
                                            if (skipValue.length() > 0) {
                                                skipText += ", different ";
                                                for (int i = 0; i < skipValue.length(); i++) {
                                                    skipText += BigDecimal.valueOf(skipValue.getDouble(i)).toPlainString();
                                                    if (i < skipValue.length() - 1) {
                                                        skipText += ";";
                                                    }
                                                }
                                            }
                                            if (vp < min || vp > max || containsDouble(skipValue, vp)) {
                                                errorMessages[k] = paramLabels[k].getText().toString() + " must be between " + BigDecimal.valueOf(min).toPlainString() + "-" + BigDecimal.valueOf(max).toPlainString() + skipText;
                                                paramInputs[k].setTextColor(getResources().getColor(R.color.colorDown));
                                                Toast.makeText(getContext(), errorMessages[k], Toast.LENGTH_LONG).show();
                                            } else {
                                                errorMessages[k] = "";
                                                paramInputs[k].setTextColor(getResources().getColor(R.color.color_black));
                                                conditionArray.getJSONArray(paramRefs[k][0]).getJSONArray(2).put(paramRefs[k][1], Double.parseDouble(paramInputs[k].getText().toString()));
                                            }
                                        }
                                    } else {
                                        // A value side keeps its own limits in element 2 as [min,
                                        // max] and its value in element 1.
                                        double min = conditionArray.getJSONArray(paramRefs[k][0]).getJSONArray(2).getDouble(0);
                                        double max = conditionArray.getJSONArray(paramRefs[k][0]).getJSONArray(2).getDouble(1);
                                        double vp = Double.parseDouble(paramInputs[k].getText().toString());
                                        if (vp < min || vp > max) {
                                            errorMessages[k] = paramLabels[k].getText().toString() + " must be between " + BigDecimal.valueOf(min).toPlainString() + "-" + BigDecimal.valueOf(max).toPlainString();
                                            paramInputs[k].setTextColor(getResources().getColor(R.color.colorDown));
                                            Toast.makeText(getContext(), errorMessages[k], Toast.LENGTH_LONG).show();
                                        } else {
                                            errorMessages[k] = "";
                                            paramInputs[k].setTextColor(getResources().getColor(R.color.color_black));
                                            conditionArray.getJSONArray(paramRefs[k][0]).put(1, Double.parseDouble(paramInputs[k].getText().toString()));
                                        }
                                    }
                                }
                            }
                            // Custom Mode: Update conditionText
                            conditionText.setText(buildDescription(true,
                                    indicatorNames[typeSpinner.getSelectedItemPosition()].get(itemSpinner.getSelectedItemPosition()),
                                    currentIndicatorName,
                                    otherDefineJson.optJSONObject("0"),
                                    otherDefineJson.optJSONObject("2"),
                                    conditionArray.getJSONArray(0),
                                    conditionArray.getInt(1),
                                    conditionArray.optJSONArray(2),
                                    line1Json,
                                    line2Json));
                            // Copies the edit into compatible templates so it survives a change in
                            // condSpinner.
                            updateDependencies();
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            // TextView vs EditText
            paramLabels[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The touch listener consumes every touch on a label. Only the price-check
                    // label, whose text rebuildParams sets, shows a hint, and only on press.
                    if (((TextView) v).getText().toString().indexOf("Price To Check Condition") >= 0) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Toast.makeText(getContext(), "Price for check condition only.Not use for calculator Indicator", Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                }
            });

            // All spinner change handler has one: onItemSelected
            paramSpinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (typeSpinner.getSelectedItemPosition() == 1) { // Pattern Condition
                            conditionText.setText(buildConditionText());
                        } else {
                            // Unused rows have a negative code and are skipped. Input rows are
                            // skipped too, because their paramKinds entries stay -100.
                            for (int k = 0; k < 23; k++) {
                                if (paramKinds[k][0] >= 0) {
                                    if (paramKinds[k][1] == 0) { // Price check selection
                                        // Kind 0 stores the price-check choice in the side's
                                        // element 1.
                                        conditionArray.getJSONArray(paramKinds[k][0]).put(1, paramSpinners[k].getSelectedItemPosition());
                                    } else {
                                        // Code 11 with a new name loads that indicator's
                                        // definition into key "2" and its line names. It then
                                        // resets the right side to its first offered line, its
                                        // default parameters and its name, rebuilds every row, and
                                        // returns because the row layout changes. The right side
                                        // array is the one stored in the selected template, so
                                        // rebuildParams reads the new name back from it.
                                        if (paramKinds[k][0] == 11 && !paramSpinners[k].getSelectedItem().toString().equals(currentIndicatorName)) { // Select Other indicator
                                            currentIndicatorName = paramSpinners[k].getSelectedItem().toString();
                                            otherDefineJson.put("2", new JSONObject(Setting.indiData.getJSONObject("define").getJSONObject(currentIndicatorName).toString()));
                                            line2Json = new JSONArray(Setting.indiData.getJSONObject((String) supportNames.get(typeSpinner.getSelectedItemPosition())).getJSONObject("list").getJSONObject(currentIndicatorName).getJSONArray("line").toString());
                                            conditionArray.getJSONArray(2).put(1, otherIndicatorJson.getJSONObject(currentIndicatorName).getJSONArray("l").getInt(0)); // default line index
                                            conditionArray.getJSONArray(2).put(2, otherIndicatorJson.getJSONObject(currentIndicatorName).getJSONArray("d")); // default parameter
                                            conditionArray.getJSONArray(2).put(3, currentIndicatorName);// default indicator name
                                            rebuildParams(typeSpinner.getSelectedItemPosition(), itemSpinner.getSelectedItemPosition());
                                            return;
                                        } else if (paramKinds[k][0] == 12) { // Select other indicator line
                                            // Code 12 maps the spinner position through the other
                                            // indicator's "l" list to the real line index of the
                                            // right side.
                                            conditionArray.getJSONArray(2).put(1, otherIndicatorJson.getJSONObject(currentIndicatorName).getJSONArray("l").getInt(paramSpinners[k].getSelectedItemPosition()));
                                        } else if (paramKinds[k][0] == 10) { // Select left indicator line
                                            // Code 10 maps the position through the selected
                                            // item's "l" list in otherIndicatorJson to the left
                                            // line index.
                                            conditionArray.getJSONArray(0).put(1, otherIndicatorJson.getJSONObject(indicatorNames[typeSpinner.getSelectedItemPosition()].get(itemSpinner.getSelectedItemPosition())).getJSONArray("l").getInt(paramSpinners[k].getSelectedItemPosition()));
                                        } else if (paramKinds[k][1] == 100) {
                                            // Candle rows store only the position. It reaches the
                                            // preview, the saved "c1" and "c2", and, through
                                            // updateDependencies, the templates.
                                            candle1Index = paramSpinners[k].getSelectedItemPosition();
                                        } else if (paramKinds[k][1] == 101) {
                                            candle2Index = paramSpinners[k].getSelectedItemPosition();
                                        } else if (paramKinds[k][1] >= 1000) { // Choice parameter value
                                            // Choice parameter j stores the spinner position at
                                            // index j of the side's parameter array.
                                            conditionArray.getJSONArray(paramKinds[k][0]).getJSONArray(2).put(paramKinds[k][1] - 1000, paramSpinners[k].getSelectedItemPosition());
                                        }
                                    }
                                }
                            }// end of for

                            // Custom Mode: Update conditionText
                            conditionText.setText(buildDescription(true,
                                    indicatorNames[typeSpinner.getSelectedItemPosition()].get(itemSpinner.getSelectedItemPosition()),
                                    currentIndicatorName,
                                    otherDefineJson.optJSONObject("0"),
                                    otherDefineJson.optJSONObject("2"),
                                    conditionArray.getJSONArray(0),
                                    conditionArray.getInt(1),
                                    conditionArray.optJSONArray(2),
                                    line1Json,
                                    line2Json));
                            updateDependencies();
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            }); // End of setOnItemSelectedListener for all condition param spinner
        }// end of for loop

        // The distance listeners act only when distJson is non-empty, that is, when the selected
        // template has "di". distJson is the template's own array, so these writes also land in
        // infoJson.
        distCondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if(distJson.length()>0) {
                        // Element 0 is the distance condition; 0 suppresses the dist suffix in
                        // buildDescription.
                        distJson.put(0, distCondSpinner.getSelectedItemPosition());
                        try {
                            conditionText.setText(buildDescription(true,
                                    indicatorNames[typeSpinner.getSelectedItemPosition()].get(itemSpinner.getSelectedItemPosition()),
                                    currentIndicatorName,
                                    otherDefineJson.optJSONObject("0"),
                                    otherDefineJson.optJSONObject("2"),
                                    conditionArray.getJSONArray(0),
                                    conditionArray.getInt(1),
                                    conditionArray.optJSONArray(2),
                                    line1Json,
                                    line2Json));
                        } catch (Exception ex) {
                        }
                        updateDependencies();
                    }
                } catch (Exception ex) {
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        }); // End of distCondSpinner
        distValueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if(distJson.length()>0) {
                        // Element 1 is the value type; 0 shows the amount as a percentage.
                        distJson.put(1, distValueSpinner.getSelectedItemPosition());
                        try {
                            conditionText.setText(buildDescription(true,
                                    indicatorNames[typeSpinner.getSelectedItemPosition()].get(itemSpinner.getSelectedItemPosition()),
                                    currentIndicatorName,
                                    otherDefineJson.optJSONObject("0"),
                                    otherDefineJson.optJSONObject("2"),
                                    conditionArray.getJSONArray(0),
                                    conditionArray.getInt(1),
                                    conditionArray.optJSONArray(2),
                                    line1Json,
                                    line2Json));
                        } catch (Exception ex) {
                        }
                        updateDependencies();
                    }
                } catch (Exception ex) {
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        }); // End of distValueSpinner
        distEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if(distJson.length()>0) {
                        // Unparsable text throws before anything changes, so the amount keeps its
                        // last parsed value.
                        distJson.put(2, Double.parseDouble(distEditText.getText().toString()));
                        try {
                            conditionText.setText(buildDescription(true,
                                    indicatorNames[typeSpinner.getSelectedItemPosition()].get(itemSpinner.getSelectedItemPosition()),
                                    currentIndicatorName,
                                    otherDefineJson.optJSONObject("0"),
                                    otherDefineJson.optJSONObject("2"),
                                    conditionArray.getJSONArray(0),
                                    conditionArray.getInt(1),
                                    conditionArray.optJSONArray(2),
                                    line1Json,
                                    line2Json));
                        } catch (Exception ex) {
                        }
                        updateDependencies();
                    }
                } catch (Exception ex) {
                }
            }
        }); // End of distEditText
        // Use thr same constraintLayout for whole screen in this fragment
        try {
            constraintLayout = v.findViewById(R.id.cond_content);
            constraintSet = new ConstraintSet();
            // Falls back to the type spinner's parent when the layout has no cond_content view.
            if (constraintLayout == null) constraintLayout = (ConstraintLayout) typeSpinner.getParent();
        } catch (Exception ex) {Log.v("camap", "mConstraintLayout s fail");}

        // Default values for CONDITION dialog
        try {
            // Labels for the distance condition and the value type come from the "dist_cond" and
            // "dist_value_type" lists.
            distCondSpinner.setAdapter(new ArrayAdapter(getContext(), R.layout.spiner_indi_item, Setting.toStringList(Setting.indiData.getJSONArray("dist_cond"))));
            distValueSpinner.setAdapter(new ArrayAdapter(getContext(), R.layout.spiner_indi_item, Setting.toStringList(Setting.indiData.getJSONArray("dist_value_type"))));
        }catch (Exception ex) { Log.v("dist",ex.toString());
        }
        // Reset so a new condition never restores pattern values; it is set below only when
        // editing.
        initialType = -1;
        try {
            supportNames = Setting.toStringList(Setting.indiData.getJSONArray("support"));
            typeSpinner.setAdapter(new ArrayAdapter(getContext(), R.layout.spiner_indi_item, supportNames));
            int indexType = 0;
            int itemIndex = 0;
            int tmp = 0;
            if(IndiAlertDetailFragment.editingConditionIndex >= 0) {
                // Group stored with the edited entry. A negative value is treated as group 0.
                indexType = IndiAlertDetailFragment.editingCondition.optInt("type",0);
                if(indexType < 0) indexType = 0; // type not been set yet.
                initialType = indexType;
            }
            // Seeding initialTypeIndex with the same position makes a type callback for that
            // position return early instead of reloading the item list.
            initialTypeIndex = indexType;
            typeSpinner.setSelection(indexType, false);
            indicatorNames = new List[supportNames.size()];
            for (int i = 0; i < supportNames.size(); i++) {
                // Sorting makes spinner positions independent of JSON key order. The item index
                // found below is a position in this sorted list.
                indicatorNames[i] = Setting.toStringList(Setting.indiData.getJSONObject((String) supportNames.get(i)).getJSONObject("list").names());
                Collections.sort(indicatorNames[i]); // sort a-z
            }
            if(IndiAlertDetailFragment.editingConditionIndex >= 0) {
                // When editing, the item is found by its stored name in the sorted list of the
                // stored group.
                itemIndex = indicatorNames[indexType].indexOf(IndiAlertDetailFragment.editingCondition.getString("name"));
                itemSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spiner_indi_item, indicatorNames[indexType]));
            }else {
                itemSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spiner_indi_item, indicatorNames[0]));
            }
            // Seeded to the restored position while itemReset is false. The item listener's
            // callback for that position then returns early, so showIndicator does not wipe the
            // restored state.
            initialItemIndex = itemIndex;
            itemSpinner.setSelection(itemIndex, false);
            // Fills trackBackItems, which rebuildParams needs for candle rows.
            refreshTrackBack();

            // Loads infoJson and the related tables for the group. The editing restore below
            // writes into this fresh infoJson.
            showIndicator(indexType, itemIndex);
            // Change current condition(Changing existing alert)
            try {
                if (IndiAlertDetailFragment.editingConditionIndex < 0) {
                    tmp = 0;
                } else {
                    // Candle positions and the previous-candle choice come back from "c1", "c2"
                    // and "c". -1 leaves a side without a candle row.
                    candle1Index = IndiAlertDetailFragment.editingCondition.optInt("c1",-1);
                    candle2Index = IndiAlertDetailFragment.editingCondition.optInt("c2",-1);
                    int previousIndex = IndiAlertDetailFragment.editingCondition.optInt("c",0);
                    previousSpinner.setSelection(previousIndex);
                    // Only group 0 restores a custom condition here. Pattern entries are restored
                    // inside showIndicator through initialType.
                    if(indexType == 0) { // Only in case type=0 will loop for matched indicator conditionId
                        conditionArray = IndiAlertDetailFragment.editingCondition.getJSONArray("cnd");
                        // distJson becomes the stored "di" array, and the template below receives
                        // the same array.
                        if(IndiAlertDetailFragment.editingCondition.has("di")) distJson = IndiAlertDetailFragment.editingCondition.getJSONArray("di");
                        conditionId = IndiAlertDetailFragment.editingCondition.optInt("cndID", 1);
                        // Position of the stored template in condSpinner, or 0 if the id no longer
                        // exists.
                        tmp = indexOfId(conditionId);
                        for (int i = 0; i < infoJson.length(); i++) {
                            if (infoJson.getJSONObject(i).optInt("id", 1) == conditionId) {
                                // A stored price side with only two elements, [0, choice], lacks
                                // the price_check row, so the template's full left side replaces
                                // it. The next line does the same for the right side.
                                if (conditionArray.getJSONArray(0).optInt(0) == 0 && conditionArray.getJSONArray(0).length() == 2) conditionArray.put(0, infoJson.getJSONObject(i).getJSONArray("l"));
                                if (conditionArray.length() >= 3 && conditionArray.getJSONArray(2).optInt(0) == 0 && conditionArray.getJSONArray(2).length() == 2) conditionArray.put(2, infoJson.getJSONObject(i).getJSONArray("r"));
                                // The stored sides are put into the matching template because
                                // rebuildParams rebuilds conditionArray from infoJson. Without
                                // this, the dialog would show the template defaults instead of the
                                // saved values.
                                infoJson.getJSONObject(i).put("l", conditionArray.getJSONArray(0));
                                infoJson.getJSONObject(i).put("m", conditionArray.getInt(1));
                                if (conditionArray.length() >= 3) infoJson.getJSONObject(i).put("r", conditionArray.getJSONArray(2));
                                // Distance and candle values are copied only when both the
                                // template and the stored entry have the key.
                                if (infoJson.getJSONObject(i).has("di") && IndiAlertDetailFragment.editingCondition.has("di")) infoJson.getJSONObject(i).put("di", IndiAlertDetailFragment.editingCondition.getJSONArray("di"));
                                if (infoJson.getJSONObject(i).has("c1") && IndiAlertDetailFragment.editingCondition.has("c1")) infoJson.getJSONObject(i).put("c1", IndiAlertDetailFragment.editingCondition.optInt("c1",-1));
                                if (infoJson.getJSONObject(i).has("c2") && IndiAlertDetailFragment.editingCondition.has("c2")) infoJson.getJSONObject(i).put("c2", IndiAlertDetailFragment.editingCondition.optInt("c2",-1));
                                // Save current select candle name
                                candleName = infoJson.getJSONObject(i).optString("c_name","Candle");
                                candle1Name = infoJson.getJSONObject(i).optString("c1_name","Candle");
                                candle2Name = infoJson.getJSONObject(i).optString("c2_name","Candle");
                                break;
                            }
                        }// end of matching conditionId
                        // Spreads the restored values to the other compatible templates as well.
                        updateDependencies();
                    }//end of indexType if
                }
            } catch (Exception ex) {
            }
            if(indexType == 0) {
                // The condSpinner listener is not attached yet, so rebuildParams is called
                // explicitly for the restored template. For a new condition tmp stays 0 and the
                // first template is used.
                condSpinner.setSelection(tmp, false);
                rebuildParams(indexType, itemIndex);
            }

            // Changing the group reloads the item list with underscores shown as spaces and
            // refreshes the candle list. showIndicator runs later from the item listener, and
            // itemReset forces that listener to act even if the item position stays the same.
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // At tutorial step 7, the Info-button tip is offered again each time a group
                    // is chosen, because that step only advances in the Pattern group.
                    if(Setting.tutoIndiAlertCond == 7) showTutorial();
                    if(initialTypeIndex == typeSpinner.getSelectedItemPosition()) return; // Same Type already so no calling showIndicator() again
                    itemReset = true;
                    initialTypeIndex = typeSpinner.getSelectedItemPosition();
                    // Change item spinner according to type spinner
                    try {
                        ArrayList l2 = new ArrayList<>();
                        for (int i2 = 0; i2 < indicatorNames[typeSpinner.getSelectedItemPosition()].size(); i2++) {
                            l2.add(indicatorNames[typeSpinner.getSelectedItemPosition()].get(i2).replace("_"," "));
                        }
                        // The new adapter starts at position 0, so the item listener, forced by
                        // itemReset, loads that first item.
                        itemSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spiner_indi_item, l2));
                        refreshTrackBack();
                    }catch (Exception ex) {}
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) { } });

            // Hidden until an item with a "link" is selected.
            infoButton.setVisibility(View.INVISIBLE);
            itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Avoid handling the same item twice
                    if(initialItemIndex != itemSpinner.getSelectedItemPosition() || itemReset) {
                        // Clearing itemReset here allows only one forced reload per group change.
                        itemReset = false;
                        initialItemIndex = itemSpinner.getSelectedItemPosition();
                    }else{
                        return;
                    }
                    try {
                        showIndicator(typeSpinner.getSelectedItemPosition(), itemSpinner.getSelectedItemPosition());
                        // Pattern items show their own name and take the help link from
                        // patternJson. Custom items take it from the left definition currently
                        // stored under "0".
                        if (typeSpinner.getSelectedItemPosition() == 1) { // #_Pattern Condition
                            conditionNameText.setText(patternJson.getString("name"));
                            if (patternJson.has("link")) {
                                // A "link" array is [label, url, optional mode].
                                helpUrl = patternJson.getJSONArray("link").getString(1);
                                helpUrlType = patternJson.getJSONArray("link").optInt(2,0);
                                infoButton.setVisibility(View.VISIBLE);
                                infoButton.setEnabled(true);
                            } else {
                                helpUrl = "";
                                infoButton.setVisibility(View.INVISIBLE);
                                infoButton.setEnabled(false);
                            }
                        } else { // #_Custom condition
                            if (otherDefineJson.optJSONObject("0") != null && otherDefineJson.optJSONObject("0").has("link")) {
                                helpUrl = otherDefineJson.optJSONObject("0").getJSONArray("link").getString(1);
                                helpUrlType = otherDefineJson.optJSONObject("0").getJSONArray("link").optInt(2,0);
                                infoButton.setVisibility(View.VISIBLE);
                                infoButton.setEnabled(true);
                            } else {
                                helpUrl = "";
                                infoButton.setVisibility(View.INVISIBLE);
                                infoButton.setEnabled(false);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) { }
            });
            infoButton.setOnClickListener(new View.OnClickListener() { // Opens the definition link
                @Override
                public void onClick(View view) {
                    try {
                        // Only URLs longer than five characters are opened, which skips the "" set
                        // when there is no link. Each opening logs a "view_define_info" event with
                        // an empty bundle.
                        if (helpUrl.length() > 5) {
                            openHelp(helpUrl,helpUrlType);
                            Bundle bundle = new Bundle();
                            MainActivity.instance.analytics.logEvent("view_define_info", bundle);
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            condSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Each template choice rebuilds all rows. Values edited earlier are kept
                    // because they were written into that template's arrays.
                    rebuildParams(typeSpinner.getSelectedItemPosition(),itemSpinner.getSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            }); // End of setOnItemSelectedListener for condition list
            // The previous-candle choice only changes the preview; its position is read directly
            // when saving.
            previousSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (typeSpinner.getSelectedItemPosition() == 1) { // #_Pattern
                        conditionText.setText(buildConditionText());
                    } else if (typeSpinner.getSelectedItemPosition() == 0) { // #_Custom
                        try{
                            conditionText.setText(buildDescription(true,
                                    indicatorNames[typeSpinner.getSelectedItemPosition()].get(itemSpinner.getSelectedItemPosition()),
                                    currentIndicatorName,
                                    otherDefineJson.optJSONObject("0"),
                                    otherDefineJson.optJSONObject("2"),
                                    conditionArray.getJSONArray(0),
                                    conditionArray.getInt(1),
                                    conditionArray.optJSONArray(2),
                                    line1Json,
                                    line2Json));
                        }catch (Exception ex) {
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            }); // End of setOnItemSelectedListener for Previous candle list
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Entries stay null until showIndicator or rebuildParams clears them. A
                        // null entry throws here, and the catch shows the generic toast.
                        for (int j = 0; j < errorMessages.length; j++) {
                            if (errorMessages[j].length() > 2) {
                                Toast.makeText(getContext(), errorMessages[j], Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        // Save param values for show into condition Button
                        if (typeSpinner.getSelectedItemPosition() == 1) {
                            // Pattern result is [period, definition choice, trend]. The definition
                            // uses the spinner only for type 2 (position 0, 1 or 2 over
                            // TYPE_OPTIONS[2]); other types store the type itself. The trend uses
                            // the spinner only for trend 2 and otherwise stores the trend value, 3
                            // when absent.
                            savedConditionArray = new JSONArray();
                            savedConditionArray.put(0, Integer.valueOf(paramInputs[0].getText().toString()));
                            if (patternJson.optInt("type",0) == 2) { // Type = Forex, Classic or Both
                                savedConditionArray.put(1, Integer.valueOf(paramSpinners[1].getSelectedItemPosition()));
                            } else {
                                savedConditionArray.put(1, patternJson.optInt("type", 0));
                            }
                            if(patternJson.optInt("trend",3) == 2) { // Trend = Bullish(0), Bearish(1), or Both(2)
                                savedConditionArray.put(2,Integer.valueOf(paramSpinners[2].getSelectedItemPosition()));
                            }else {
                                savedConditionArray.put(2,patternJson.optInt("trend",3));
                            }
                        }
                        // InfoJson template
                        JSONObject condJson = new JSONObject();
                        // Fields common to both groups: "c" is the previous-candle position, "c1"
                        // and "c2" the candle rows, "type" the group position, and "name" the raw
                        // item name from indicatorNames.
                        condJson.put("c", previousSpinner.getSelectedItemPosition());
                        condJson.put("c1", candle1Index);
                        condJson.put("c2", candle2Index);
                        condJson.put("type", typeSpinner.getSelectedItemPosition());
                        condJson.put("name", indicatorNames[typeSpinner.getSelectedItemPosition()].get(itemSpinner.getSelectedItemPosition()));
                        if (typeSpinner.getSelectedItemPosition() == 1) {// #_Pattern type
                            // Pattern ids: id1 is "-", the group label, "-", then the period. id2
                            // is the period digits followed directly by the pattern id, so period
                            // 14 with id 3 gives "143".
                            id1 = "-" + typeSpinner.getSelectedItem().toString() + "-" + savedConditionArray.getInt(0);
                            id2 = "" + savedConditionArray.getInt(0) + patternJson.optInt("id",0);
                            // With period 14 and "Forex" selected, this yields the item name
                            // followed by "(14,Forex)".
                            displayParam1 = indicatorNames[typeSpinner.getSelectedItemPosition()].get(itemSpinner.getSelectedItemPosition()) + "(" + savedConditionArray.getInt(0) + "," + paramSpinners[1].getSelectedItem().toString() + ")";
                            displayParam2 = "";
                        }
                        // For custom conditions, these four values are whatever the latest
                        // buildDescription call left; every listener refreshes them after an edit.
                        condJson.put("id1", id1);
                        condJson.put("id2", id2);
                        condJson.put("dp1", displayParam1);
                        condJson.put("dp2", displayParam2);
                        if (typeSpinner.getSelectedItemPosition() == 1) { // Pattern
                            condJson.put("cnd", savedConditionArray);
                            condJson.put("cndID", patternJson.optInt("id", 0));
                        } else { // Custom Condition
                            // The custom condition is stored as conditionArray itself, together
                            // with the template id. "di" is added only when the template has a
                            // distance.
                            condJson.put("cnd", conditionArray);
                            condJson.put("cndID", conditionId);
                            if(distJson.length()>0) condJson.put("di",distJson);
                        }
                        // The preview text also serves as the duplicate key for new conditions.
                        condJson.put("condStr", conditionText.getText().toString());
                        if (IndiAlertDetailFragment.editingConditionIndex < 0) {
                            // Skip a condition with the same text
                            boolean isExisting = false;
                            // A new condition whose text matches an existing one is not added. The
                            // dialog still refreshes the parent and closes, with no message.
                            for (int i = 0; i < IndiAlertDetailFragment.conditions.length(); i++) {
                                if (IndiAlertDetailFragment.conditions.getJSONObject(i).getString("condStr").toString().equals(condJson.getString("condStr"))) {
                                    isExisting = true;
                                    break;
                                }
                            }
                            if (!isExisting) IndiAlertDetailFragment.conditions.put(condJson);
                        }else {
                            // Fields this dialog does not edit ("ev", "req", "tf") are carried
                            // over from the old entry before it is replaced in place.
                            if(IndiAlertDetailFragment.editingCondition.has("ev")) condJson.put("ev", IndiAlertDetailFragment.editingCondition.optInt("ev",0));
                            if(IndiAlertDetailFragment.editingCondition.has("req")) condJson.put("req", IndiAlertDetailFragment.editingCondition.optInt("req",0));
                            if(IndiAlertDetailFragment.editingCondition.has("tf")) condJson.put("tf", IndiAlertDetailFragment.editingCondition.optString("tf","M1"));
                            IndiAlertDetailFragment.conditions.put(IndiAlertDetailFragment.editingConditionIndex, condJson); // Update if found
                        }
                        // Notify IndiAlertDetailFragment for updating information
                        IndiAlertDetailFragment.instance.refreshConditions();
                        dismiss();
                    } catch (Exception ex) {
                        // Any failure, including unparsable period text or a null error entry,
                        // keeps the dialog open with this message.
                        Toast.makeText(getContext(), "Please check the condition values!", Toast.LENGTH_LONG).show();
                    }
                }// end of Add() button handler
            });
        }catch (Exception ex) {
        }// end of Spinner Tab

        return v;
    }

    @Override
    public final void onTutorialClosed() {
        try {
            // Persists every tutorial counter, not only this dialog's, with commit so the values
            // are written before the next tip starts.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("tuto_price_tab", Setting.tutoPriceTab);
            editor.putInt("tuto_indi_symbol_tab", Setting.tutoIndiSymbolTab);
            editor.putInt("tuto_price_add", Setting.tutoPriceAdd);
            editor.putInt("tuto_indi_alert_list", Setting.tutoIndiAlertList);
            editor.putInt("tuto_indi_alert_detail", Setting.tutoIndiAlertDetail);
            editor.putInt("tuto_indi_alert_cond", Setting.tutoIndiAlertCond);
            editor.commit();

            // Clearing the list first lets showTutorial pass its early return and show the step
            // the counter now points to.
            tutorialList.clear();
            showTutorial();
        } catch (Exception ex) {
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new OverlayDialog(this, requireContext(), getTheme());
        // Touches outside the dialog do not cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new SpinnerResetShowListener(this));
        return dialog;
    }

    public final void showTutorial() {
        try {
            // Returns while a tip is still listed. Each step sets the counter before its tip
            // closes, so onTutorialClosed saves the advanced value and asks for the next step. At
            // step 7 outside the Pattern group nothing is shown, and the chain waits for the type
            // listener.
            if (tutorialList.size() > 0) return;
            // Each call shows one step and moves the counter 0 through 8. Step 7 only advances in
            // the Pattern group, and 8 ends it. Steps are chained by onTutorialClosed.
            if (Setting.tutoIndiAlertCond == 0) {
                showTutorialTip(typeSpinner, "Tap to select Indicator or Pattern group",'b');
                Setting.tutoIndiAlertCond = 1;
            }else if (Setting.tutoIndiAlertCond == 1){
                showTutorialTip(itemSpinner, "Tap to select Indicator/Pattern",'b');
                Setting.tutoIndiAlertCond = 2;
            }else if (Setting.tutoIndiAlertCond == 2){
                showTutorialTip(previousSpinner, "Tap to select candle for check condition\nNote: You can see more detail by click Guide & Tips\nat bottom of this screen",'b');
                Setting.tutoIndiAlertCond = 3;
            }else if (Setting.tutoIndiAlertCond == 3){
                showTutorialTip(condSpinner, "Tap to select Type of condition",'b');
                Setting.tutoIndiAlertCond = 4;
            }else if (Setting.tutoIndiAlertCond == 4){
                showTutorialTip(paramSpinners[0], "Input your custom parameter here",'b');
                Setting.tutoIndiAlertCond = 5;
            }else if (Setting.tutoIndiAlertCond == 5){
                showTutorialTip(addButton, "Tap to add condition",'b');
                Setting.tutoIndiAlertCond = 6;
            }else if (Setting.tutoIndiAlertCond == 6){
                showTutorialTip(linkViews[0], "Tap to see Guide & Tips",'b');
                Setting.tutoIndiAlertCond = 7;
            }else if (Setting.tutoIndiAlertCond == 7 && typeSpinner.getSelectedItemPosition() == 1){ // Only Pattern Group will has Info button
                showTutorialTip(infoButton,"Tap to see all Patterns definition",'b');
                Setting.tutoIndiAlertCond = 8;
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Linear search of indicatorIds. With ids [1, 4, 7], id 4 gives position 1 and id 9 gives 0.
     */
    public final int indexOfId(int idVal){
        for(int i=0;i<indicatorIds.length;i++){
            if(indicatorIds[i] == idVal){
                return i;
            }
        }
        return 0; // not matched, default to the first condition
    }
    // #_Custom Mode: Will build proper description text with argument data
    public final String buildDescription(boolean withParams, String indicatorName1, String indicatorName2, JSONObject defineJson1, JSONObject defineJson2, JSONArray leftJson, int middle, JSONArray rightJson, JSONArray line1Json, JSONArray line2Json){
        String s = "";
        // True once the left side is an indicator of kind 3 to 5. It decides whether the right
        // side is described with its own line names.
        boolean dealType = false; // left side is an indicator line
        boolean paramsBuilt = false; // parameter text already added
        id1 = "";
        id2 = "";
        displayParam1 = "";
        displayParam2 = "";
        try {
            if (leftJson.getInt(0) == 3 || leftJson.getInt(0) == 4 || leftJson.getInt(0) == 5) {//customs
                if (withParams) {// For button display
                    displayParam1 = indicatorName1 + buildParamList(leftJson.getJSONArray(2),defineJson1);
                    s = displayParam1 + " " + line1Json.getString(leftJson.getInt(1));
                    // Candle suffix: position 0 gives "(Curr Candle)" and position 2 gives "(2
                    // Prev Candles)" with the default name.
                    if(candle1Index >= 0 && withParams) s += "("+(candle1Index==0 ? "Curr "+candle1Name+")": candle1Index+" Prev "+candle1Name+"s)");
                    id1 = buildParamText(indicatorName1 ,leftJson.getJSONArray(2),defineJson1);
                    paramsBuilt = true;
                } else {// For summary display(list view)
                    // Summary mode names the left line, or the indicator when the line name is
                    // empty. When the right side is another indicator, it names the left indicator
                    // instead.
                    if (indicatorName1.equals(indicatorName2)) {
                        s = line1Json.getString(leftJson.getInt(1)).length() > 0 ? line1Json.getString(leftJson.getInt(1)) : indicatorName1;
                    } else {
                        s = indicatorName1;
                    }
                }
                dealType = true;
            }else if(leftJson.getInt(0) == 1) { // Value
                if(withParams) { // Buttton Condition text
                    // A value side shows the number stored in element 1 in the full text and just
                    // "Value" in the summary.
                    s = leftJson.get(1).toString();
                }else{ // Summary info
                    s = PRICE_LABELS[leftJson.getInt(0)];
                }
            } else if(leftJson.getInt(0) == 0) {
                if(withParams) {
                    // The price text is entry element 1 of price_check row element 2.
                    String priceCheckText = Setting.indiData.getJSONArray("price_check").getJSONArray(leftJson.getInt(2)).optString(leftJson.getInt(1));
                    // Cxxx(open,2 Prev candles)
                    if(candle1Index >= 0 && withParams) {
                        s = PRICE_LABELS[leftJson.getInt(0)] + "(" + priceCheckText + "," + (candle1Index==0 ? "Curr "+candle1Name+")": candle1Index+" Prev "+candle1Name+"s)");
                        // Only the item named "Price" sets the display and id fields from a price
                        // side.
                        if(indicatorName1.equals("Price")){
                            displayParam1 = indicatorName1;
                            id1 = buildParamText(indicatorName1,new JSONArray(),defineJson1);
                        }
                    } else
                    s = PRICE_LABELS[leftJson.getInt(0)] + "(" + priceCheckText + ")";
                }else { //summary
                    s = PRICE_LABELS[leftJson.getInt(0)];
                }
            } else {
                // Any other left kind, such as 6, shows only its label here; its parameters are
                // prefixed at the end.
                s = PRICE_LABELS[leftJson.getInt(0)];
            }
            // Add middle text
            s += " " + CROSS_LABELS[middle];

            if(rightJson != null) {
                if (rightJson.length() > 0) {
                    if (rightJson.getInt(0) == 3 || rightJson.getInt(0) == 4 || rightJson.getInt(0) == 5) {//customs
                        // With indicators of different kinds on both sides, the right side shows
                        // its own indicator, parameters and line from line2Json.
                        if (dealType && leftJson.getInt(0) != rightJson.getInt(0)) {
                            if (withParams) {
                                displayParam2 = indicatorName2 + buildParamList(rightJson.getJSONArray(2),defineJson2);
                                s += " " + displayParam2 + " " + line2Json.getString(rightJson.getInt(1));
                                if(candle2Index >= 0 && withParams) s += "("+(candle2Index==0 ? "Curr "+candle2Name+")": candle2Index+" Prev "+candle2Name+"s)");
                                id2 = buildParamText(indicatorName2 ,rightJson.getJSONArray(2),defineJson2);
                                paramsBuilt = true;
                            } else {
                                // In the summary, the same indicator on both sides names the right
                                // line from line1Json; otherwise a generic phrase is used.
                                if (indicatorName1.equals(indicatorName2)) { // Turn red to green on left, line2 on right
                                    s += line1Json.getString(rightJson.getInt(1)).length() > 0 ? " " + line1Json.getString(rightJson.getInt(1)) : " other " + indicatorName2;
                                } else {
                                    s += " other indicator";
                                }
                            }
                        } else {
                            // Same kind on both sides, or a left side that is not an indicator:
                            // the right line name comes from line1Json. An empty name shows the
                            // right indicator with its parameters instead.
                            if (withParams) {
                                if (line1Json.getString(rightJson.getInt(1)).length() == 0) { // Set to empty will not show linename, i.e custom indicator
                                    displayParam2 = indicatorName2 + buildParamList(rightJson.getJSONArray(2),defineJson2);
                                    s += " " + displayParam2;
                                    if (candle2Index >= 0 && withParams)
                                        s += "(" + (candle2Index == 0 ? "Curr " + candle2Name + ")" : candle2Index + " Prev " + candle2Name + "s)");
                                    id2 = buildParamText(indicatorName2, rightJson.getJSONArray(2), defineJson2);
                                    paramsBuilt = true;
                                } else {
                                    s += " " + line1Json.getString(rightJson.getInt(1));
                                    if (candle2Index >= 0 && withParams)
                                        s += "(" + (candle2Index == 0 ? "Curr " + candle2Name + ")" : candle2Index + " Prev " + candle2Name + "s)");
                                }
                            } else {
                                s += line1Json.getString(rightJson.getInt(1)).length() > 0 ? " " + line1Json.getString(rightJson.getInt(1)) : " " + indicatorName2;
                            }
                        }
                    } else if (rightJson.getInt(0) == 1) { //right side > user input value
                        if(withParams) {
                            // formatNumber keeps "50.0" as it is and trims extra zeros only after
                            // a non-zero digit.
                            s += " " + formatNumber(rightJson.getDouble(1));
                        } else {
                            s += " " + PRICE_LABELS[rightJson.getInt(0)]; // summary
                        }
                    } else if (rightJson.getInt(0) == 0) {
                        if(withParams){
                            // Same lookup as for the left price side.
                            String priceCheckText = Setting.indiData.getJSONArray("price_check").getJSONArray(rightJson.getInt(2)).optString(rightJson.getInt(1));
                            if (candle2Index >= 0 && withParams) {
                                s += " " + PRICE_LABELS[rightJson.getInt(0)] + "(" + priceCheckText + "," + (candle2Index == 0 ? "Curr " + candle2Name + ")" : candle2Index + " Prev " + candle2Name + "s)");
                                if(indicatorName1.equals("Price")) {
                                    displayParam2 = indicatorName2;
                                    id2 = buildParamText(indicatorName2, new JSONArray(), defineJson1);
                                }
                            } else {
                                s += " " + PRICE_LABELS[rightJson.getInt(0)] + "(" + priceCheckText + ")";
                            }
                        }else{ // Summary show
                            s += " " + PRICE_LABELS[rightJson.getInt(0)];
                        }
                    } else {
                        s += " " + PRICE_LABELS[rightJson.getInt(0)];
                    }
                }
            }
            // Parameters not added yet
            if (!paramsBuilt && withParams) {
                // When parameters are still missing and the left side is neither an indicator nor
                // kind 6, the right indicator's list is prefixed as "Name(...): ", unless the
                // right side is a value. The else branch can only be kind 6, because an indicator
                // left side with withParams has already built its parameters.
                if (!dealType && leftJson.getInt(0) != 6) {
                    if (rightJson.optInt(0, 1) != 1) {
                        displayParam2 = indicatorName2 + buildParamList(rightJson.getJSONArray(2),defineJson2);
                        s = displayParam2 + ": " + s;
                        id2 = buildParamText(indicatorName2, rightJson.getJSONArray(2), defineJson2);
                    }
                } else { // Cloud change color
                    displayParam1 = indicatorName1 + buildParamList(leftJson.getJSONArray(2),defineJson1);
                    s = displayParam1 + " " + s;
                    id1 = buildParamText(indicatorName1, leftJson.getJSONArray(2), defineJson1);
                }
            }
        }catch (Exception ex) {
        }
        // Candle names are already part of the text when candle indexes are used
        if(candle1Index < 0 && candle2Index < 0)
            s = StringUtil.newBuilder(s).append(previousSpinner.getSelectedItemPosition() != 0 && withParams ? StringUtil.appendAndBuild(StringUtil.newBuilder(" - (At ").append(previousSpinner.getSelectedItem().toString()).append(" "),candleName,")") : "").toString();
        // The distance suffix appears only when a distance exists and its condition is not 0. An
        // amount of 0.5 with value type 0 appends ",dist(" plus the condition label plus " 0.5
        // %)"; any other value type omits the percent sign.
        if(withParams && distJson.length()>0 && distJson.optInt(0,0) != 0){
            s += ","+"dist(" + distCondSpinner.getSelectedItem().toString()+" "+(distJson.optInt(1,0) == 0 ? BigDecimal.valueOf(distJson.optDouble(2,0)).toPlainString()+" %" : BigDecimal.valueOf(distJson.optDouble(2,0)).toPlainString()) + ")";
        }
        return s;
    }
    // Trims trailing zeros after the decimal point
    public final String formatNumber(double number) {
        // BigDecimal.valueOf turns 1.0E-4 into "0.00010", which the loop trims to "0.0001". When
        // only zeros follow the point, as in "50.0", the loop reaches the point and returns the
        // text unchanged.
        String digit = BigDecimal.valueOf(number).toPlainString().toString();
        if (digit.equals("0.0")) return digit;
        if(digit.indexOf(".") < 0) return digit; // In case 100 or 1000
        for (int i = digit.length() - 1; i >= 0; i--) {
            if (!digit.substring(i,i+1).equals("0")) {
                if (digit.substring(i,i+1).equals("."))
                    return digit;
                else
                    return digit.substring(0, i+1);
            }
        }
        return digit;
    }

    /** Builds the id key from the name and parameter values */
    public final String buildParamText(String indexName,JSONArray indicatorParam, JSONObject define){
        // Starts from StringUtil.concat("-", indexName) and appends "-" plus one token per
        // parameter. Kinds 14, 15 and 16 become names from "price_type", "ma_method" and
        // "volume_type" at the stored index, kind 7 gives the integer, and any other kind gives
        // formatNumber of the double. A missing "param" entry counts as kind 7. Parameters [14,
        // 2.0] with kinds [7, 13] append "-14-2.0".
        String strParamKey = StringUtil.concat("-", indexName);
        try {
            for (int i = 0; i < indicatorParam.length(); i++) {
                if(define.getJSONArray("param").optInt(i,7) == 14 || define.getJSONArray("param").optInt(i,7) == 15 || define.getJSONArray("param").optInt(i,7) == 16){
                    String paramNameText = "";
                    if(define.getJSONArray("param").optInt(i,7) == 14) paramNameText = Setting.indiData.getJSONArray("price_type").optString(indicatorParam.optInt(i,0),"PRICE_CLOSE"); // 0,1,2,...
                    else if(define.getJSONArray("param").optInt(i,7) == 15) paramNameText = Setting.indiData.getJSONArray("ma_method").optString(indicatorParam.optInt(i,0),"SMA"); // 0,1,2,...
                    else if(define.getJSONArray("param").optInt(i,7) == 16) paramNameText = Setting.indiData.getJSONArray("volume_type").optString(indicatorParam.optInt(i,0),"VOLUME_TICK"); // 0,1,2,...
                    strParamKey +=  "-"+paramNameText;
                }else if(define.getJSONArray("param").optInt(i,7) == 7){
                    strParamKey +=  "-"+indicatorParam.getInt(i);
                }else{
                    strParamKey +=  "-"+ formatNumber(indicatorParam.getDouble(i));
                }
            }
        }catch (Exception ex){
        }
        // A parse failure stops the loop, and the key built so far is returned.
        return strParamKey;
    }
    // #_displayText1: userText(Name(param) Line1) : userText(Name(param) Line2)
    public final String buildParamList(JSONArray paramJson, JSONObject defineJson){
        // Returns "" for no parameters, otherwise "(a,b,...)".
        String strParamList = "";
        if(paramJson.length()>0) strParamList += "(";
        try {
            for (int i = 0; i < paramJson.length(); i++) {
                if (defineJson.getJSONArray("param").optInt(i, 7) == 14 || defineJson.getJSONArray("param").optInt(i, 7) == 15 || defineJson.getJSONArray("param").optInt(i, 7) == 16) {
                    // A choice parameter with a single allowed option is left out. If it is the
                    // last parameter, the trailing comma is swapped for ")", so [14, 0] with such
                    // a second choice gives "(14)". If it is the only parameter, the lone "("
                    // collapses to "".
                    if(defineJson.getJSONArray("default").getJSONArray(i).length() > 1) {
                        String paramNameText = "";
                        if (defineJson.getJSONArray("param").optInt(i, 7) == 14) {
                            paramNameText = Setting.indiData.getJSONArray("price_type").optString(paramJson.optInt(i, 0), "PRICE_CLOSE"); // 0,1,2,...
                        } else if (defineJson.getJSONArray("param").optInt(i, 7) == 15) {
                            paramNameText = Setting.indiData.getJSONArray("ma_method").optString(paramJson.optInt(i, 0), "MODE_SMA"); // 0,1,2,...
                        } else if (defineJson.getJSONArray("param").optInt(i, 7) == 16) {
                            paramNameText = Setting.indiData.getJSONArray("volume_type").optString(paramJson.optInt(i, 0), "VOLUME_TICK"); // 0,1,2,...
                        }
                        strParamList += paramNameText + (i < paramJson.length() - 1 ? "," : ")");
                    }else{ // Only 1 param for those param types
                        if(i == paramJson.length()-1) strParamList = strParamList.length() > 1 ? strParamList.substring(0, strParamList.length() - 1) + ")" : "";
                    }
                } else {
                    // Kind 13 goes through formatNumber; other numeric kinds print the stored JSON
                    // value as it is.
                    if (defineJson.getJSONArray("param").optInt(i, 7) == 13) {
                        strParamList += formatNumber(paramJson.getDouble(i)) + "" + (i < paramJson.length() - 1 ? "," : ")");
                    }else{
                        strParamList += paramJson.get(i).toString() + ((i < paramJson.length() - 1) ? "," : ")");
                    }
                }
            }
        }catch (Exception ex){
        }
        return strParamList;
    }
    // Pattern mode: builds the condition text
    public final String buildConditionText(){
        // Text takes the form item(period,definition) followed by the trend and " Signal". The
        // definition appears only while row 1 is visible and the trend only while row 2 is. A
        // previous-candle position above 0 adds a suffix built from its label and candleName. Item
        // Name with period 14, Forex and Bullish gives "Name(14,Forex) Bullish Signal".
        String cText = itemSpinner.getSelectedItem().toString()+"("+paramInputs[0].getText().toString();
        if(paramSpinners[1].getVisibility() == View.VISIBLE) cText += ","+paramSpinners[1].getSelectedItem().toString()+")";
        else cText = StringUtil.concat(cText, ")");
        return StringUtil.newBuilder(paramSpinners[2].getVisibility() == View.VISIBLE ? cText+" "+paramSpinners[2].getSelectedItem().toString()+" Signal" : StringUtil.concat(cText, " Signal"))
                .append(previousSpinner.getSelectedItemPosition() == 0 ? "" : StringUtil.appendAndBuild(StringUtil.newBuilder(" - (At ").append(previousSpinner.getSelectedItem().toString()).append(" "),candleName,")")).toString();
    }

    public final void refreshTrackBack() {
        // Update track back Spinner
        int trackBack = 0;
        try {
            // Number of previous candles the group allows, or 0 when missing or on error.
            trackBack = Setting.indiData.getJSONObject((String) supportNames.get(typeSpinner.getSelectedItemPosition())).optInt("track_back", 0);
        } catch (Exception ex) {
        }
        trackBackItems = new ArrayList<>();
        trackBackItems.add("Current");
        // With track_back 2, the list is "Current", "1 Previous", "2 Previous".
        for (int i = 0; i < trackBack; i++) {
            try {
                trackBackItems.add((i + 1) + " Previous");
            } catch (Exception ex) {
            }
        }
        // Replacing the adapter resets previousSpinner to position 0, so callers that restore a
        // saved position must do so afterwards.
        previousSpinner.setAdapter(new ArrayAdapter(getContext(), R.layout.spiner_indi_item, trackBackItems));
        // With no previous candles, both the spinner and its label are hidden.
        if (trackBack == 0) {
            previousSpinner.setVisibility(View.INVISIBLE);
            candleLabel.setVisibility(View.INVISIBLE);
        }else {
            previousSpinner.setVisibility(View.VISIBLE);
            candleLabel.setVisibility(View.VISIBLE);
        }
    }

    // For background update and reset parameters
    public final void rebuildParams(int type, int position){
        // Rebuilds the custom editor for the template selected in condSpinner. It clears all rows,
        // loads the left definition and the distance, and builds conditionArray from the template.
        // It then lays out rows per side (candle row, other-indicator selectors, parameters, right
        // line selector), syncs the templates, re-anchors the layout and refreshes the preview.
        // "SMA" is only a starting value, replaced from the item list.
        String indicatorName2 = "SMA";
        currentIndicatorName = "SMA";// initialize Param default indicator
        // Next free row. After the loop it equals the number of rows used.
        int k = 0; // row index
        try {
            // Reset all items
            for (int j = 0; j < 23; j++) {
                // Every row is hidden and its refs and kinds reset to -100, so the listeners
                // ignore rows left over from the previous template.
                paramLabels[j].setVisibility(View.INVISIBLE);
                paramInputs[j].setVisibility(View.INVISIBLE);
                paramSpinners[j].setVisibility(View.INVISIBLE);
                paramRefs[j][0] = -100;
                paramRefs[j][1] = -100;
                paramKinds[j][0] = -100;
                paramKinds[j][1] = -100;
                paramInputs[j].setTextColor(getResources().getColor(R.color.color_black));
                errorMessages[j] = "";
            }
            // The left indicator is always the selected item, looked up by position in the raw
            // sorted names.
            indicatorName2 = indicatorNames[type].get(position);
            // The copy through toString keeps edits away from Setting.indiData.
            otherDefineJson.put("0", new JSONObject(Setting.indiData.getJSONObject("define").getJSONObject(indicatorName2).toString()));
            // Shows the definition's "name" as the condition title.
            conditionNameText.setText(otherDefineJson.getJSONObject("0").getString("name"));
            // Reset distJson
            distJson = new JSONArray();
            // Without "di", the distance block is hidden and disabled, and distJson stays empty.
            if(!infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).has("di")){ // No result has Distance paramater
                distValueSpinner.setVisibility(View.INVISIBLE);   distValueSpinner.setEnabled(false);
                distCondSpinner.setVisibility(View.INVISIBLE);    distCondSpinner.setEnabled(false);
                distEditText.setVisibility(View.INVISIBLE);       distEditText.setEnabled(false);
                distParamLabel.setVisibility(View.INVISIBLE);     distParamLabel.setEnabled(false);
            }else {
                // distJson is the template's own array, so distance edits persist in the template.
                distJson = infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).getJSONArray("di"); // sync conditionArray vs infoJson
                distCondSpinner.setSelection(distJson.optInt(0));
                distValueSpinner.setSelection(distJson.optInt(1));
                // Setting the text fires the distance watcher, which writes the same amount back.
                distEditText.setText(""+BigDecimal.valueOf(distJson.optDouble(2)).toPlainString());
                distValueSpinner.setVisibility(View.VISIBLE);   distValueSpinner.setEnabled(true);
                distCondSpinner.setVisibility(View.VISIBLE);    distCondSpinner.setEnabled(true);
                distEditText.setVisibility(View.VISIBLE);       distEditText.setEnabled(true);
                distParamLabel.setVisibility(View.VISIBLE);     distParamLabel.setEnabled(true);
            }
            // Custom Mode:
            conditionArray = new JSONArray();
            // Candle rows and names come from the template, replacing any values from the previous
            // template.
            candle1Index = infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).optInt("c1", -1);
            candle2Index = infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).optInt("c2", -1);
            candleName = infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).optString("c_name", "Candle");
            candle1Name = infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).optString("c1_name", "Candle");
            candle2Name = infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).optString("c2_name", "Candle");
            // A side with a candle row gets its own spinner row instead of previousSpinner.
            if (candle1Index >= 0 || candle2Index >= 0) { // Candle rows are added to the params instead
                previousSpinner.setVisibility(View.INVISIBLE); // Hide candle name spinner
                previousSpinner.setEnabled(false);
                candleLabel.setVisibility(View.INVISIBLE);
            } else {
                // previousSpinner is shown here only for group 0.
                if (type == 0) {
                    previousSpinner.setVisibility(View.VISIBLE); // Show candle name spinner
                    previousSpinner.setEnabled(true);
                    candleLabel.setVisibility(View.VISIBLE);
                    candleLabel.setText(candleName + " To Check:");
                }
            }
            // The template's side arrays are placed in conditionArray as the same objects, since
            // JSONArray.put stores the reference. Edits to them therefore also change the
            // template.
            conditionArray.put(infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).getJSONArray("l"));// left condition
            conditionArray.put(infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).getInt("m"));// middle condition
            if (infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).has("r")) {// right condition
                // A right side of kind 5 names another indicator in element 3, and that
                // indicator's definition and line names are loaded for the right side.
                if (infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).getJSONArray("r").optInt(0) == 5) {
                    currentIndicatorName = infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).getJSONArray("r").optString(3);
                    otherDefineJson.put("2", new JSONObject(Setting.indiData.getJSONObject("define").getJSONObject(currentIndicatorName).toString())); // Other indicator
                    line2Json = new JSONArray(Setting.indiData.getJSONObject((String) supportNames.get(type)).getJSONObject("list").getJSONObject(currentIndicatorName).getJSONArray("line").toString()); // Other indicator
                } else {
                    // Otherwise the right side shares the left indicator, so warnText stays
                    // hidden.
                    currentIndicatorName = indicatorName2;
                    otherDefineJson.put("2", new JSONObject(Setting.indiData.getJSONObject("define").getJSONObject(indicatorName2).toString())); // Same right indicator
                }
                conditionArray.put(infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).getJSONArray("r"));
            }
            conditionId = infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).optInt("id", 1);
            // Check for same indicator type
            boolean sameType = false;
            // sameType is true only when both sides are indicator sides of different kinds 3 to 5,
            // for example left 3 and right 5. Both sides then show their own rows, with " 1" and "
            // 2" added to the labels.
            if (conditionArray.length() == 3 && conditionArray.getJSONArray(2).length() > 0) {
                sameType = (conditionArray.getJSONArray(0).getInt(0) == 3 || conditionArray.getJSONArray(0).getInt(0) == 4 || conditionArray.getJSONArray(0).getInt(0) == 5) &&
                        (conditionArray.getJSONArray(2).getInt(0) == 3 || conditionArray.getJSONArray(2).getInt(0) == 4 || conditionArray.getJSONArray(2).getInt(0) == 5) &&
                        conditionArray.getJSONArray(0).getInt(0) != conditionArray.getJSONArray(2).getInt(0);
            }
            String pStr = "";
            int customSides = 0; // count of indicator sides
            for (int i = 0; i < conditionArray.length(); i++) {
                // Element 1 is the middle index, not a side.
                if(i==1) continue;// middle condition was deal
                if(sameType) pStr = (i==0 ? "1" : (i==2 ? "2" :""));
                JSONArray tmpArray = conditionArray.getJSONArray(i);
                // An empty side array adds no rows.
                if (tmpArray.length() == 0) continue;
                int tt = tmpArray.getInt(0);
                // Candle row for a side that has a candle index, placed before the side's other
                // rows.
                if(i == 0 && candle1Index >= 0 || i == 2 && candle2Index >= 0){ // Candle index row
                    paramLabels[k].setVisibility(View.VISIBLE); // show text label
                    paramLabels[k].setText(i==0 ? candle1Name : candle2Name);
                    paramSpinners[k].setVisibility(View.VISIBLE);
                    paramSpinners[k].setAdapter(new ArrayAdapter<>(getContext(), R.layout.spiner_item_left, trackBackItems));
                    paramKinds[k][0] = i;// Same type in side;
                    paramKinds[k][1] = (i==0?100:101);// candle name kind
                    paramSpinners[k].setSelection(i==0 ? candle1Index : candle2Index);
                    k++; // Next spinner row
                }
                if (tt == 3 || tt == 4 || tt == 5 || tt == 6) {// Custom or customs
                    customSides++;
                    // customSides counts indicator sides of kinds 3 to 6. When both sides are
                    // indicator sides but not sameType, such as 3 and 3, the second side is
                    // skipped because it shares the first side's parameters.
                    if (sameType || customSides != 2) { // The same indicator on both sides shows its params once
                        // A right side of kind 5 first gets two selector rows: the left
                        // indicator's line (code 10) and the other indicator's name (code 11).
                        if (tt == 5 && i == 2) { // #_Other Indicator, also will add button for select Other indicator
                            ArrayList l = new ArrayList();
                            JSONArray tmpOtherArray = otherIndicatorJson.getJSONObject(indicatorName2).getJSONArray("l");
                            int selectedIndex = 0;
                            for (int j = 0; j < tmpOtherArray.length(); j++) {
                                if (line1Json.getString(tmpOtherArray.getInt(j)).equals("")) { // Will display indicator name in case empty string
                                    l.add(indicatorName2);
                                } else {
                                    l.add(line1Json.getString(tmpOtherArray.getInt(j)));
                                }
                                // Preselects the entry whose line index equals the left side's
                                // current line.
                                if (tmpOtherArray.getInt(j) == conditionArray.getJSONArray(0).getInt(1)) {
                                    selectedIndex = j;
                                }
                            }
                            paramLabels[k].setVisibility(View.VISIBLE); // show text label
                            paramLabels[k].setText("Select % Line".replace("%", indicatorName2));
                            paramSpinners[k].setVisibility(View.VISIBLE);
                            paramSpinners[k].setAdapter(new ArrayAdapter<>(getContext(), R.layout.spiner_item_1, l));
                            paramSpinners[k].setSelection(selectedIndex);
                            paramKinds[k][0] = 10;// Other indicator left line
                            paramKinds[k][1] = 1;// Select Line
                            k++;
                            // Select other indicator
                            paramLabels[k].setVisibility(View.VISIBLE); // show text label
                            paramLabels[k].setText("Select other Indicator");
                            paramSpinners[k].setVisibility(View.VISIBLE);
                            paramSpinners[k].setAdapter(new ArrayAdapter<>(getContext(), R.layout.spiner_item_1, otherIndicatorNames));
                            // Preselects the name stored in the right side's element 3.
                            paramSpinners[k].setSelection(otherIndicatorNames.indexOf(tmpArray.optString(3)));
                            paramKinds[k][0] = 11;// Other indicator name selecting
                            paramKinds[k][1] = 3;// Select Indicator
                            k++;
                        }
                        // Parameter rows for side i read the definition stored under "" + i, that
                        // is, "0" for the left and "2" for the right.
                        for (int j = 0; j < otherDefineJson.getJSONObject("" + i).getJSONArray("param").length(); j++) {
                            if (otherDefineJson.getJSONObject("" + i).getJSONArray("param").optInt(j, 7) == 14
                                    || otherDefineJson.getJSONObject("" + i).getJSONArray("param").optInt(j, 7) == 15
                                    || otherDefineJson.getJSONObject("" + i).getJSONArray("param").optInt(j, 7) == 16) {// Choice parameters
                                // Choice parameters (kinds 14, 15, 16) get a spinner only when
                                // more than one option is allowed. Its entries are the config
                                // names for the indexes listed in default[j].
                                if(otherDefineJson.getJSONObject("" + i).getJSONArray("default").getJSONArray(j).length() > 1) {
                                    paramLabels[k].setVisibility(View.VISIBLE); // show text label
                                    paramLabels[k].setText(otherDefineJson.getJSONObject("" + i).getJSONArray("pname").optString(j, "Param") + " " + pStr);
                                    paramSpinners[k].setVisibility(View.VISIBLE);
                                    ArrayList list = new ArrayList<>();
                                    for (int i2 = 0; i2 < otherDefineJson.getJSONObject("" + i).getJSONArray("default").getJSONArray(j).length(); i2++) {
                                        if (otherDefineJson.getJSONObject("" + i).getJSONArray("param").optInt(j, 7) == 14) {
                                            list.add(Setting.indiData.getJSONArray("price_type").optString(otherDefineJson.getJSONObject("" + i).getJSONArray("default").getJSONArray(j).getInt(i2), "PRICE_CLOSE"));
                                        } else if (otherDefineJson.getJSONObject("" + i).getJSONArray("param").optInt(j, 7) == 15) {
                                            list.add(Setting.indiData.getJSONArray("ma_method").optString(otherDefineJson.getJSONObject("" + i).getJSONArray("default").getJSONArray(j).getInt(i2), "PRICE_CLOSE"));
                                        } else if (otherDefineJson.getJSONObject("" + i).getJSONArray("param").optInt(j, 7) == 16) {
                                            list.add(Setting.indiData.getJSONArray("volume_type").optString(otherDefineJson.getJSONObject("" + i).getJSONArray("default").getJSONArray(j).getInt(i2), "PRICE_CLOSE"));
                                        }
                                    }
                                    paramSpinners[k].setAdapter(new ArrayAdapter<>(getContext(), R.layout.spiner_item_left, list));
                                    // The stored value is used as the spinner position, and the
                                    // listener stores the position back, so values round-trip as
                                    // positions within default[j].
                                    paramSpinners[k].setSelection(tmpArray.getJSONArray(2).optInt(j,0),false);
                                    paramKinds[k][0] = i; // left indicator side;
                                    paramKinds[k][1] = j+1000; // Special condition DataType
                                    k++;
                                }
                            } else { // Normal data type(Number)
                                paramLabels[k].setVisibility(View.VISIBLE); // show text label
                                paramLabels[k].setText(((String) otherDefineJson.getJSONObject("" + i).getJSONArray("pname").optString(j, "Param")) + " " + pStr);
                                paramInputs[k].setVisibility(View.VISIBLE);
                                // Kind 7 accepts signed integers only; other kinds accept signed
                                // decimals.
                                paramInputs[k].setInputType(otherDefineJson.getJSONObject("" + i).getJSONArray("param").optInt(j, 7) == 7 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                                // The hint shows the allowed range as min-max from default[j].
                                paramInputs[k].setHint(otherDefineJson.getJSONObject("" + i).getJSONArray("default").getJSONArray(j).get(1) + "-" + otherDefineJson.getJSONObject("" + i).getJSONArray("default").getJSONArray(j).get(2));
                                // Kind 13 is shown through toPlainString, and other kinds show the
                                // stored JSON value as it is. setText fires the row's watcher,
                                // which validates the value and writes it back.
                                paramInputs[k].setText(otherDefineJson.getJSONObject("" + i).getJSONArray("param").optInt(j, 7) == 13 ? BigDecimal.valueOf(tmpArray.getJSONArray(2).optDouble(j, 0)).toPlainString() : tmpArray.getJSONArray(2).opt(j).toString()); //opt(j): will get Integer or double value from json array
                                paramRefs[k][0] = i; // index of conditionArray
                                paramRefs[k][1] = j; //index type N in  default and param
                                // A parameter whose min equals max is hidden, but it still
                                // occupies the row and the watcher still validates it.
                                if (otherDefineJson.getJSONObject("" + i).getJSONArray("default").getJSONArray(j).get(1).equals(otherDefineJson.getJSONObject("" + i).getJSONArray("default").getJSONArray(j).get(2))) {
                                    paramLabels[k].setVisibility(View.INVISIBLE);
                                    paramInputs[k].setVisibility(View.INVISIBLE);
                                }
                                k++;
                            }
                        } //end of for param
                        // For a kind 5 right side, the right line selector (code 12) follows its
                        // parameter rows and lists names from line2Json.
                        if(tt == 5 && i == 2) { // #_Other Indicator, also will add button for select Other indicator parameters value
                            ArrayList l = new ArrayList();
                            JSONArray tmpOtherArray = otherIndicatorJson.getJSONObject(tmpArray.optString(3)).getJSONArray("l");
                            int selectedIndex = 0;
                            for (int j = 0; j < tmpOtherArray.length(); j++) {
                                if (line2Json.getString(tmpOtherArray.getInt(j)).equals("")) { // Will display indicator name in case empty string
                                    l.add(tmpArray.optString(3));
                                } else {
                                    l.add(line2Json.getString(tmpOtherArray.getInt(j)));
                                }
                                if (tmpOtherArray.getInt(j) == tmpArray.getInt(1)) {
                                    selectedIndex = j;
                                }
                            }
                            paramLabels[k].setVisibility(View.VISIBLE); // show text label
                            paramLabels[k].setText("Select % Line".replace("%",tmpArray.optString(3)));
                            paramSpinners[k].setVisibility(View.VISIBLE);
                            paramSpinners[k].setAdapter(new ArrayAdapter<>(getContext(), R.layout.spiner_item_1, l));
                            paramSpinners[k].setSelection(selectedIndex);
                            paramKinds[k][0] = 12;// Other indicator right line
                            paramKinds[k][1] = 1;// Select Line
                            k++;
                        }
                    }
                }else if(tt == 1){ // User input value
                    // Value side: one decimal input whose range comes from element 2 and whose
                    // value comes from element 1.
                    paramRefs[k][0] = i;
                    paramRefs[k][1] = -1;
                    paramLabels[k].setVisibility(View.VISIBLE); // show text label
                    paramLabels[k].setText("Value");
                    paramInputs[k].setVisibility(View.VISIBLE);
                    paramInputs[k].setHint(BigDecimal.valueOf(conditionArray.getJSONArray(paramRefs[k][0]).getJSONArray(2).getDouble(0)).toPlainString() + "-" + BigDecimal.valueOf(conditionArray.getJSONArray(paramRefs[k][0]).getJSONArray(2).getDouble(1)).toPlainString());
                    paramInputs[k].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    paramInputs[k].setText(BigDecimal.valueOf(tmpArray.optDouble(1, 0)).toPlainString());
                    paramRefs[k][0] = i;
                    paramRefs[k][1] = -1; //index type N in  default and param
                    k++;
                } else if (tt == 0) { // Price check
                    paramLabels[k].setVisibility(View.VISIBLE); // show text label
                    // The label touch listener matches this text to show its hint.
                    paramLabels[k].setText("Price To Check Condition (?)");
                    paramSpinners[k].setVisibility(View.VISIBLE); // show spinner for price check
                    ArrayList priceCheckArray = new ArrayList<>();
                    // Element 2 picks the price_check row whose entries fill the spinner, and
                    // element 1 is the preselected entry.
                    int tt2 = tmpArray.optInt(2, 0); // Price, close1, open1,...
                    JSONArray tmpPC = Setting.indiData.getJSONArray("price_check").getJSONArray(tt2);
                    for (int j = 0; j < tmpPC.length(); j++) {
                        priceCheckArray.add(tmpPC.getString(j));
                    }
                    paramSpinners[k].setAdapter(new ArrayAdapter<>(getContext(), R.layout.spiner_item_left, priceCheckArray));
                    paramKinds[k][0] = i;// Same type in side;
                    paramKinds[k][1] = 0;// For condition text update only
                    paramSpinners[k].setSelection(conditionArray.getJSONArray(i).optInt(1, 0));
                    k++;
                }
            }
            // Spreads the new template values to compatible templates.
            updateDependencies(); // update json values according to current conditionArray values
        } catch (Exception ex) { Log.v("CondFragment","error");
        }//end off try-catch
        try { // for updating conditionText whenever rebuild params
            // Adjust Top margin according with current visible param label
            if(constraintLayout == null) constraintLayout = (ConstraintLayout) typeSpinner.getParent();
            // Re-anchors from the current layout each time. With a distance block, the block goes
            // 60 below the last used row label and the cancel button 30 below the distance
            // spinner; otherwise the cancel button goes 60 below that label. When no rows are
            // used, k is 0 and row 0 is the anchor.
            constraintSet.clone(constraintLayout);
            // Make sure to call Distance params above cancel button
            if(infoJson.getJSONObject(condSpinner.getSelectedItemPosition()).has("di")){// If has option, it's always at bottom
                constraintSet.connect(distParamLabel.getId(), ConstraintSet.TOP, paramLabels[k > 0 ? k - 1 : k].getId(), ConstraintSet.BOTTOM, 60);
                constraintSet.connect(cancelButton.getId(), ConstraintSet.TOP, distCondSpinner.getId(), ConstraintSet.BOTTOM, 30);
            }else {
                constraintSet.connect(cancelButton.getId(), ConstraintSet.TOP, paramLabels[k > 0 ? k - 1 : k].getId(), ConstraintSet.BOTTOM, 60);
            }
            constraintSet.applyTo(constraintLayout);

            // The warning shows whenever the right side uses a different indicator than the
            // selected item.
            if(indicatorName2.equals(currentIndicatorName))
                warnText.setVisibility(View.INVISIBLE);
            else
                warnText.setVisibility(View.VISIBLE); // #_Warning, the right side uses another indicator
            conditionText.setText(buildDescription(true,
                    indicatorName2,
                    currentIndicatorName,
                    otherDefineJson.optJSONObject("0"),
                    otherDefineJson.optJSONObject("2"),
                    conditionArray.getJSONArray(0),
                    conditionArray.getInt(1),
                    conditionArray.optJSONArray(2),
                    line1Json,
                    line2Json));
        } catch (Exception ex) {
        }
    }

    /**
     * For every template, copies the current left and right values when the template's side has a
     * compatible shape. Price sides copy the choice, and indicator sides copy the parameter array,
     * plus the name for kind 5. Those templates then hold the same parameter array object, so
     * later edits reach all of them. Distance and candle values go to every template that has
     * those keys.
     */
    public final void updateDependencies(){ // sync conditionArray change with infoJson
        try{
            // Pattern mode or an empty condition has nothing to sync.
            if(conditionArray==null || conditionArray.length() <= 1) return;
            for(int i=0;i<infoJson.length();i++){
                // Left Param side
                if(conditionArray.getJSONArray(0).optInt(0,-1) == 0){ //Price class
                    // Price sides match on element 2, the price_check row, and only a non-negative
                    // choice is copied.
                    if(infoJson.getJSONObject(i).getJSONArray("l").optInt(0,-1) == 0 && conditionArray.getJSONArray(0).optInt(2,-1) == infoJson.getJSONObject(i).getJSONArray("l").optInt(2,-1)) {
                        if (conditionArray.getJSONArray(0).optInt(1,-1) >= 0)   infoJson.getJSONObject(i).getJSONArray("l").put(1, conditionArray.getJSONArray(0).optInt(1));
                    }
                }else if((conditionArray.getJSONArray(0).optInt(0,-1) == 3 || conditionArray.getJSONArray(0).optInt(0,-1) == 6) &&
                        (infoJson.getJSONObject(i).getJSONArray("l").optInt(0,-1) == 3 || infoJson.getJSONObject(i).getJSONArray("l").optInt(0,-1) == 6)){
                    // On the left, kinds 3 and 6 are treated as interchangeable.
                    if(conditionArray.getJSONArray(0).optJSONArray(2) != null) infoJson.getJSONObject(i).getJSONArray("l").put(2, conditionArray.getJSONArray(0).optJSONArray(2));
                }
                // Right Param side, only when both the condition and the template have one
                if(conditionArray.length() < 3 || !infoJson.getJSONObject(i).has("r")) {
                }else if(conditionArray.getJSONArray(2).optInt(0,-1) == 0){
                    if(infoJson.getJSONObject(i).getJSONArray("r").optInt(0,-1) == 0 && conditionArray.getJSONArray(2).optInt(2,-1) == infoJson.getJSONObject(i).getJSONArray("r").optInt(2,-1)) {
                        if(conditionArray.getJSONArray(2).optInt(1,-1) >= 0)   infoJson.getJSONObject(i).getJSONArray("r").put(1, conditionArray.getJSONArray(2).optInt(1));
                    }
                }else if(conditionArray.getJSONArray(2).optInt(0,-1) == 3 || conditionArray.getJSONArray(2).optInt(0,-1) == 4 || conditionArray.getJSONArray(2).optInt(0,-1) == 6) {
                    // On the right, kinds 3, 4 and 6 are interchangeable, while kind 5 only
                    // matches kind 5.
                    if((infoJson.getJSONObject(i).getJSONArray("r").optInt(0,-1) == 3 || infoJson.getJSONObject(i).getJSONArray("r").optInt(0,-1) == 4 || infoJson.getJSONObject(i).getJSONArray("r").optInt(0,-1) == 6)){
                        if(conditionArray.getJSONArray(2).optJSONArray(2) != null) {
                            infoJson.getJSONObject(i).getJSONArray("r").put(2, conditionArray.getJSONArray(2).optJSONArray(2));
                        }
                    }
                }else if(conditionArray.getJSONArray(2).optInt(0, -1) == 5) {// Other Indicator
                    if(infoJson.getJSONObject(i).getJSONArray("r").optInt(0,-1) == 5){
                        if(conditionArray.getJSONArray(2).optJSONArray(2) != null) {
                            infoJson.getJSONObject(i).getJSONArray("r").put(2, conditionArray.getJSONArray(2).optJSONArray(2));// default parameter
                            infoJson.getJSONObject(i).getJSONArray("r").put(3, conditionArray.getJSONArray(2).optString(3));// indicator name
                        }
                    }
                }
                // #_Change Distance fields, other fields already changes
                if(infoJson.getJSONObject(i).has("di") && distJson.length()>0) infoJson.getJSONObject(i).put("di",distJson);
                // Candle indexes of -1 are never written, so a template keeps its own value when
                // the current condition has no candle row.
                if(infoJson.getJSONObject(i).has("c1") && candle1Index >= 0) infoJson.getJSONObject(i).put("c1",candle1Index);
                if(infoJson.getJSONObject(i).has("c2") && candle2Index >= 0) infoJson.getJSONObject(i).put("c2",candle2Index);
            }
        }catch (Exception ex) {
        }
    }

    public final void setupWebView() {
        // Hidden until openHelp loads a page into it.
        webView.setVisibility(View.INVISIBLE);// Hide
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and zoom controls are enabled for the help pages.
        webSettings.setJavaScriptEnabled(true); // #_Enable JavaScript
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setUseWideViewPort(true);
        // Navigation goes through ExternalLinkWebViewClient, created with the hosting activity.
        ExternalLinkWebViewClient webViewClient = new ExternalLinkWebViewClient(getActivity());
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Compares each element to the value with exact double equality. An element that is not a
     * number ends the search with false.
     */
    public final boolean containsDouble(JSONArray json, double a) {
        try {
            for (int i = 0; i < json.length(); i++) {
                if (json.getDouble(i) == a) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Same as containsDouble for integers, with getInt reading each numeric element as an int.
     */
    public final boolean containsInt(JSONArray json, int a) {
        try {
            for (int i = 0; i < json.length(); i++) {
                if (json.getInt(i) == a) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    // Open browser
    public final void openHelp(String url, int type) {
        // Mode 0 hands the URL to MainActivity.instance.openInBrowser; any other mode uses the
        // embedded webView.
        if(type == 0) {// #_Will open third-party browser, not webview
            MainActivity.instance.openInBrowser(url);
        }else{ // #_Load web in webview
            webView.setVisibility(View.VISIBLE);
            // The flag is set before loadUrl, so it is already in place when this load starts.
            ExternalLinkWebViewClient.ignoreNextUrl = true;
            webView.loadUrl(url);
        }
    }

    public final void showTutorialTip(View v, String msg, char side) {
        try {
            // A new TutorialManager is created per tip. tutorialList grows by one and stays
            // non-empty until onTutorialClosed clears it.
            TutorialManager tutorialManager = new TutorialManager(this);
            tutorialList.add(new CalloutInfo(v, msg, 'b',new RoundRectCallout()));
            tutorialManager.show(tutorialList);
            tutorialManager.listener = this; // set it at the end of all set up
        } catch (Exception ex) {
        }
    }

    /**
     * Resets conditionArray and sets up the editor for the item at position in group type.
     */
    public final void showIndicator(int type, int position) {
        // Reset condition data
        conditionArray = new JSONArray();
        // The Pattern group uses fixed rows 0 to 2 instead of template rows. Candle indexes,
        // distance and condSpinner are cleared or hidden because patterns use none of them.
        if (type == 1) { // #_Pattern Conditions
            candle1Index = -1;
            candle2Index = -1;
            // Hide distParams, will be opened by rebuildParams()
            distJson = new JSONArray();
            distValueSpinner.setVisibility(View.INVISIBLE);   distValueSpinner.setEnabled(false);
            distCondSpinner.setVisibility(View.INVISIBLE);    distCondSpinner.setEnabled(false);
            distEditText.setVisibility(View.INVISIBLE);       distEditText.setEnabled(false);
            distParamLabel.setVisibility(View.INVISIBLE);     distParamLabel.setEnabled(false);
            // Reset all items
            for (int j = 0; j < 23; j++) {
                paramLabels[j].setVisibility(View.INVISIBLE);
                paramInputs[j].setVisibility(View.INVISIBLE);
                paramSpinners[j].setVisibility(View.INVISIBLE);
                paramRefs[j][0] = -100;
                paramRefs[j][1] = -100;
                paramKinds[j][0] = -100;
                paramKinds[j][1] = -100;
                paramInputs[j].setTextColor(getResources().getColor(R.color.color_black));
                errorMessages[j] = "";
            }
            try{
                // Saved pattern values are loaded only when editing an entry that was already a
                // pattern.
                if(IndiAlertDetailFragment.editingConditionIndex >= 0 && initialType == 1) { // Apply For updating exist Pattern condition
                    savedConditionArray = IndiAlertDetailFragment.editingCondition.getJSONArray("cnd");
                    groupIndex = IndiAlertDetailFragment.editingCondition.optInt("cndID",0); // Use to checking when select other condition.
                }
            } catch (Exception ex) {
            }
            condSpinner.setVisibility(View.INVISIBLE);
            // Show Params according to condition id items
            paramLabels[0].setVisibility(View.VISIBLE);                 paramLabels[0].setText("Period");
            paramLabels[1].setVisibility(View.VISIBLE);                 paramLabels[1].setText("Definition");
            paramLabels[2].setVisibility(View.VISIBLE);                 paramLabels[2].setText("Signal");
            paramInputs[0].setVisibility(View.VISIBLE);
            paramSpinners[1].setVisibility(View.VISIBLE);
            paramSpinners[2].setVisibility(View.VISIBLE);
            try {
                // default[0] of this definition drives the Period hint, the default text and the
                // validation.
                defineJson = new JSONObject(Setting.indiData.getJSONObject("define").getJSONObject("Patterns").toString());
                patternJson = new JSONObject(Setting.indiData.getJSONObject("Patterns").getJSONObject("list").getJSONObject(indicatorNames[type].get(position)).toString());
                // Row 1 lists TYPE_OPTIONS for the pattern's type. A saved choice is restored only
                // for the same pattern id and only if it lies within the list.
                paramSpinners[1].setAdapter(new ArrayAdapter<>(getContext(), R.layout.spiner_item, TYPE_OPTIONS[patternJson.optInt("type",0)]));
                // Apply for updating exist Pattern condition
                if(IndiAlertDetailFragment.editingConditionIndex >= 0 && initialType == 1 && groupIndex == patternJson.optInt("id",0) && paramSpinners[1].getCount() > savedConditionArray.getInt(1)) paramSpinners[1].setSelection(savedConditionArray.getInt(1)); // applying old condition during editing
                // Trend 3 hides the Signal row, and buildConditionText then leaves the trend out.
                if(patternJson.optInt("trend",3) == 3) {
                    paramLabels[2].setVisibility(View.INVISIBLE);
                    paramSpinners[2].setVisibility(View.INVISIBLE);
                }else {
                    paramSpinners[2].setAdapter(new ArrayAdapter<>(getContext(), R.layout.spiner_item, TREND_OPTIONS[patternJson.optInt("trend", 2)]));
                    // Apply for updating exist Pattern condition
                    if(IndiAlertDetailFragment.editingConditionIndex >= 0 && initialType == 1 && groupIndex == patternJson.optInt("id",0) && paramSpinners[2].getCount() > savedConditionArray.getInt(2)) paramSpinners[2].setSelection(savedConditionArray.getInt(2));
                }
                paramInputs[0].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                // The period comes from the saved entry for the same pattern, otherwise from
                // default[0][0]. Setting it fires the watcher, which validates it.
                if(IndiAlertDetailFragment.editingConditionIndex >= 0 && initialType == 1 && groupIndex == patternJson.optInt("id",0))   paramInputs[0].setText(savedConditionArray.get(0).toString());// applying old condition during editing
                else   paramInputs[0].setText(defineJson.getJSONArray("default").getJSONArray(0).get(0).toString());// default period value
                paramInputs[0].setHint(defineJson.getJSONArray("default").getJSONArray(0).get(1)+"-"+defineJson.getJSONArray("default").getJSONArray(0).get(2));

                conditionText.setText(buildConditionText());
            } catch (Exception ex) {
            }
            // Adjust Top margin according with current visible param label
            try {
                if(constraintLayout == null) constraintLayout = (ConstraintLayout) typeSpinner.getParent();
                constraintSet.clone(constraintLayout);
                // Pattern mode always has three rows, so the cancel button is anchored under row
                // 2.
                constraintSet.connect(cancelButton.getId(), ConstraintSet.TOP, paramLabels[2].getId(), ConstraintSet.BOTTOM, 60);
                constraintSet.applyTo(constraintLayout);
            } catch (Exception ex) {
            }

        } else {// #_Custom Conditions
            try {
                // Line names, templates and the other-indicator table are copied from the
                // configuration, so edits stay local to this dialog.
                line1Json = new JSONArray(Setting.indiData.getJSONObject((String) supportNames.get(type)).getJSONObject("list").getJSONObject(indicatorNames[type].get(position)).getJSONArray("line").toString());
                infoJson = new JSONArray(Setting.indiData.getJSONObject((String) supportNames.get(type)).getJSONObject("list").getJSONObject(indicatorNames[type].get(position)).getJSONArray("info").toString());
                otherIndicatorJson = new JSONObject(Setting.indiData.getJSONObject("otherIndi").toString());
                otherIndicatorNames = new ArrayList<>();
                // Names keep the iterator order of the JSON object.
                try { // Update indicator list
                    Iterator<String> keys = otherIndicatorJson.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        otherIndicatorNames.add(key);
                    }
                } catch (Exception ex) {
                }
                condSpinner.setVisibility(View.VISIBLE);
                // build infoJson text
                indicatorItems = new ArrayList<>();
                // Summary texts and ids are built per template, parallel to infoJson.
                indicatorIds = new int[infoJson.length()];
                for (int i=0; i < infoJson.length(); i++) {
                    JSONArray leftParam = infoJson.getJSONObject(i).getJSONArray("l");
                    JSONArray rightParam = infoJson.getJSONObject(i).optJSONArray("r");
                    // Each template starts with the item as its right indicator. A kind 5 right
                    // side switches to the named indicator and loads its line names, so line2Json
                    // ends up holding the last such template's lines.
                    currentIndicatorName = indicatorNames[type].get(position);// re-init
                    if (rightParam != null && rightParam.optInt(0) == 5) {// #_Other indicator only
                        currentIndicatorName = rightParam.optString(3);// get indicator name
                        line2Json = new JSONArray(Setting.indiData.getJSONObject((String) supportNames.get(type)).getJSONObject("list").getJSONObject(currentIndicatorName).getJSONArray("line").toString());
                    }
                    int middleParam =  infoJson.getJSONObject(i).getInt("m");
                    // Summary mode never reads the definitions, so null is passed for both.
                    indicatorItems.add(buildDescription(false, indicatorNames[type].get(position), currentIndicatorName, null, null, leftParam,  middleParam, rightParam, line1Json, line2Json));
                    indicatorIds[i] = infoJson.getJSONObject(i).optInt("id", 1);
                }// end of for loop
                // Replacing the adapter resets condSpinner to position 0. During setup,
                // rebuildParams is then called explicitly.
                condSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spiner_indi_item, indicatorItems));
            } catch (Exception ex) {
            }
        }
    }

}// end of class
