package app.subscription.ui;

import java.util.LinkedHashMap;

import billing.BillingListener;

/**
 * The plan row handler for each product id; the position in SKUS is the binder's planIndex.
 */
public final class PlanDelegates {

	public static final String[] SKUS = {"gold_yearly_1", "gold_yearly", "gold_monthly_1", "gold_monthly",
		"indicator_yearly_1", "indicator_yearly_2", "indicator_yearly_3",
		"indicator_monthly_1", "indicator_monthly_2", "indicator_monthly_3"};

	public final LinkedHashMap<String, PlanAdapterItem> bySku = new LinkedHashMap<>();

	public PlanDelegates(BillingListener activity) {
		for (int i = 0; i < SKUS.length; i++) {
			bySku.put(SKUS[i], new PlanViewHolderBinder(activity, i));
		}
	}
}
