/*
 * Opens the Play Store listing for Setting.updatePackageName from the owning
 * OutdatedVersionDialog's activity, using a market details URI.
 */
package app.alert.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tornenor.forexalarm.Setting;

import util.StringUtil;

public final class PlayStoreClickListener implements DialogInterface.OnClickListener {
    public final OutdatedVersionDialog owner;

    public PlayStoreClickListener(OutdatedVersionDialog dialog) {
        owner = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = owner.getActivity();
        Uri uri = Uri.parse(StringUtil.newBuilder("market://details?id=").append(Setting.updatePackageName).toString());
        Intent intent = new Intent("android.intent.action.VIEW", uri);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, " unable to find google play app", Toast.LENGTH_LONG).show();
        }
    }
}
