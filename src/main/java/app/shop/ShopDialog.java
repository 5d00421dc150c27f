package app.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.BillingManager;
import app.subscription.ui.PlanItem;

import billing.BillingListener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;

import list.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop (tag "dialog"): lists the subscription plans whose product details BillingManager
 * returns. Until some arrive the empty state shows.
 */
public class ShopDialog extends DialogFragment implements ProductDetailsResponseListener {
    /**
     * Set by MainActivity and BillingManager once billing has reported; null until then.
     */
    public BillingListener listener;
    public View contentView;
    public ItemListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.shop_dialog, container, false);
        RecyclerView list = contentView.findViewById(R.id.plan_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        if (listener != null) {
            refresh();
        }
        return contentView;
    }

    /**
     * Needs listener and contentView. Asks BillingManager for the details of every plan sku.
     */
    public void refresh() {
        if (adapter == null) {
            adapter = new ItemListAdapter(listener);
            ((RecyclerView) contentView.findViewById(R.id.plan_list)).setAdapter(adapter);
        }
        BillingManager manager = ((MainActivity) listener).billingManager;
        if (manager != null) {
            manager.queryProductDetails(new ArrayList<>(adapter.clickHandler.delegates.bySku.keySet()), this);
        }
    }

    /**
     * One row per product; none leaves the empty state showing.
     */
    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails) {
        adapter.items.clear();
        for (ProductDetails details : productDetails) {
            adapter.items.add(new PlanItem(details));
        }
        adapter.notifyDataSetChanged();
        contentView.findViewById(R.id.empty_view).setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
