/*
 * Shows one alert's recorded history in a RecyclerView, one row per entry of the alert's "his"
 * array. The adapter keeps the whole alert object because each row also reads its "tf" and "data"
 * fields. Each history entry is itself an array: index 0 holds a time in seconds, index 1 a price,
 * and index 2 a per-condition array in which 1 marks a condition that was met. Binding reads the
 * shared time offsets in Setting, which the constructor refreshes.
 */
package app.alert.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AlertHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Null when the alert has no "his" array. getItemCount then falls into its catch and reports
     * no rows.
     */
    public JSONArray history;
    /**
     * Its "data" array is indexed in step with each history entry's condition array.
     */
    public JSONObject alert;
    /**
     * Holds the four text views of one history row, looked up once per inflated row.
     */
    public static final class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView, priceView, conditionView, reachView;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.indi_item_time);
            priceView = itemView.findViewById(R.id.indi_item_price);
            conditionView = itemView.findViewById(R.id.cond_str_result);
            reachView = itemView.findViewById(R.id.indi_item_reach);
        }
    }

    /**
     * Re-parses Setting.indiServerTimeOffCat into Setting.indiServerTimeOffByCat on every construction.
     * If parsing fails, the previous object is kept.
     */
    public AlertHistoryAdapter(JSONObject data) {
        alert = data;
        history = data.optJSONArray("his");
        try {
            Setting.indiServerTimeOffByCat = new JSONObject(Setting.indiServerTimeOffCat);
        } catch (Exception e) { }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View historyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_indi_alert_his, parent, false);
        return new HistoryViewHolder(historyView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
        // Any missing or malformed field stops binding at that point, so the fields are cleared
        // first and a recycled holder keeps no text from an earlier row.
        historyHolder.timeView.setText("");
        historyHolder.priceView.setText("");
        historyHolder.reachView.setText("");
        historyHolder.conditionView.setText("");
        try {
            // The offset defaults to Setting.indiServerTimeOff. It is replaced only when the
            // alert's symbol has an "ft" value that is also a key in Setting.indiServerTimeOffByCat.
            long usdTimeDiff = Setting.indiServerTimeOff;
            if (Setting.symbolInfoMap.has(alert.optString("symbol")) && Setting.symbolInfoMap.getJSONObject(alert.optString("symbol")).has("ft")
                    && Setting.indiServerTimeOffByCat.has(Setting.symbolInfoMap.getJSONObject(alert.optString("symbol")).optInt("ft", 0) + ""))
                usdTimeDiff = Setting.indiServerTimeOffByCat.optLong(Setting.symbolInfoMap.getJSONObject(alert.optString("symbol")).optInt("ft", 0) + "", 0);

            // Seconds are scaled to milliseconds before the offset is subtracted. For example, an
            // entry time of 60 with an offset of 1000 formats 59000 ms.
            historyHolder.timeView.setText(MainActivity.formatDateTime(history.getJSONArray(position).getLong(0) * 1000L - usdTimeDiff));
            // toPlainString keeps small prices out of scientific notation, so 1.5E-5 shows as
            // 0.000015.
            historyHolder.priceView.setText("" + BigDecimal.valueOf(history.getJSONArray(position).getDouble(1)).toPlainString());
            JSONArray condCheckRs = history.getJSONArray(position).getJSONArray(2);
            String res = "";
            int reached = 0;
            // Position ic in the condition array matches position ic in the alert's "data" array.
            // For example, [1,0,1] lists data entries 0 and 2 and shows "Reached 2/3".
            for (int ic = 0; ic < condCheckRs.length(); ic++) {
                if (condCheckRs.getInt(ic) == 1) {
                    // Only for alerts whose "tf" is "MTF" is each listed condition prefixed with
                    // its own entry's timeframe and ": ".
                    String tfStr = alert.optString("tf", "").equals("MTF") ? alert.getJSONArray("data").getJSONObject(ic).optString("tf", "") + ": " : "";
                    reached += 1;
                    res += "- " + tfStr + alert.getJSONArray("data").getJSONObject(ic).getString("condStr") + "\n";
                }
            }
            historyHolder.reachView.setText("Reached " + reached + "/" + condCheckRs.length());
            historyHolder.conditionView.setText(res);
        } catch (Exception e) { }
    }

    @Override
    public int getItemCount() {
        // A null history throws here, and the catch turns that into an empty list.
        try {
            return history.length();
        } catch (Exception e) {
            return 0;
        }
    }


}
