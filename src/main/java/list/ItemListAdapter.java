/*
 * Feeds the PlanItem rows in items to a RecyclerView, one plan_row view per item. A single
 * PlanClickHandler, built with this adapter and the billing listener, is passed to every view
 * holder and also holds the per-sku delegates used when binding.
 */
package list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.subscription.ui.PlanClickHandler;
import app.subscription.ui.PlanItem;
import app.subscription.ui.PlanViewHolder;

import billing.BillingListener;

import com.tornenor.forexalarm.R;

import java.util.ArrayList;

/**
 * The shop's plan rows. A product row is bound by the plan handler registered for its sku.
 */
public final class ItemListAdapter extends RecyclerView.Adapter<PlanViewHolder> {
    /**
     * The order of this list is the display order. getItemCount and binding read it directly, so
     * the RecyclerView learns of a change only through its notify calls.
     */
    public final ArrayList<PlanItem> items = new ArrayList<>();
    public final PlanClickHandler clickHandler;

    public ItemListAdapter(BillingListener activity) {
        this.clickHandler = new PlanClickHandler(this, activity);
    }

    /**
     * Null for a position with no item (such as RecyclerView.NO_POSITION).
     */
    public PlanItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_row, parent, false);
        return new PlanViewHolder(row, clickHandler);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        // Unlike getItem, this index is not checked, since RecyclerView binds only positions below
        // getItemCount.
        PlanItem item = items.get(position);
        holder.titleView.setText(item.title);
        // Only rows of type 1 go to a delegate, and one must be registered under the row's sku.
        // Rows of any other type show just their title.
        if (item.type == 1) {
            clickHandler.delegates.bySku.get(item.sku).bindItem(item, holder);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
