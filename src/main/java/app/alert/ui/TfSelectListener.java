/*
 * Writes the timeframe chosen in a condition row's spinner into that row's "tf" field in
 * IndiAlertDetailFragment's static conditions array.
 */
package app.alert.ui;

import android.view.View;
import android.widget.AdapterView;

public final class TfSelectListener implements AdapterView.OnItemSelectedListener {
    public final IndicatorCondAdapter.ConditionViewHolder holder;

    public TfSelectListener(IndicatorCondAdapter.ConditionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Stores the item's text, not its index. An unbound holder or an empty selection
            // throws, and the catch ignores it.
            IndiAlertDetailFragment.conditions.getJSONObject(this.holder.getAdapterPosition()).put("tf", this.holder.tfSpinner.getSelectedItem().toString());
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
