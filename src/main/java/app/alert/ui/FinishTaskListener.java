/*
 * When the dialog button is pressed, closes the settings screen's activity and removes its task
 * from the recent apps list.
 */
package app.alert.ui;

import android.content.DialogInterface;

public final class FinishTaskListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public FinishTaskListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.getActivity().finishAndRemoveTask();
    }
}
