/*
 * Holds the views of one plan row, looked up by id in the inflated layout, and wires its two
 * buttons. The state button routes clicks through the PlanClickHandler's adapter and delegates,
 * and the manage button opens subscription management.
 */
package app.subscription.ui;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornenor.forexalarm.R;

public final class PlanViewHolder extends RecyclerView.ViewHolder {

	public TextView titleView, priceView, descriptionView;
	public Button stateButton, manageButton;
	public ImageView skuIconView;

	public PlanViewHolder(View itemView, final PlanClickCallback clickCallback) {
		super(itemView);
		titleView = itemView.findViewById(R.id.title);
		priceView = itemView.findViewById(R.id.price);
		descriptionView = itemView.findViewById(R.id.description);
		skuIconView = itemView.findViewById(R.id.sku_icon);
		stateButton = itemView.findViewById(R.id.state_button);
		manageButton = itemView.findViewById(R.id.manage_sub);

		// Any of these views may be missing from a row layout, hence the null checks, and an
		// exception while wiring is swallowed so the holder is still built.
		try {

			if (titleView != null) {
				titleView.setMovementMethod(LinkMovementMethod.getInstance());
			}

			if (stateButton != null) {
				stateButton.setOnClickListener(new View.OnClickListener() {
					                               @Override
					                               public void onClick(View view) {
						                               // The position is read at click time so it follows
						                               // the row's current place; it can be
						                               // RecyclerView.NO_POSITION while layout is pending.
						                               int position = getAdapterPosition();
						                               // Only a PlanClickHandler works here; any other
						                               // PlanClickCallback throws ClassCastException on
						                               // click.
						                               PlanClickHandler clickHandler = ((PlanClickHandler) clickCallback);
						                               PlanItem item = clickHandler.adapter.getItem(position);
						                               if (item != null) {
							                               // Dispatch the click to the plan entry registered for this sku
							                               PlanAdapterItem wrapper = clickHandler.delegates.bySku.get(item.sku);
							                               wrapper.onItemClick(item);
						                               }
					                               }
				                               }
				);
			}

			if (manageButton != null) {
				manageButton.setOnClickListener(new ManageSubscriptionClickListener());
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Has no methods; it only types the callback that PlanClickHandler implements.
	 */
	public interface PlanClickCallback {
	}
}
