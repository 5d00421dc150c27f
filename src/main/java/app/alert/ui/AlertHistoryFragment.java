/*
 * A full-screen dialog that lists the history of one alert, taken from the static alertData that
 * callers fill before showing it. onCreateView styles the status bar, titles the toolbar from the
 * alert's "symbol" and "tf", and hands alertData to a new AlertHistoryAdapter in a vertical
 * LinearLayoutManager list. The static instance field points to the most recently created
 * fragment. Dismissing the dialog resets lastDismissTime and sets MainActivity's config flag.
 */
package app.alert.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;

import org.json.JSONObject;

public class AlertHistoryFragment extends DialogFragment {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public AlertHistoryAdapter adapter;
    /**
     * Shared state rather than a fragment argument, so it must be set before the dialog is
     * created. Left as an empty object, it gives the title "Alarm History: -" and no rows.
     */
    public static JSONObject alertData = new JSONObject();
    public static AlertHistoryFragment instance;
    public static long lastDismissTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_NoActionBar);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getDialog().getWindow().setStatusBarColor(Color.parseColor("#eeeeee"));
        View view = inflater.inflate(R.layout.indi_alert_his_fragment, container, false);
        recyclerView = view.findViewById(R.id.indi_symbol_list_his);
        Toolbar toolbar = view.findViewById(R.id.indi_alert_view_toolbar);
        // Tints the back icon. Tapping it dismisses the dialog, which runs onDismiss below.
        toolbar.getNavigationIcon().setTint(getResources().getColor(R.color.colorBar));
        toolbar.setTitle("Alarm History: " + alertData.optString("symbol", "") + "-" + alertData.optString("tf", ""));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        try {
            setupRecyclerView();
        } catch (Exception e) { }
        return view;
    }

    public void setupRecyclerView() {
        try {
            // The decoration keeps its default layoutType 0, so rows get 4 px left, top and bottom
            // spacing, with right spacing only on the last item.
            recyclerView.addItemDecoration(new SpacingDecoration());
            adapter = new AlertHistoryAdapter(alertData);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
        } catch (Exception e) { }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The flag is set before the manual onResume call, which runs only while MainActivity
        // reports a dialog as showing.
        lastDismissTime = 0;
        MainActivity.isConfigApplied = true;
        if (MainActivity.instance.isDialogShowing) {
            MainActivity.instance.onResume();
        }
    }

}
