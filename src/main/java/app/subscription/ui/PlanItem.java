package app.subscription.ui;

import util.StringUtil;

import com.tornenor.forexalarm.Setting;

import com.android.billingclient.api.ProductDetails;

/**
 * Row model; type is 0 for a category row, 1 for a product and 2 for the last constructor.
 */
public final class PlanItem {

	public String sku, title, price, description;
	public int type;
	public ProductDetails details;

	public PlanItem(String category) {
		this.title = category;
		type = 0;
	}

	/**
	 * details needs at least one offer with at least one phase, or get(0) throws. An 11-character
	 * configured text is used; 10 or fewer falls back.
	 */
	public PlanItem(ProductDetails details) {
		this.sku = details.productId;
		this.title = details.title;
		// Formatted price of the first pricing phase of the first offer
		this.price = details.offers.get(0).pricing.phases.get(0).formattedPrice;
		// A configured text for this sku replaces the product description when it is long enough
		this.description =
			(Setting.forceFreeServer.optString(sku, "").length() > 10) ?
				Setting.forceFreeServer.optString(sku, "") :
				StringUtil.appendAndBuild(StringUtil.newBuilder("<font color='red'>"), details.description, "</font>")
		;
		type = 1;
		this.details = details;
	}

	public PlanItem(int type, String title) {
		this.title = title;
		this.type = 2;
	}
}
