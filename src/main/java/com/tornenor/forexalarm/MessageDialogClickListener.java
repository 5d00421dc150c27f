package com.tornenor.forexalarm;

import android.view.View;

import app.alert.ui.DeleteAlarmDialog;

/**
 * Opens the delete dialog, passing what to delete through static fields set before it is shown.
 */
public final class MessageDialogClickListener implements View.OnClickListener{
	public final AddAlarmAdapter.AlarmViewHolder holder;
	public final AddAlarmAdapter adapter;

	public MessageDialogClickListener(AddAlarmAdapter adapter, AddAlarmAdapter.AlarmViewHolder holder){
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View view){
		try{
			androidx.fragment.app.DialogFragment dialog = new DeleteAlarmDialog();
			// Action 0 with the row position in new mode; action 3 with the alert object
			// otherwise.
			if(adapter.newMode){
				DeleteAlarmDialog.pendingIndex = holder.e();
				DeleteAlarmDialog.pendingAction = 0;
			}else{
				DeleteAlarmDialog.pendingAction = 3;
				try{
					// Records the id of the item before this row, or -2 for the first row.
					if(holder.e() > 0){
						MainActivity.cloudPriceAlertId = adapter.items.getJSONObject(holder.e() - 1).optLong("id");
					}else{
						MainActivity.cloudPriceAlertId = -2;
					}
					DeleteAlarmDialog.pendingAlert = adapter.items.getJSONObject(holder.e());
				}catch(Exception e){
				}
			}
			dialog.k0(MainActivity.actionBarSupport, "Mess");
		}catch(Exception e){
		}
	}
}
