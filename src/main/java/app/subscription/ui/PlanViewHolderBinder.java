/*
 * Gives each plan row its own label and purchase behaviour. planIndex selects a switch branch in
 * both bindItem and onItemClick; indices 0 to 8 each have one, and any other value falls to
 * default. Binding runs the base bind, then sets the state button to own, change or buy from one
 * account flag and the first account key. Clicking starts billing with a fixed sku and that key
 * when a key exists, then logs an analytics event.
 */
package app.subscription.ui;

import android.os.Bundle;

import billing.BillingListener;

import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;

/**
 * Binds one of nine plans chosen by planIndex. Each plan pairs an account flag, which sets the
 * button label, with the sku string sent when buying.
 */
public final class PlanViewHolderBinder extends PlanAdapterItem {

	/**
	 * Stores which plan this binder serves; nothing checks the range, so 9, 42 or -1 all reach the
	 * default branch in both switches.
	 */
	public PlanViewHolderBinder(BillingListener activity, int planIndex) {

		super(activity);

		this.planIndex = planIndex;
	}

	/**
	 * Every branch calls super.bindItem first, so the base class fills description and price and
	 * enables the button; the branch then only sets the button text and the icon.
	 */
	@Override
	public final void bindItem(final PlanItem item, PlanViewHolder holder) {

		switch (planIndex) {

			// Index 0 pairs the hasGoldYearly1 flag here with sku gold_yearly_1 on click.
			case 0:
				super.bindItem(item, holder);

				// activityRef is cast to MainActivity for its account and key, so any other
				// BillingListener implementation throws ClassCastException here; binders must be
				// built with a MainActivity.
				MainActivity mainActivity0 = (MainActivity) activityRef;

				// Label rule shared by all branches: a true owned flag gives button_own whatever
				// the key. Otherwise a non-null first account key gives button_change and a null
				// key gives button_buy. Example: flag false and key present gives change; flag
				// true and key present gives own.
				if (mainActivity0.account.hasGoldYearly1) {
					holder.stateButton.setText(R.string.button_own);
				} else {
					// The same getFirstAccountKey test decides on click whether the sku and key
					// are sent. A change label therefore goes with a launch that passes both, and
					// buy goes with one that passes nulls.
					int textId = mainActivity0.getFirstAccountKey() != null ? R.string.button_change : R.string.button_buy;
					holder.stateButton.setText(textId);
				}

				// All branches set the same launcher icon, so rows differ only in their text.
				holder.skuIconView.setImageResource(R.mipmap.ic_launcher);

				break;
			// Index 1 pairs hasGoldYearly with sku gold_yearly.
			case 1:
				super.bindItem(item, holder);

				MainActivity mainActivity1 = (MainActivity) activityRef;

				// Same rule as index 0; only the account flag differs.
				if (mainActivity1.account.hasGoldYearly) {
					holder.stateButton.setText(R.string.button_own);
				} else {
					int textId = mainActivity1.getFirstAccountKey() != null ? R.string.button_change : R.string.button_buy;
					holder.stateButton.setText(textId);
				}

				holder.skuIconView.setImageResource(R.mipmap.ic_launcher);

				break;
			// Index 2 pairs hasGoldMonthly1 with sku gold_monthly_1.
			case 2:
				super.bindItem(item, holder);

				MainActivity mainActivity2 = (MainActivity) activityRef;

				if (mainActivity2.account.hasGoldMonthly1) {
					holder.stateButton.setText(R.string.button_own);
				} else {
					int textId = mainActivity2.getFirstAccountKey() != null ? R.string.button_change : R.string.button_buy;
					holder.stateButton.setText(textId);
				}

				holder.skuIconView.setImageResource(R.mipmap.ic_launcher);

				break;
			// Index 3 pairs hasGoldMonthly with sku gold_monthly.
			case 3:
				super.bindItem(item, holder);

				MainActivity mainActivity3 = (MainActivity) activityRef;

				if (mainActivity3.account.hasGoldMonthly) {
					holder.stateButton.setText(R.string.button_own);
				} else {
					int textId = mainActivity3.getFirstAccountKey() != null ? R.string.button_change : R.string.button_buy;
					holder.stateButton.setText(textId);
				}

				holder.skuIconView.setImageResource(R.mipmap.ic_launcher);
	
				break;
			// Index 4 pairs hasIndicatorYearly1 with sku indicator_yearly_1.
			case 4:
				super.bindItem(item, holder);
	
				MainActivity mainActivity4 = (MainActivity) activityRef;
	
				if (mainActivity4.account.hasIndicatorYearly1) {
					holder.stateButton.setText(R.string.button_own);
				} else {
					int textId = mainActivity4.getFirstAccountKey() != null ? R.string.button_change : R.string.button_buy;
					holder.stateButton.setText(textId);
				}
	
				holder.skuIconView.setImageResource(R.mipmap.ic_launcher);
	
				break;
			// Index 5 pairs hasIndicatorYearly2 with sku indicator_yearly_2.
			case 5:
				super.bindItem(item, holder);
	
				MainActivity mainActivity5 = (MainActivity) activityRef;
	
				if (mainActivity5.account.hasIndicatorYearly2) {
					holder.stateButton.setText(R.string.button_own);
				} else {
					int textId = mainActivity5.getFirstAccountKey() != null ? R.string.button_change : R.string.button_buy;
					holder.stateButton.setText(textId);
				}
	
				holder.skuIconView.setImageResource(R.mipmap.ic_launcher);
	
				break;
			// Index 6 pairs hasIndicatorYearly3 with sku indicator_yearly_3.
			case 6:
				super.bindItem(item, holder);
	
				MainActivity mainActivity6 = (MainActivity) activityRef;
	
				if (mainActivity6.account.hasIndicatorYearly3) {
					holder.stateButton.setText(R.string.button_own);
				} else {
					int textId = mainActivity6.getFirstAccountKey() != null ? R.string.button_change : R.string.button_buy;
					holder.stateButton.setText(textId);
				}
	
				holder.skuIconView.setImageResource(R.mipmap.ic_launcher);
	
				break;
			// Index 7 pairs hasIndicatorMonthly1 with sku indicator_monthly_1.
			case 7:
				super.bindItem(item, holder);
	
				MainActivity mainActivity7 = (MainActivity) activityRef;
	
				if (mainActivity7.account.hasIndicatorMonthly1) {
					holder.stateButton.setText(R.string.button_own);
				} else {
					int textId = mainActivity7.getFirstAccountKey() != null ? R.string.button_change : R.string.button_buy;
					holder.stateButton.setText(textId);
				}
	
				holder.skuIconView.setImageResource(R.mipmap.ic_launcher);
	
				break;
			// Index 8 pairs hasIndicatorMonthly2 with sku indicator_monthly_2.
			case 8:
				super.bindItem(item, holder);
	
				MainActivity mainActivity8 = (MainActivity) activityRef;
	
				if (mainActivity8.account.hasIndicatorMonthly2) {
					holder.stateButton.setText(R.string.button_own);
				} else {
					int textId = mainActivity8.getFirstAccountKey() != null ? R.string.button_change : R.string.button_buy;
					holder.stateButton.setText(textId);
				}
	
				holder.skuIconView.setImageResource(R.mipmap.ic_launcher);
	
				break;
			// Any planIndex outside 0 to 8 lands here, pairing hasIndicatorMonthly3 with sku
			// indicator_monthly_3.
			default:
				super.bindItem(item, holder);
	
				MainActivity mainActivityDefault = (MainActivity) activityRef;
	
				if (mainActivityDefault.account.hasIndicatorMonthly3) {
					holder.stateButton.setText(R.string.button_own);
				} else {
					int textId = mainActivityDefault.getFirstAccountKey() != null ? R.string.button_change : R.string.button_buy;
					holder.stateButton.setText(textId);
				}

				holder.skuIconView.setImageResource(R.mipmap.ic_launcher);

				break;
		}
	}

	/**
	 * Replaces the base click, which always passes null sku and key. Each branch checks
	 * getFirstAccountKey. When it is non-null, billing is launched with the item's product
	 * details, the branch's fixed sku string and that key; when it is null, nulls are passed
	 * exactly as in the base. Billing is always launched before any analytics call.
	 */
	@Override
	public final void onItemClick(PlanItem item) {
		switch (planIndex) {

			case 0:
				if (((MainActivity) activityRef).getFirstAccountKey() != null) {
					MainActivity activity = (MainActivity) activityRef;
					activity.billingManager.launchBillingFlow(item.details, "gold_yearly_1", activity.getFirstAccountKey());
				} else {
					((MainActivity) activityRef).billingManager.launchBillingFlow(item.details, null, null);
				}

				// Analytics runs after billing has been launched, and every exception from it is
				// swallowed, including a null MainActivity.instance or analytics field. A logging
				// failure therefore never stops the purchase or reaches the click listener.
				try {
					Bundle params = new Bundle();
					// Event names by index: 0 and 1 log click_monthly, and 2 and 3 log
					// click_yearly. Indices 4 to 6 log click_monthly_ind_1 to _3, and 7, 8 and
					// default log click_yearly_ind_1 to _3. The params bundle is always empty.
					MainActivity.instance.analytics.logEvent("click_monthly", params);
				} catch (Exception ignored) {
				}

				break;
			case 1:
				if (((MainActivity) activityRef).getFirstAccountKey() != null) {
					MainActivity activity = (MainActivity) activityRef;
					activity.billingManager.launchBillingFlow(item.details, "gold_yearly", activity.getFirstAccountKey());
				} else {
					((MainActivity) activityRef).billingManager.launchBillingFlow(item.details, null, null);
				}

				try {
					Bundle params = new Bundle();
					MainActivity.instance.analytics.logEvent("click_monthly", params);
				} catch (Exception ignored) {
				}

				break;
			case 2:
				if (((MainActivity) activityRef).getFirstAccountKey() != null) {
					MainActivity activity = (MainActivity) activityRef;
					activity.billingManager.launchBillingFlow(item.details, "gold_monthly_1", activity.getFirstAccountKey());
				} else {
					((MainActivity) activityRef).billingManager.launchBillingFlow(item.details, null, null);
				}

				try {
					Bundle params = new Bundle();
					MainActivity.instance.analytics.logEvent("click_yearly", params);
				} catch (Exception ignored) {
				}

				break;
			case 3:
				if (((MainActivity) activityRef).getFirstAccountKey() != null) {
					MainActivity activity = (MainActivity) activityRef;
					activity.billingManager.launchBillingFlow(item.details, "gold_monthly", activity.getFirstAccountKey());
				} else {
					((MainActivity) activityRef).billingManager.launchBillingFlow(item.details, null, null);
				}

				try {
					Bundle params = new Bundle();
					MainActivity.instance.analytics.logEvent("click_yearly", params);
				} catch (Exception ignored) {
				}

				break;

			case 4:
				if (((MainActivity) activityRef).getFirstAccountKey() != null) {
					MainActivity activity = (MainActivity) activityRef;
					activity.billingManager.launchBillingFlow(item.details, "indicator_yearly_1", activity.getFirstAccountKey());
				} else {
					((MainActivity) activityRef).billingManager.launchBillingFlow(item.details, null, null);
				}

				try {
					Bundle params = new Bundle();
					MainActivity.instance.analytics.logEvent("click_monthly_ind_1", params);
				} catch (Exception ignored) {
				}

				break;
			case 5:
				if (((MainActivity) activityRef).getFirstAccountKey() != null) {
					MainActivity activity = (MainActivity) activityRef;
					activity.billingManager.launchBillingFlow(item.details, "indicator_yearly_2", activity.getFirstAccountKey());
				} else {
					((MainActivity) activityRef).billingManager.launchBillingFlow(item.details, null, null);
				}

				try {
					Bundle params = new Bundle();
					MainActivity.instance.analytics.logEvent("click_monthly_ind_2", params);
				} catch (Exception ignored) {
				}

				break;
			case 6:
				if (((MainActivity) activityRef).getFirstAccountKey() != null) {
					MainActivity activity = (MainActivity) activityRef;
					activity.billingManager.launchBillingFlow(item.details, "indicator_yearly_3", activity.getFirstAccountKey());
				} else {
					((MainActivity) activityRef).billingManager.launchBillingFlow(item.details, null, null);
				}

				try {
					Bundle params = new Bundle();
					MainActivity.instance.analytics.logEvent("click_monthly_ind_3", params);
				} catch (Exception ignored) {
				}

				break;
			case 7:
				if (((MainActivity) activityRef).getFirstAccountKey() != null) {
					MainActivity activity = (MainActivity) activityRef;
					activity.billingManager.launchBillingFlow(item.details, "indicator_monthly_1", activity.getFirstAccountKey());
				} else {
					((MainActivity) activityRef).billingManager.launchBillingFlow(item.details, null, null);
				}

				try {
					Bundle params = new Bundle();
					MainActivity.instance.analytics.logEvent("click_yearly_ind_1", params);
				} catch (Exception ignored) {
				}

				break;
			case 8:
				if (((MainActivity) activityRef).getFirstAccountKey() != null) {
					MainActivity activity = (MainActivity) activityRef;
					activity.billingManager.launchBillingFlow(item.details, "indicator_monthly_2", activity.getFirstAccountKey());
				} else {
					((MainActivity) activityRef).billingManager.launchBillingFlow(item.details, null, null);
				}

				try {
					Bundle params = new Bundle();
					MainActivity.instance.analytics.logEvent("click_yearly_ind_2", params);
				} catch (Exception ignored) {
				}

				break;
			default:
				if (((MainActivity) activityRef).getFirstAccountKey() != null) {
					MainActivity activity = (MainActivity) activityRef;
					activity.billingManager.launchBillingFlow(item.details, "indicator_monthly_3", activity.getFirstAccountKey());
				} else {
					((MainActivity) activityRef).billingManager.launchBillingFlow(item.details, null, null);
				}

				try {
					Bundle params = new Bundle();
					MainActivity.instance.analytics.logEvent("click_yearly_ind_3", params);
				} catch (Exception ignored) {
				}

				break;
		}
	}

	/**
	 * The binder keeps no per-row state, so there is nothing to release when a row is recycled.
	 */
	@Override
	public final void onRecycle() {
	}

	/**
	 * Final and read on every bind and click, so one binder serves one plan for its whole life;
	 * rows of different plans need separate binders.
	 */
	public final int planIndex;
}
