package app.subscription.ui;

import billing.BillingListener;

import list.ItemListAdapter;

/**
 * Carries the adapter and the plan delegates that PlanViewHolder uses to route stateButton clicks.
 */
public final class PlanClickHandler implements PlanViewHolder.PlanClickCallback {

	public final ItemListAdapter adapter;
	public final PlanDelegates delegates;

	public PlanClickHandler(ItemListAdapter adapter, BillingListener activity) {
		this.adapter = adapter;
		this.delegates = new PlanDelegates(activity);
	}
}
