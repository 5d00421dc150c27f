/*
 * Full-screen dialog that shows one price alert's trigger history. The static alertData must hold
 * the alert before onCreateView runs, which uses it for the toolbar title, and setupRecycler
 * passes it to a new PriceHistoryAdapter. onCreate stores the fragment in the static instance. On
 * dismissal it marks MainActivity's config as applied and, if an ad was shown, calls its onResume
 * again.
 */
package app.alert.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class PriceHistoryFragment extends DialogFragment {
    public static PriceHistoryFragment instance = null;
    public static JSONObject alertData = new JSONObject();
    public static long historyTime = 0;
    public PriceHistoryAdapter adapter;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so it belongs in onCreate and not in
        // onCreateView.
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_NoActionBar);
        instance = this;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // dark status bar icons on a light background
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getDialog().getWindow().setStatusBarColor(Color.parseColor("#eeeeee"));
        View rootView = inflater.inflate(R.layout.price_alert_his_fragment, container, false);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.price_list_his);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.price_alert_view_toolbar);
        toolbar.setTitle(new StringBuilder().append("Alarm History: ").append(alertData.optString("symbol", "")).toString());
        Drawable upArrow = toolbar.getNavigationIcon();
        // The tint is set on the drawable itself, which recolours the back arrow to colorBar.
        upArrow.setTint(getResources().getColor(R.color.colorBar));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PriceHistoryFragment.this.dismiss();
            }
        });
        // setupRecycler catches its own errors; an empty or missing his simply shows no rows.
        try {
            setupRecycler();
        } catch (Exception e) {
        }
        return rootView;
    }

    public final void setupRecycler() {
        try {
            // Calling setupRecycler again on the same view would add a second SpacingDecoration.
            this.recyclerView.addItemDecoration(new SpacingDecoration());
            this.adapter = new PriceHistoryAdapter(alertData);
            this.recyclerView.setAdapter(this.adapter);
            this.layoutManager = new LinearLayoutManager(getContext());
            this.recyclerView.setLayoutManager(this.layoutManager);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // isConfigApplied is set on every dismissal, but onResume is called directly only when
        // adShown is true.
        MainActivity.isConfigApplied = true;
        if (MainActivity.instance.adShown) {
            MainActivity.instance.onResume();
        }
    }
}
