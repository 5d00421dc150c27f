/*
 * Lists an indicator alert's conditions in a RecyclerView, one row per JSON object. Each row shows
 * the condition text, delete and edit buttons, a required switch and two spinners for timeframe
 * and data use. The listeners attached in onBindViewHolder write user changes straight back into
 * IndiAlertDetailFragment's static conditions array. The spinners can be changed only when the
 * fragment's timeframe is "MTF".
 */
package app.alert.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * This is a raw RecyclerView.Adapter, so every bind casts the holder to ConditionViewHolder.
 */
public final class IndicatorCondAdapter extends RecyclerView.Adapter {

    /**
     * Supplies the row count and each row's "condStr" text. The other row fields are read from the
     * fragment's static array.
     */
    public JSONArray conditions;

    public IndicatorCondAdapter(JSONArray conditions) {
        this.conditions = conditions;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ConditionViewHolder holder = (ConditionViewHolder) viewHolder;
        try {
            // Any JSON error in this block skips the rest of the bind and leaves that row partly
            // filled.
            holder.condText.setText(this.conditions.getJSONObject(holder.getAdapterPosition()).getString("condStr"));
            holder.deleteButton.setOnClickListener(new RemoveItemClickListener(holder));
            holder.editButton.setOnClickListener(new SelectItemClickListener(holder));

            // Rows without "req" get 0 stored, so the switch starts off and later reads find a
            // value.
            if (!IndiAlertDetailFragment.conditions.getJSONObject(position).has("req")) {
                IndiAlertDetailFragment.conditions.getJSONObject(position).put("req", 0);
            }

            // The switch is on only when req is exactly 1.
            holder.requiredSwitch.setChecked(IndiAlertDetailFragment.conditions.getJSONObject(position).optInt("req", 0) == 1);
            holder.requiredSwitch.setOnCheckedChangeListener(new RequiredCheckedListener(holder));
            // A row with no "tf" falls back to the fragment's timeframe. The spinner index is that
            // value's position in tfItems.
            holder.tfSpinner.setSelection(holder.tfItems.indexOf(IndiAlertDetailFragment.conditions.getJSONObject(position).optString("tf", IndiAlertDetailFragment.timeframe)), false);
            // The "ev" value is used directly as the data spinner index, defaulting to 0.
            holder.dataSpinner.setSelection(IndiAlertDetailFragment.conditions.getJSONObject(position).optInt("ev", 0), false);
            // Both listeners are attached only after the selections above are made, with animation
            // off.
            holder.tfSpinner.setOnItemSelectedListener(new TfSelectListener(holder));
            holder.dataSpinner.setOnItemSelectedListener(new EvSelectListener(holder));

            // Example: a fragment timeframe of "H1" disables both spinners, while "MTF" enables
            // them.
            if (!IndiAlertDetailFragment.timeframe.equals("MTF")) {
                holder.tfSpinner.setEnabled(false);
                holder.dataSpinner.setEnabled(false);
            } else {
                holder.tfSpinner.setEnabled(true);
                holder.dataSpinner.setEnabled(true);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_indi_alert_detail, parent, false);
        return new ConditionViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        try {
            // A null array makes length() throw, so the list then shows no rows.
            return this.conditions.length();
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * Spinner item lists come from indiData. A missing key leaves that spinner without an
     * adapter.
     */
    public static final class ConditionViewHolder extends RecyclerView.ViewHolder {
        public ImageButton deleteButton;
        public ImageButton editButton;
        public TextView condText;
        public Switch requiredSwitch;
        public Spinner tfSpinner;
        public Spinner dataSpinner;

        public ArrayList tfItems;
        public ArrayList dataItems;

        public ConditionViewHolder(View view) {
            super(view);
            condText = view.findViewById(R.id.indi_add_cond);
            deleteButton = view.findViewById(R.id.indi_add_delete);
            editButton = view.findViewById(R.id.indi_add_edit);
            requiredSwitch = view.findViewById(R.id.switch_required);
            tfSpinner = view.findViewById(R.id.cnd_spinner_tf);
            dataSpinner = view.findViewById(R.id.cnd_spinner_data_use);
            try {
                // "MTF" is removed from the row choices, so a condition's timeframe spinner never
                // offers it.
                tfItems = Setting.toStringList(Setting.indiData.getJSONArray("tf"));
                tfItems.remove("MTF");
                tfSpinner.setAdapter(new ArrayAdapter(view.getContext(), R.layout.spiner_item_3, tfItems));
            } catch (Exception e) {
            }

            try {
                dataItems = Setting.toStringList(Setting.indiData.getJSONArray("mtf_data_use"));
                dataSpinner.setAdapter(new ArrayAdapter(view.getContext(), R.layout.spiner_item_3, dataItems));
            } catch (Exception e) {
            }

        }
    }
}
