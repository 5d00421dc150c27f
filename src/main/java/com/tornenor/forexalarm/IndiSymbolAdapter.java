/*
 * Lists one row per symbol for indicator alarms, showing the symbol, alarm count and price from
 * the JSON array. The on/off and custom sound state of each row come from Setting.indiAlarmState.
 * Every bind attaches fresh listeners to the switches, the row and the sound button, and copies
 * the symbol and sound into the holder.
 */
package com.tornenor.forexalarm;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

public final class IndiSymbolAdapter extends RecyclerView.Adapter{

	public IndiSymbolAdapter(JSONArray alarms){
		// alarms holds the result of MainActivity.sortObjectsBySymbol, so rows appear in that
		// order.
		this.alarms = MainActivity.sortObjectsBySymbol(alarms);
	}
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i){
		SymbolViewHolder holder = (SymbolViewHolder) viewHolder;
		// All steps share one try, so a missing key or bad row stops binding silently at that
		// point and leaves the remaining views as an earlier bind left them.
		try{
			holder.symbol = alarms.getJSONObject(holder.getAdapterPosition()).getString("symbol");
			holder.symbolText.setText(holder.symbol);
			holder.infoText.setText(alarms.getJSONObject(holder.getAdapterPosition()).getString("num") + " Alarms");
			holder.priceText.setText(alarms.getJSONObject(holder.getAdapterPosition()).getString("price"));
			// A symbol absent from indiAlarmState shows as off, while a saved entry without
			// "active" counts as on.
			holder.onOffSwitch.setChecked(Setting.indiAlarmState.has(holder.symbol) && Setting.indiAlarmState.getJSONObject(holder.symbol).optInt("active", 1) == 1);
			holder.onOffSwitch.setOnClickListener(new AlarmToggleClickListener(holder));
			holder.itemView.setOnClickListener(new IndiSymbolClickListener(holder));
			// Without saved state, holder.sound is "", so a recycled row drops its earlier sound.
			holder.sound = "";
			if(Setting.indiAlarmState.has(holder.symbol)){
				holder.sound = Setting.indiAlarmState.getJSONObject(holder.symbol).optString("sound", "");
			}
			// A sound string of two characters or fewer counts as no custom sound and hides the
			// choose button.
			if(holder.sound.length() > 2){
				holder.customSoundSwitch.setChecked(true);
				holder.chooseSoundButton.setEnabled(true);
				holder.chooseSoundButton.setVisibility(View.VISIBLE);
				try{
					Ringtone ringtone = RingtoneManager.getRingtone(MainActivity.instance.getApplicationContext(), Uri.parse(holder.sound));
					// Titles longer than 30 characters are cut to their first 20; a 25-character
					// title is shown whole.
					if(ringtone.getTitle(MainActivity.instance.getApplicationContext()).toString().length() > 30){
						holder.chooseSoundButton.setText(ringtone.getTitle(MainActivity.instance.getApplicationContext()).substring(0,20));
					}else{
						holder.chooseSoundButton.setText(ringtone.getTitle(MainActivity.instance.getApplicationContext()));
					}
				}catch(Exception e){
					// When no ringtone title can be read, the last path segment is shown instead,
					// with the same cut: "a/b/tone.mp3" shows "tone.mp3".
					if(holder.sound.split("/")[holder.sound.split("/").length - 1].length() > 30){
						holder.chooseSoundButton.setText(holder.sound.split("/")[holder.sound.split("/").length - 1].substring(0,20));
					}else{
						holder.chooseSoundButton.setText(holder.sound.split("/")[holder.sound.split("/").length - 1]);
					}
				}
			}else{
				holder.customSoundSwitch.setChecked(false);
				holder.chooseSoundButton.setEnabled(false);
				holder.chooseSoundButton.setVisibility(View.INVISIBLE);
			}
			holder.customSoundSwitch.setOnCheckedChangeListener(new SoundToggleListener(holder));
			holder.chooseSoundButton.setOnClickListener(new ChooseSoundClickListener(holder));
		}
		catch(Exception e){}
	}
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
		// 어댑터가 관리할 아이템뷰의 객체를 생성.
		// Create a new view, which defines the UI of the list item.
		View view = LayoutInflater.from(viewGroup.getContext())
			.inflate (R.layout.recycler_view_indi_symbol, viewGroup, false);
		SymbolViewHolder holder = new SymbolViewHolder(view);
		return holder;
	}
	@Override
	public final int getItemCount(){
		try{
			// A null alarms throws here and is reported as zero rows.
			return alarms.length();
		}
		catch (Exception e){}
		return 0;
	}
	public JSONArray alarms;
	/**
	 * Holds a row's views, looked up once per inflated row, plus the symbol and sound of the item
	 * last bound to it.
	 */
	public static final class SymbolViewHolder extends RecyclerView.ViewHolder{
		public TextView symbolText, priceText, infoText;
		public Switch onOffSwitch, customSoundSwitch;
		public Button chooseSoundButton;
		public String symbol = "", sound = "";
		public SymbolViewHolder(View itemView){
			super(itemView);
			symbolText = itemView.findViewById(R.id.indi_item_symbol);
			priceText = itemView.findViewById(R.id.indi_price);
			infoText = itemView.findViewById(R.id.indi_info);
			onOffSwitch = itemView.findViewById(R.id.indi_onoff);
			customSoundSwitch = itemView.findViewById(R.id.indi_symbol_custom_sound);
			chooseSoundButton = itemView.findViewById(R.id.btn_choose_sound);
		}
	}
}
