package app.subscription.ui;

import androidx.lifecycle.o_2;

import billing.BillingManager;

/**
 * Carries the adapter and lifecycleOwner that PlanViewHolder uses to route stateButton clicks.
 */
public final class PlanClickHandler implements PlanViewHolder.PlanClickCallback {

	public final PlanListAdapter adapter;
	public final o_2 lifecycleOwner;

	public PlanClickHandler(PlanListAdapter adapter, BillingManager activity) {
		this.adapter = adapter;
		this.lifecycleOwner = new o_2(activity);
	}
}
