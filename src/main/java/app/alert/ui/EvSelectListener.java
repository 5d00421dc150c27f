/*
 * Reacts to a change in a condition row's data spinner. It stores the chosen index as the row's
 * "ev" value, then keeps the fragment's evaluation spinner in step with the conditions.
 */
package app.alert.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.Objects;

public final class EvSelectListener implements AdapterView.OnItemSelectedListener {
    public final IndicatorCondAdapter.ConditionViewHolder holder;

    public EvSelectListener(IndicatorCondAdapter.ConditionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The row is found through the holder's adapter position. An unbound holder has no
            // position, so the lookup throws and the catch absorbs it.
            IndiAlertDetailFragment.conditions.getJSONObject(this.holder.getAdapterPosition()).put("ev", this.holder.dataSpinner.getSelectedItemPosition());
            IndiAlertDetailFragment instance = IndiAlertDetailFragment.instance;
            Objects.requireNonNull(instance);
            // The first condition with a non-zero value drives the fragment's spinner
            int use = 0;
            // Example: ev values 0, 2, 1 give use = 2. If every value is 0, use stays 0.
            for (int i = 0; i < IndiAlertDetailFragment.conditions.length(); i++) {
                if (IndiAlertDetailFragment.conditions.getJSONObject(i).optInt("ev", 0) != 0) {
                    use = IndiAlertDetailFragment.conditions.getJSONObject(i).optInt("ev", 0);
                    break;
                }
            }
            // Moves the spinner only when its index differs, with animation off.
            if (use != instance.evalSpinner.getSelectedItemPosition()) {
                instance.evalSpinner.setSelection(use, false);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
