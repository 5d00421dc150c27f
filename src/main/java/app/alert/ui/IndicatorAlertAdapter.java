/*
 * Shows the indicator alerts array in a RecyclerView, one JSON object per row. Each row's buttons
 * are wired to the click handler classes, which read the row back from alerts by the holder's
 * adapter position. selectedPos marks one row for a different background tint mode; a negative
 * value marks none. Bind errors are swallowed, so a row with missing required keys is left partly
 * filled.
 */
package app.alert.ui;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;

import org.json.JSONArray;

import html.HtmlUtil;

public final class IndicatorAlertAdapter extends RecyclerView.Adapter {
    public int selectedPos;
    /**
     * The click handlers read this at click time. If it changes without a notify call, a handler
     * can act on a different alert from the one the row shows.
     */
    public JSONArray alerts;

    public IndicatorAlertAdapter(JSONArray alerts, int selectedPos) {
        this.selectedPos = selectedPos;
        this.alerts = alerts;
    }

    @Override
    public final int getItemCount() {
        try {
            // If alerts is null, length() throws, and the catch reports 0 rows.
            return this.alerts.length();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IndicatorAlertHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_indi_alert, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        IndicatorAlertHolder holder = (IndicatorAlertHolder) vh;
        try {
            // symbol, id, tf, note, data and each condStr are required, and a missing one aborts
            // the bind. num, active and each condition's tf and req are optional.
            holder.symbol = this.alerts.getJSONObject(position).getString("symbol");
            holder.alertId = this.alerts.getJSONObject(position).getString("id");
            holder.symbolText.setText("" + this.alerts.getJSONObject(position).getString("symbol") + " - " + this.alerts.getJSONObject(position).getString("tf"));
            holder.noteText.setText("" + this.alerts.getJSONObject(position).getString("note"));
            JSONArray data = this.alerts.getJSONObject(position).getJSONArray("data");
            // The % in used_indi_num_cond is replaced by num/conditionCount, so num 2 with 3
            // conditions gives 2/3.
            holder.numTriggerText.setText(MainActivity.instance.getString(R.string.used_indi_num_cond).replace("%", "" + this.alerts.getJSONObject(position).optString("num") + "/" + data.length()));
            // one coloured line per condition: blue when optional, orange when required
            String content = "";
            int j = 0;
            while (j < data.length()) {
                String prefix = "";
                // Only MTF alerts prefix each line with the condition's own tf, for example "H1:
                // ".
                if (this.alerts.getJSONObject(position).optString("tf", "").equals("MTF")) {
                    prefix = data.getJSONObject(j).optString("tf", "") + ": ";
                }
                if (data.getJSONObject(j).optInt("req", 0) == 0) {
                    // Ichimoku names are shortened: Tenkan-sen(conversion) becomes Conversion and
                    // Kijun-sen(Base) becomes Base.
                    content = content + ("<font color='#007BFF'>- " + (prefix) + data.getJSONObject(j).getString("condStr").replace("Tenkan-sen(conversion)", "Conversion").replace("Kijun-sen(Base)", "Base") + "</font>");
                } else {
                    content = content + ("<font color='#F57F17'>- " + (prefix) + data.getJSONObject(j).getString("condStr").replace("Tenkan-sen(conversion)", "Conversion").replace("Kijun-sen(Base)", "Base") + "</font>");
                }
                // <br> is placed between lines only, so two conditions give line, <br>, line, with
                // no trailing break.
                if (j < data.length() - 1) {
                    content = content + "<br>";
                }
                j++;
            }
            holder.contentText.setText(HtmlUtil.fromHtml(content));
            // A missing active counts as switched on.
            holder.toggleSwitch.setChecked(this.alerts.getJSONObject(position).optInt("active", 1) == 1);
            // New listeners are created on every bind. Each one holds the holder, not a position,
            // so a recycled holder always acts on its current row.
            holder.deleteButton.setOnClickListener(new IndiDeleteClick(this, holder));
            holder.historyButton.setOnClickListener(new IndiHistoryClick(this, holder));
            holder.toggleSwitch.setOnClickListener(new IndiToggleClick(this, holder));
            holder.itemView.setOnClickListener(new AddAlertClick(this, holder));
            holder.copyButton.setOnClickListener(new CopyAlertClick(this, holder));
            // Only the row at selectedPos uses SRC_IN. Every other row uses ADD, and so do all
            // rows when selectedPos is negative.
            if (this.selectedPos < 0) {
                holder.itemView.setBackgroundTintMode(PorterDuff.Mode.ADD);
            } else if (this.selectedPos != position) {
                holder.itemView.setBackgroundTintMode(PorterDuff.Mode.ADD);
            } else {
                holder.itemView.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception ignored) {
        }
    }

    public static final class IndicatorAlertHolder extends RecyclerView.ViewHolder {
        /**
         * Both start empty and are set on bind. The handlers parse alertId with Long.parseLong.
         */
        public String symbol = "";
        public String alertId = "";
        public TextView symbolText;
        public TextView numTriggerText;
        public TextView noteText;
        public TextView contentText;
        public ImageButton deleteButton;
        public ImageButton historyButton;
        public ImageButton copyButton;
        public Switch toggleSwitch;

        public IndicatorAlertHolder(View view) {
            super(view);
            this.symbolText = (TextView) view.findViewById(R.id.indi_item_symbol);
            this.numTriggerText = (TextView) view.findViewById(R.id.indi_num_trigger);
            this.noteText = (TextView) view.findViewById(R.id.indi_note_list);
            this.contentText = (TextView) view.findViewById(R.id.indi_content);
            this.deleteButton = (ImageButton) view.findViewById(R.id.indi_delete);
            this.historyButton = (ImageButton) view.findViewById(R.id.indi_his);
            this.copyButton = (ImageButton) view.findViewById(R.id.indi_copy);
            this.toggleSwitch = (Switch) view.findViewById(R.id.indi_onoff);
        }
    }
}
