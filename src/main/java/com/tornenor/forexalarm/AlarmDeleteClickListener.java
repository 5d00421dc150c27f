/*
 * Opens the delete confirmation dialog for one alarm row. The dialog is built with no arguments,
 * so what it acts on is left in static fields of DeleteAlertDialog and MainActivity before it is
 * shown.
 */
package com.tornenor.forexalarm;

import android.view.View;

import app.alert.ui.DeleteAlertDialog;

public final class AlarmDeleteClickListener implements View.OnClickListener{
	public final AlarmAdapter.AlarmViewHolder holder;
	public final AlarmAdapter adapter;

	public AlarmDeleteClickListener(AlarmAdapter adapter, AlarmAdapter.AlarmViewHolder holder){
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View view){
		try{
			androidx.fragment.app.DialogFragment dialog = new DeleteAlertDialog();
			// In new mode only the row position is handed over; otherwise the cloud alert's JSON
			// goes along with the id of the row above it.
			if(adapter.newMode){
				DeleteAlertDialog.pendingIndex = holder.getAdapterPosition();
				DeleteAlertDialog.pendingAction = 0;
			}else{
				DeleteAlertDialog.pendingAction = 3;
				try{
					if(holder.getAdapterPosition() > 0){
						// At position 2 this stores the "id" of item 1; position 0 has no row
						// above and stores -2 instead.
						MainActivity.cloudPriceAlertId = adapter.items.getJSONObject(holder.getAdapterPosition() - 1).optLong("id");
					}else{
						MainActivity.cloudPriceAlertId = -2;
					}
					DeleteAlertDialog.pendingAlert = adapter.items.getJSONObject(holder.getAdapterPosition());
				}catch(Exception e){
				}
			}
			dialog.show(MainActivity.supportFragmentManager, "Mess");
		}catch(Exception e){
		}
	}
}
