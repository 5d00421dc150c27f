/*
 * Handles a tap on an alarm row. In cloud mode it stores the row's id as the focused cloud alert
 * and opens it through MainActivity.openCloudAlarm, passing the row's shown texts. In new mode it
 * stores the first alarm's id as the focused indicator alert. It then runs free-tier checks that
 * may show a SubscriptionInfoDialog and stop. Otherwise it starts AddAlarmActivity with the row
 * position and shown values as extras.
 */
package com.tornenor.forexalarm;

import android.content.Intent;
import android.view.View;

public final class AlarmItemClickListener implements View.OnClickListener
{
	/*Global fields*/
	public final AlarmAdapter.AlarmViewHolder holder;
	public final AlarmAdapter adapter;

	@Override
	public final void onClick(View v)
	{
		// The cast assumes the row is shown inside MainActivity.
		final MainActivity context = (MainActivity) v.getContext();
		
		if(!adapter.newMode)
		{
			try
			{
				// getAdapterPosition is read at click time, so the row's current index is used
				// even after items have moved.
				MainActivity.cloudPriceAlertId = adapter.items.getJSONObject(holder.getAdapterPosition()).optLong("id", 0);
				context.openCloudAlarm(adapter.items.getJSONObject(holder.getAdapterPosition()).optLong("id", 0), holder.priceLabel.getText().toString(), holder.condition.getText().toString(), holder.alarmPrice.getText().toString(), holder.secondCondition.getText().toString(), holder.secondAlarmPrice.getText().toString());
			}
			catch (final Exception ex) {/* Ignored */}

			return;
		}

		try
		{
			MainActivity.focusIndicatorAlertId = adapter.items.getJSONArray(holder.getAdapterPosition()).getJSONObject(0).optLong("id", -2);
		}
		catch (final Exception ex) {/* Ignored */}

		/*Declaration of local variables*/
		long freeCrypto = Setting.freeCrypto;
		long freeLimitAlarm = Setting.freeLimitAlarm;

		// The position goes out as "action" and also indexes MainActivity.alarmList for the note
		// extras, so that list must line up with the adapter's items.
		final int action = holder.getAdapterPosition();
		final String name = holder.priceLabel.getText().toString();
		final String cond = holder.condition.getText().toString();
		final String rate = holder.alarmPrice.getText().toString();
		final String cond1 = holder.secondCondition.getText().toString();
		final String rate1 = holder.secondAlarmPrice.getText().toString();
		//
		/*Free users are checked against their limits before the editor opens*/
		if(!Setting.isPaid)
		{
			// With both free limits at 0, the dialog blocks editing only once lastUpdateTime has
			// passed; before that the editor opens normally.
			if(freeLimitAlarm == 0 && freeCrypto == 0)
			{
				if(MainActivity.lastUpdateTime < System.currentTimeMillis())
				{
					new app.alert.ui.SubscriptionInfoDialog().show(context.getSupportFragmentManager(), "stop free");
					return;
				}
			}
			else
			{
				// A non-empty name found in Setting.lockSymbol blocks editing, and so does a count
				// of crypto-prefixed alarms above freeCrypto.
				if(!(name.length() <= 0 || Setting.lockSymbol.indexOf(name) < 0))
				{
					new app.alert.ui.SubscriptionInfoDialog().show(context.getSupportFragmentManager(), name);
					return;
				}

				if(!(MainActivity.countCryptoPrefix(MainActivity.alarmList) <= Setting.freeCrypto))
				{
					new app.alert.ui.SubscriptionInfoDialog().show(context.getSupportFragmentManager(), "crypto");
					return;
				}
			}
		}

		final Intent add = new Intent(context.getApplicationContext(), AddAlarmActivity.class);
		add.putExtra("action", action);
		add.putExtra("name", name);
		add.putExtra("cond", cond);
		add.putExtra("rate", rate);
		add.putExtra("cond1", cond1);
		add.putExtra("rate1", rate1);
		//
		try
		{
			// Notes and category are optional; if a lookup fails, the extras added before it stay
			// and the activity still starts.
			add.putExtra("note", MainActivity.alarmList.getJSONArray(action).getJSONObject(0).optString("note"));
			add.putExtra("note1", MainActivity.alarmList.getJSONArray(action).getJSONObject(1).optString("note"));
			//
			add.putExtra("cate", MainActivity.alarmList.getJSONArray(action).getJSONObject(1).optString("cate"));
		}
		catch (final Exception ex) {/* Ignored */}
		//
		context.startActivity(add);
	}

	/**
	 * Constructor. Creates new AlarmItemClickListener.
	 * @param adapter a fully initialized AlarmAdapter object
	 * @param holder a fully initialized AlarmViewHolder object
	 */
	public AlarmItemClickListener(final AlarmAdapter adapter, final AlarmAdapter.AlarmViewHolder holder)
	{
		this.adapter = adapter;
		this.holder = holder;
	}
}
