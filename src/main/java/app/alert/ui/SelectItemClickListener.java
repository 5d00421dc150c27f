/*
 * Opens the condition in the clicked row for editing. It copies the condition through its JSON
 * string, so changes to editingCondition do not touch the entry in conditions. It then records the
 * index and calls openAddCondition. Any error silently skips the remaining steps.
 */
package app.alert.ui;

import android.view.View;

import org.json.JSONObject;

public final class SelectItemClickListener implements View.OnClickListener {
    public final IndicatorCondAdapter.ConditionViewHolder holder;
    public SelectItemClickListener(IndicatorCondAdapter.ConditionViewHolder conditionViewHolder) {
        holder = conditionViewHolder;
    }

    @Override
    public final void onClick(View view) {
        try
        {
            IndiAlertDetailFragment.editingCondition = new JSONObject(IndiAlertDetailFragment.conditions.getJSONObject(holder.getAdapterPosition()).toString());
            IndiAlertDetailFragment.editingConditionIndex = holder.getAdapterPosition();
            IndiAlertDetailFragment.instance.openAddCondition();
        }
        catch(Exception e)
        {

        }
    }
}
