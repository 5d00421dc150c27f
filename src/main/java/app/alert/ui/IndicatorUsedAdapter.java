/*
 * Feeds a RecyclerView from a JSON array, one row per element, showing each element's dp field in
 * a TextView. Row colours alternate by position. Errors while binding or counting are swallowed,
 * so a row stays unset or the list shows empty.
 */
package app.alert.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;

import org.json.JSONArray;

public final class IndicatorUsedAdapter extends RecyclerView.Adapter {
    /**
     * Each element must be a JSON object with a string dp; any other shape leaves that row's text
     * and colour unset.
     */
    public JSONArray items;

    public IndicatorUsedAdapter(JSONArray items) {
        this.items = items;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        IndicatorViewHolder holder = (IndicatorViewHolder)viewHolder;

        try {
            holder.label.setText(this.items.getJSONObject(holder.getAdapterPosition()).getString("dp"));
            // Even positions use colorUp and odd ones use colorDown, so rows 0, 1 and 2 come out
            // up, down, up.
            if(holder.getAdapterPosition() % 2 == 0){
                holder.label.setTextColor(MainActivity.instance.getResources().getColor(R.color.colorUp));
            }else{
                holder.label.setTextColor(MainActivity.instance.getResources().getColor(R.color.colorDown));
            }
        } catch (Exception ex) {

        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_indi_used, viewGroup, false);
        return new IndicatorViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        try {
            // A null array throws here and is caught, so the list shows 0 rows.
            return this.items.length();
        } catch (Exception ex) {
            return 0;
        }

    }


    /**
     * Holds the label found once when the row is inflated, so each bind reuses it instead of
     * searching the view again.
     */
    public static final class IndicatorViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public IndicatorViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.indi_used_item);
        }
    }
}
