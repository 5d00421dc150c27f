/*
 * Full-screen dialog listing the entries held in Setting.indiAlarmCount. onCreate applies a light
 * theme without an action bar. onCreateView inflates the layout, styles the status bar and
 * toolbar, and makes the navigation icon dismiss the dialog. It then calls setupList, which fills
 * the RecyclerView through an IndicatorUsedAdapter. Failures while building the list are
 * swallowed, so the dialog still opens, possibly with an empty list.
 */
package app.alert.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;

import java.util.Iterator;

import org.json.JSONArray;

public class IndicatorUsedFragment extends DialogFragment {
    public RecyclerView recyclerView;
    public IndicatorUsedAdapter adapter;
    public LinearLayoutManager layoutManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is set here and
        // not in onCreateView.
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_NoActionBar);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Dark status bar icons keep them readable on the light grey colour set next.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        getDialog().getWindow().setStatusBarColor(Color.parseColor("#eeeeee"));
        View view = inflater.inflate(R.layout.indi_used_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.indi_used_list);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.indi_used_view_toolbar);
        toolbar.getNavigationIcon().setTint(this.getResources().getColor(R.color.colorBar));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                IndicatorUsedFragment.this.dismiss();
            }
        });
        try{
            this.setupList();
        }catch (Exception ex){

        }

        return view;
    }

    public final void setupList() {
        try {
            this.recyclerView.addItemDecoration(new SpacingDecoration());
            JSONArray items = new JSONArray();

            // The adapter keeps this same array object, so the values put into items below appear
            // in the list.
            this.adapter = new IndicatorUsedAdapter(items);

            try {
                // Each value of indiAlarmCount becomes one row, in the iterator's key order; the
                // keys themselves are not shown.
                Iterator iterator = Setting.indiAlarmCount.keys();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();
                    items.put(Setting.indiAlarmCount.get(key));
                }

            } catch (Exception ex) {
            }

            // If filling stops partway, the rows added before the failure are still shown.
            this.recyclerView.setAdapter(this.adapter);
            this.layoutManager = new LinearLayoutManager(this.getContext());
            this.recyclerView.setLayoutManager(this.layoutManager);
        } catch (Exception ex) {
        }
    }

}
