/*
 * Opens the Play Store subscription management page for this app when a view is clicked. The
 * address is a fixed prefix plus the app's package name, and a toast is shown if no app can open
 * it.
 */
package app.subscription.ui;

import util.StringUtil;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

public final class ManageSubscriptionClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View v) {
		Uri uri = Uri.parse(StringUtil.newBuilder("https://play.google.com/store/account/subscriptions?package=")
			                    .append(v.getContext().getPackageName()).toString());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// startActivity throws ActivityNotFoundException when no installed app handles this VIEW
		// intent, and the catch turns that into a long toast instead of a crash.
		try {
			v.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(v.getContext(), " unable to find google play app", Toast.LENGTH_LONG).show();
		}
	}
}
