/*
 * Builds a type-3 delete request for one indicator alert. The request's alert member maps each
 * collected condition id to 1, and pendingAction is set to 1. Because the DeleteAlertDialog fields
 * are static, only one delete can be pending at a time, and a later click overwrites it. The
 * progress indicator is shown before any of this work starts.
 */
package app.alert.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.tornenor.forexalarm.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delete button handler for an indicator alert. It stages the whole request in DeleteAlertDialog's
 * static fields, then shows that dialog.
 */
public final class IndiDeleteClick implements View.OnClickListener {
    public final IndicatorAlertAdapter adapter;
    public final IndicatorAlertAdapter.IndicatorAlertHolder holder;

    public IndiDeleteClick(IndicatorAlertAdapter adapter, IndicatorAlertAdapter.IndicatorAlertHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        AlarmListFragment.instance.showProgress();

        // collect the condition ids of this alert
        JSONObject topicObj = new JSONObject();
        try {
            JSONArray data = adapter.alerts.getJSONObject(holder.getAdapterPosition()).getJSONArray("data");
            int k = 0;
            while (k < data.length()) {
                // Only ids longer than 2 characters are kept, which skips the empty optString
                // defaults. id2 is used only for conditions of type 0, and a missing type counts
                // as 0.
                if (data.getJSONObject(k).optString("id1", "").length() > 2) {
                    topicObj.put(data.getJSONObject(k).optString("id1", ""), 1);
                }
                if (data.getJSONObject(k).optInt("type", 0) == 0) {
                    if (data.getJSONObject(k).optString("id2", "").length() > 2) {
                        topicObj.put(data.getJSONObject(k).optString("id2", ""), 1);
                    }
                }
                k += 1;
            }
        } catch (Exception ignored) {
        }

        try {
            DialogFragment newFragment = new DeleteAlertDialog();
            DeleteAlertDialog.pendingIndex = holder.getAdapterPosition();
            DeleteAlertDialog.pendingAction = 1;
            DeleteAlertDialog.pendingAlert = new JSONObject();
            DeleteAlertDialog.pendingAlert.put("type", 3);
            DeleteAlertDialog.pendingAlert.put("alert", topicObj);
            DeleteAlertDialog.pendingAlert.put("body", null);
            // If alertId is not numeric, parseLong throws and the dialog is not shown.
            // pendingIndex, pendingAction and the type, alert and body members are already set by
            // then.
            DeleteAlertDialog.pendingAlert.put("id", Long.parseLong(holder.alertId));
            DeleteAlertDialog.pendingAlert.put("symbol", holder.symbol);
            // getAdapterPosition() minus one, floored at 0: 3 gives 2, and 0 or 1 give 0.
            DeleteAlertDialog.pendingAlert.put("pos", (holder.getAdapterPosition() - 1) > 0 ? (holder.getAdapterPosition() - 1) : 0);
            newFragment.show(MainActivity.supportFragmentManager, "delete alert");
        } catch (Exception ignored) {
        }
    }
}
