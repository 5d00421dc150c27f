/*
 * Lists the trigger history of one price alert. Each entry of the alert's his array is an array of
 * time, price and direction, shown as a formatted time, a plain price and a coloured over/under
 * line. The array is read once in the constructor, so replacing his on the alert object later is
 * not picked up.
 */
package app.alert.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PriceHistoryAdapter extends RecyclerView.Adapter {
    public JSONArray history;

    public PriceHistoryAdapter(JSONObject alert) {
        // optJSONArray returns null when his is missing or is not an array; getItemCount then
        // catches the exception and reports 0 rows.
        this.history = alert.optJSONArray("his");
    }

    @Override
    public final int getItemCount() {
        try {
            return this.history.length();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PriceHistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_price_alert_his, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        PriceHistoryHolder holder = (PriceHistoryHolder) vh;
        try {
            holder.timeText.setText(MainActivity.formatDateTime(this.history.getJSONArray(position).getLong(0) - 0));
            // toPlainString avoids exponent notation, so a price of 15000000.0 shows as 15000000
            // instead of 1.5E7.
            holder.priceText.setText("" + BigDecimal.valueOf(this.history.getJSONArray(position).getDouble(1)).toPlainString());
            // A third element of 1 means over target; any other value, or none, means under. The
            // same flag chooses colorUp or colorDown.
            boolean up = this.history.getJSONArray(position).optInt(2, 0) == 1;
            String content = ((up) ? "- Price Over Target" : "- Price Under Target");
            if (up) {
                holder.resultText.setTextColor(MainActivity.instance.getApplicationContext().getResources().getColor(R.color.colorUp));
            } else {
                holder.resultText.setTextColor(MainActivity.instance.getApplicationContext().getResources().getColor(R.color.colorDown));
            }
            holder.resultText.setText(content);
        } catch (Exception ignored) {
        }
    }

    public static final class PriceHistoryHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView priceText;
        public TextView resultText;

        public PriceHistoryHolder(View view) {
            super(view);
            this.timeText = (TextView) view.findViewById(R.id.indi_item_time);
            this.priceText = (TextView) view.findViewById(R.id.indi_item_price);
            this.resultText = (TextView) view.findViewById(R.id.cond_str_result);
        }
    }
}
