/*
 * Handles a failed email request for a MailAlertFragment. It shows a connection toast, hides the
 * progress overlay and, in mode 2, resets the mail switch.
 */
package app.alert.ui;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tornenor.forexalarm.Setting;

public final class NetworkErrorListener implements Response.ErrorListener {
    public final MailAlertFragment fragment;
    public final int mode;
    public NetworkErrorListener(MailAlertFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Toast.makeText(fragment.getContext(), "Something error! Please check your internet connection or turn off VPN", Toast.LENGTH_LONG).show();
        fragment.progressOverlay.setVisibility(View.GONE);
        if (mode == 2) {
            // A failed request leaves Setting.mailState unchanged, so the switch ends up checked
            // only if the stored state is 4.
            fragment.mailSwitch.setChecked(Setting.mailState == 4);
        }
    }
}
