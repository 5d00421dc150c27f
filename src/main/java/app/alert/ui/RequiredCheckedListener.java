/*
 * Writes a checkbox's state into the condition at the row's position as req, 1 when checked and 0
 * otherwise. A bad position or a failed write is ignored.
 */
package app.alert.ui;

import android.widget.CompoundButton;

public final class RequiredCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final IndicatorCondAdapter.ConditionViewHolder holder;


    public RequiredCheckedListener(IndicatorCondAdapter.ConditionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {

        try {
            IndiAlertDetailFragment.conditions.getJSONObject(holder.getAdapterPosition()).put("req", checked ? 1 : 0);
        } catch (Exception e) {}
    }

}
