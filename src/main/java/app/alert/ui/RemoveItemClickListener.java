/*
 * Removes the condition at the row's current adapter position from
 * IndiAlertDetailFragment.conditions, then has the fragment instance redraw the list so the rows
 * match the shortened array.
 */
package app.alert.ui;

import android.view.View;

public final class RemoveItemClickListener implements View.OnClickListener {
    public final IndicatorCondAdapter.ConditionViewHolder holder;

    public RemoveItemClickListener(IndicatorCondAdapter.ConditionViewHolder conditionViewHolder) {
        holder = conditionViewHolder;
    }

    @Override
    public final void onClick(View view) {
        IndiAlertDetailFragment.conditions.remove(holder.getAdapterPosition());
        IndiAlertDetailFragment.instance.refreshConditions();
    }
}
