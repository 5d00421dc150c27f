/*
 * Starts the system ringtone picker for one row's symbol, finding that symbol by walking
 * Setting.indiAlarmState's keys in their iteration order and counting the keys before it. The
 * picker's result comes back through MainActivity.instance under that request code.
 */
package com.tornenor.forexalarm;

import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;

import java.util.Iterator;

/**
 * Opens the ringtone picker for a row's symbol. The request code is 10000 plus the symbol's
 * position among the keys of Setting.indiAlarmState, which MainActivity.onActivityResult decodes.
 */
public final class ChooseSoundClickListener implements View.OnClickListener {
    public final IndiSymbolAdapter.SymbolViewHolder holder;

    public ChooseSoundClickListener(IndiSymbolAdapter.SymbolViewHolder symbolViewHolder) {
        this.holder = symbolViewHolder;
    }

    @Override
    public final void onClick(View view) {
        try {
            int index = 0;
            Iterator<String> iterator = Setting.indiAlarmState.keys();
            // The loop stops on a match without counting it, so for the keys A, B, C and the
            // symbol B, index ends at 1 and the code is 10001. A symbol that is not a key leaves
            // index equal to the key count, for example 3.
            while (iterator.hasNext() && !iterator.next().equals(this.holder.symbol)) {
                index++;
            }
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Sound");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
            // Any exception thrown while building or starting the picker is swallowed, so a failed
            // click shows nothing.
            MainActivity.instance.startActivityForResult(intent, 10000 + index);
        } catch (Exception e) {
        }
    }
}
