/*
 * Binds a RecyclerView list of alarms held in a JSONArray, which has one of two shapes chosen by
 * newMode. In new mode each item is an array whose elements 0 and 1 are the two alarms of a row.
 * Otherwise each item is a cloud alert object whose "data" holds "da" and "ua" sub-objects.
 * onCreateViewHolder inflates the layout for the mode, AlarmViewHolder caches its views, and
 * onBindViewHolder fills both halves of the row, attaches click listeners that get this adapter
 * and the holder, and sets a highlight tint mode. Those listeners read the public items and
 * newMode fields back at click time.
 */
package com.tornenor.forexalarm;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AlarmAdapter extends RecyclerView.Adapter
{
	/*Global fields*/
	public boolean newMode;

	/**
	 * Holds either two-element arrays (new mode) or alert objects (cloud mode); getItemCount
	 * reports its length.
	 */
	public JSONArray items;

	/**
	 * Caches the views of one row; fields prefixed with second belong to the row's second alarm.
	 */
	public static final class AlarmViewHolder extends RecyclerView.ViewHolder
	{
		/*Global fields*/
		public JSONObject item = new JSONObject();

		public TextView priceLabel;
		public TextView priceText;
		public TextView time;
		public TextView condition;
		public TextView alarmPrice;
		public TextView secondCondition;
		public TextView secondAlarmPrice;

		public ImageView icon;
		public ImageView secondIcon;
		public ImageButton deleteButton;
		public ImageButton historyButton;

		public Switch enabledSwitch;
		public Switch secondEnabledSwitch;

		public TextView note;
		public TextView secondNote;

		/**
		 * Constructor. Creates new AlarmViewHolder.
		 * @param view a fully initialized View object
		 */
		public AlarmViewHolder(final View view)
		{
			super(view);

			priceLabel = (TextView) view.findViewById(R.id.priceLabel);
			priceText = (TextView) view.findViewById(R.id.priceText);
			time = (TextView) view.findViewById(R.id.time);
			condition = (TextView) view.findViewById(R.id.condition);
			alarmPrice = (TextView) view.findViewById(R.id.alarmPrice);
			deleteButton = (ImageButton) view.findViewById(R.id.delete);
			//
			if(view.findViewById(R.id.his) != null)
			{
				historyButton = (ImageButton) view.findViewById(R.id.his);
			}
			//
			enabledSwitch = (Switch) view.findViewById(R.id.onoff);
			icon = (ImageView) view.findViewById(R.id.imageView);
			//
			secondCondition = (TextView) view.findViewById(R.id.condition1);
			secondAlarmPrice = (TextView) view.findViewById(R.id.alarmPrice1);
			//
			secondEnabledSwitch = (Switch) view.findViewById(R.id.onoff1);
			secondIcon = (ImageView) view.findViewById(R.id.imageView1);
			//
			note = (TextView) view.findViewById(R.id.note_list);
			secondNote = (TextView) view.findViewById(R.id.note_list1);
		}
	}

	/**
	 * Constructor. Creates new AlarmAdapter.
	 * @param items a fully initialized JSONArray object
	 * @param newMode a valid boolean value
	 */
	public AlarmAdapter(final JSONArray items, final boolean newMode)
	{
		this.newMode = newMode;
		this.items = items;
	}

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
	{
		// The cast holds because onCreateViewHolder always returns an AlarmViewHolder.
		final AlarmViewHolder holder = (AlarmViewHolder) viewHolder;

		try
		{
			// Element 0 fills the first half and element 1 the second; a "cond" of 1 is shown as
			// "<=" and any other value as ">=".
			if(newMode)
			{
				holder.priceLabel.setText("" + items.getJSONArray(position).getJSONObject(0).optString("name"));
				// BigDecimal.valueOf goes through Double.toString, so 1.0E-5 prints as 0.000010
				// rather than in exponent form. A missing rate gives NaN, which valueOf rejects
				// with NumberFormatException, and the outer catch then skips the rest of this
				// row's binding, listeners included.
				holder.alarmPrice.setText(BigDecimal.valueOf(items.getJSONArray(position).getJSONObject(0).optDouble("rate")).toPlainString());
				holder.secondAlarmPrice.setText(BigDecimal.valueOf(items.getJSONArray(position).getJSONObject(1).optDouble("rate")).toPlainString());
				holder.condition.setText(items.getJSONArray(position).getJSONObject(0).optInt("cond") == 1 ? "<=" : ">=");
				holder.secondCondition.setText(items.getJSONArray(position).getJSONObject(1).optInt("cond") == 1 ? "<=" : ">=");
				holder.enabledSwitch.setChecked(items.getJSONArray(position).getJSONObject(0).optBoolean("active"));
				holder.secondEnabledSwitch.setChecked(items.getJSONArray(position).getJSONObject(1).optBoolean("active"));
				//
				try
				{
					holder.note.setText("" + items.getJSONArray(position).getJSONObject(0).optString("note"));
					holder.secondNote.setText("" + items.getJSONArray(position).getJSONObject(1).optString("note"));
					//
					if(items.getJSONArray(position).getJSONObject(0).optString("note").length() <= 0)
					{
						// An empty note gets text size 0 so it takes no visible room; a non-empty
						// note is shown at size 12, in colorDown for cond 1 and colorUp otherwise.
						holder.note.setTextSize(0);
					}
					else
					{
						holder.note.setTextSize(12);
						if(items.getJSONArray(position).getJSONObject(0).optInt("cond") == 1)
						{
							holder.note.setTextColor(MainActivity.instance.getResources().getColor(R.color.colorDown));
						}
						else
						{
							holder.note.setTextColor(MainActivity.instance.getResources().getColor(R.color.colorUp));
						}
					}
					//
					if(items.getJSONArray(position).getJSONObject(1).optString("note").length() <= 0)
					{
						holder.secondNote.setTextSize(0);
					}
					else
					{
						holder.secondNote.setTextSize(12);
						if(items.getJSONArray(position).getJSONObject(1).optInt("cond") == 1)
						{
							holder.secondNote.setTextColor(MainActivity.instance.getResources().getColor(R.color.colorDown));
						}
						else
						{
							holder.secondNote.setTextColor(MainActivity.instance.getResources().getColor(R.color.colorUp));
						}
					}
				}
				catch(final Exception ex) {}
			}
			else
			{
				// Cloud mode always shows "da" as a "<=" alarm and "ua" as a ">=" alarm, and an
				// "act" of 1 means enabled (absent counts as 0).
				holder.item = items.getJSONObject(position);
				holder.priceLabel.setText("" + items.getJSONObject(position).optString("symbol"));
				holder.alarmPrice.setText(BigDecimal.valueOf(items.getJSONObject(position).getJSONObject("data").getJSONObject("da").optDouble("target")).toPlainString());
				holder.secondAlarmPrice.setText(BigDecimal.valueOf(items.getJSONObject(position).getJSONObject("data").getJSONObject("ua").optDouble("target")).toPlainString());
				holder.condition.setText("<=");
				holder.secondCondition.setText(">=");
				holder.enabledSwitch.setChecked(items.getJSONObject(position).getJSONObject("data").getJSONObject("da").optInt("act", 0) == 1);
				holder.secondEnabledSwitch.setChecked(items.getJSONObject(position).getJSONObject("data").getJSONObject("ua").optInt("act", 0) == 1);
				try
				{
					holder.note.setText("" + items.getJSONObject(position).getJSONObject("data").getJSONObject("da").optString("note"));
					holder.secondNote.setText("" + items.getJSONObject(position).getJSONObject("data").getJSONObject("ua").optString("note"));
					// Unlike new mode, the note color follows the side: "da" notes use colorDown
					// and "ua" notes use colorUp.
					if (items.getJSONObject(position).getJSONObject("data").getJSONObject("da").optString("note").length() > 0) {
						holder.note.setTextSize(12);
						holder.note.setTextColor(MainActivity.instance.getResources().getColor(R.color.colorDown));
					} else {
						holder.note.setTextSize(0);
					}
					if (items.getJSONObject(position).getJSONObject("data").getJSONObject("ua").optString("note").length() > 0) {
						holder.secondNote.setTextSize(12);
						holder.secondNote.setTextColor(MainActivity.instance.getResources().getColor(R.color.colorUp));
					} else {
						holder.secondNote.setTextSize(0);
					}
				}
				catch (final Exception ex) {/* Ignored */}
			}
			//
			holder.enabledSwitch.setOnClickListener(new FirstAlarmToggleListener(this, holder));
			holder.secondEnabledSwitch.setOnClickListener(new SecondAlarmToggleListener(this, holder));
			holder.deleteButton.setOnClickListener(new AlarmDeleteClickListener(this, holder));
			holder.historyButton.setOnClickListener(new AlarmHistoryClickListener(this, holder));
		}
		catch(final Exception e) {}
		/*Reset layout*/
		holder.time.setText("");
		holder.priceText.setText("");
		//
		holder.itemView.setOnClickListener(new AlarmItemClickListener(this, holder));
		//
		try
		{
			// The first icon gets colorDown and the second colorUp, the same colors as the notes.
			DrawableCompat.setTint(holder.icon.getDrawable(), holder.icon.getContext().getResources().getColor(R.color.colorDown));
			DrawableCompat.setTint(holder.secondIcon.getDrawable(), holder.secondIcon.getContext().getResources().getColor(R.color.colorUp));
		}
		catch (final Exception ex) {/* Ignored */}
		/*Highlight*/
		try
		{
			// A row matching the focused alert id gets SRC_IN tint mode and all others ADD. Cloud
			// mode compares holder.item's id with cloudPriceAlertId. New mode matches either
			// element's id against focusIndicatorAlertId, and an absent id counts as -2.
			if(!newMode)
			{
				if(holder.item.optLong("id") != MainActivity.cloudPriceAlertId)
				{
					holder.itemView.setBackgroundTintMode(PorterDuff.Mode.ADD);
				}
				else
				{
					/*Same*/
					holder.itemView.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
				}
			}
			else
			{
				if(items.getJSONArray(position).getJSONObject(0).optLong("id", -2) != MainActivity.focusIndicatorAlertId && items.getJSONArray(position).getJSONObject(1).optLong("id", -2) != MainActivity.focusIndicatorAlertId)
				{
					holder.itemView.setBackgroundTintMode(PorterDuff.Mode.ADD);
				}
				else
				{
					/*Same*/
					holder.itemView.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
				}
			}
		}
		catch (Exception ex) {/* Ignored */}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
	{
		// attachToRoot is false because RecyclerView attaches the returned view itself.
		final View view = LayoutInflater.from(parent.getContext()).inflate(newMode ? R.layout.recycler_view_item_new : R.layout.recycler_view_item_cloud, parent, false);
		//
		return new AlarmViewHolder(view);
	}

	@Override
	public final int getItemCount()
	{
		// A null items array throws inside length(), and the row count falls back to 0.
		try
		{
			return items.length();
		}
		catch (final Exception ex)
		{
			return 0;
		}
	}
}
