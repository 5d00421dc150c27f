/*
 * Shows the trigger history dialog for a row's alert, or a long toast when the alert has no
 * non-empty "his" array.
 */
package com.tornenor.forexalarm;

import android.view.View;
import android.widget.Toast;

import app.alert.ui.PriceHistoryFragment;

public final class AlarmHistoryClickListener implements View.OnClickListener{
	public final AlarmAdapter.AlarmViewHolder holder;
	public final AlarmAdapter adapter;

	public AlarmHistoryClickListener(AlarmAdapter adapter, AlarmAdapter.AlarmViewHolder holder){
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View view){
		// Any failure, such as a position outside items, is swallowed and nothing is shown.
		try{
			// History viewer
			androidx.fragment.app.DialogFragment dialog=new PriceHistoryFragment();
			// alertData is static and is overwritten before the check, so it changes even when
			// only the toast appears.
			PriceHistoryFragment.alertData = adapter.items.getJSONObject(holder.getAdapterPosition());
			if(PriceHistoryFragment.alertData != null && PriceHistoryFragment.alertData.optJSONArray("his") != null && PriceHistoryFragment.alertData.optJSONArray("his").length() > 0){
				dialog.show(MainActivity.instance.getSupportFragmentManager(),"his_view");
			}else{
				Toast.makeText(MainActivity.instance.getApplicationContext(), "Not have trigger alert history now !", Toast.LENGTH_LONG).show();
			}
		}catch(Exception e){
		}
	}
}
