/*
 * Reacts to a symbol row's sound toggle. Turning it on shows and enables the choose-sound button,
 * labels it with the ringtone title for the holder's sound URI, and shows a toast about the
 * default sound. Turning it off hides the button, clears the holder's sound, writes the empty
 * sound into Setting.indiAlarmState and saves that JSON to shared preferences.
 */
package com.tornenor.forexalarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import util.StringUtil;

public final class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final IndiSymbolAdapter.SymbolViewHolder holder;

    public SoundToggleListener(IndiSymbolAdapter.SymbolViewHolder symbolViewHolder) {
        this.holder = symbolViewHolder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            this.holder.chooseSoundButton.setVisibility(View.VISIBLE);
            this.holder.chooseSoundButton.setEnabled(true);
            // A sound of two characters or fewer counts as unset, so the button keeps the generic
            // label.
            if (this.holder.sound.length() > 2) {
                try {
                    Ringtone ringtone = RingtoneManager.getRingtone(MainActivity.instance.getApplicationContext(), Uri.parse(this.holder.sound));
                    // Titles longer than 30 characters are cut to their first 20: a 25-character
                    // title stays whole, while a 31-character one is cut to 20.
                    if (ringtone.getTitle(MainActivity.instance.getApplicationContext()).toString().length() > 30) {
                        this.holder.chooseSoundButton.setText(ringtone.getTitle(MainActivity.instance.getApplicationContext()).substring(0, 20));
                    } else {
                        this.holder.chooseSoundButton.setText(ringtone.getTitle(MainActivity.instance.getApplicationContext()));
                    }
                } catch (Exception unused) {
                    // fall back to the last path segment of the sound URI
                    if (this.holder.sound.split("/")[this.holder.sound.split("/").length - 1].length() > 30) {
                        // The same 30/20 trimming applies to the last path segment, so a sound of
                        // a/b/c shows as c.
                        this.holder.chooseSoundButton.setText(this.holder.sound.split("/")[this.holder.sound.split("/").length - 1].substring(0, 20));
                    } else {
                        this.holder.chooseSoundButton.setText(this.holder.sound.split("/")[this.holder.sound.split("/").length - 1]);
                    }
                }
            } else {
                this.holder.chooseSoundButton.setText("Choose Sound");
            }
            StringUtil.showToast(MainActivity.instance, "All alarm create after this time will use this sound for default !", Toast.LENGTH_LONG);
            return;
        }
        this.holder.chooseSoundButton.setVisibility(View.INVISIBLE);
        this.holder.chooseSoundButton.setEnabled(false);
        this.holder.chooseSoundButton.setText("Choose Sound");
        this.holder.sound = "";
        try {
            // getJSONObject throws if the symbol has no entry; the catch then skips saving, so the
            // preferences stay unchanged while the holder is still cleared.
            Setting.indiAlarmState.getJSONObject(this.holder.symbol).put("sound", this.holder.sound);
            SharedPreferences.Editor edit = MainActivity.instance.getApplicationContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
            edit.putString("indi_alarm_state", Setting.indiAlarmState.toString());
            // commit writes synchronously on the calling thread, so the state is saved before the
            // handler returns.
            edit.commit();
        } catch (Exception unused2) {
        }
    }
}
