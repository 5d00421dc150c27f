/*
 * Base for one plan row: it keeps the billing listener, fills the description and price views, and
 * by default starts billing with null sku and key.
 */
package app.subscription.ui;

import billing.BillingListener;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.Setting;

import html.HtmlUtil;

public abstract class PlanAdapterItem {

	public final BillingListener activityRef;

	public PlanAdapterItem(BillingListener activity) {
		this.activityRef = activity;
	}

	public void bindItem(PlanItem item, PlanViewHolder holder) {
		holder.descriptionView.setText(HtmlUtil.fromHtml(item.description));
		// When Setting.appSource equals 2 the price text is blank; any other value shows the
		// plan's formatted price.
		holder.priceView.setText(
			Setting.appSource != 2 ? item.price : ""
		);
		holder.stateButton.setEnabled(true);
	}

	public void onItemClick(PlanItem item) {
		((MainActivity) activityRef).billingManager.launchBillingFlow(item.details, null, null);
	}

	public abstract void onRecycle();
}
