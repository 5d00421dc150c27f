/*
 * Handles the server's JSON reply to an email alert request for a MailAlertFragment, updating the
 * fragment's controls and the stored mail settings. The mode given at construction picks the
 * branch. Mode 0 stores the typed address with state 1 and reveals the code entry controls. Mode 1
 * takes the state from the reply and hides those controls. Any other mode stores the state given
 * at construction. On success Setting.mailAddress and Setting.mailState are written to the
 * forex_alarm_data preferences. On failure a toast is shown, and in mode 2 the switch is reset.
 * The progress overlay is hidden on every path.
 */
package app.alert.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.tornenor.forexalarm.Setting;

import html.HtmlUtil;
import org.json.JSONObject;

public final class EmailVerifyListener implements Response.Listener {
    public final MailAlertFragment fragment;
    public final int mode;
    /**
     * Value stored only when mode is neither 0 nor 1; the switch counts as enabled only when the
     * stored state is 4.
     */
    public final int state;
    public EmailVerifyListener(MailAlertFragment fragment, int mode, int state) {
        this.fragment = fragment;
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final void onResponse(Object jsonObject) {
        JSONObject jsonObj = (JSONObject) jsonObject;
        // s equal to 1 marks success; a reply without s reads as 0 and goes to the error branch.
        if (jsonObj.optInt("s", 0) == 1) {
            if (mode == 0) {
                Setting.mailAddress = fragment.mailEdit.getText().toString();
                Setting.mailState = 1;
                fragment.checkMailText.setEnabled(true);
                fragment.verifyText.setEnabled(true);
                fragment.codeEdit.setEnabled(true);
                fragment.verifyButton.setEnabled(true);
                fragment.checkMailText.setVisibility(View.VISIBLE);
                fragment.checkMailText.setText(HtmlUtil.fromHtml(fragment.verificationHint));
                fragment.verifyText.setVisibility(View.VISIBLE);
                fragment.codeEdit.setVisibility(View.VISIBLE);
                fragment.verifyButton.setVisibility(View.VISIBLE);
                fragment.registerButton.setText("Change");
                fragment.mailSwitch.setEnabled(false);
                fragment.mailSwitch.setChecked(false);
                fragment.mailSwitch.setText("Disabled");
            } else if (mode == 1) {
                // A reply without a state field counts as 4, which turns the switch on and labels
                // it Enabled.
                Setting.mailState = jsonObj.optInt("state", 4);
                fragment.registerButton.setEnabled(true);
                fragment.registerButton.setText("Change");
                fragment.mailSwitch.setEnabled(true);
                fragment.mailSwitch.setChecked(Setting.mailState == 4);
                fragment.mailSwitch.setText(Setting.mailState == 4 ? "Enabled" : "Disabled");
                fragment.checkMailText.setEnabled(true);
                fragment.checkMailText.setText(HtmlUtil.fromHtml(fragment.spamNotice));
                fragment.checkMailText.setVisibility(View.VISIBLE);
                fragment.verifyText.setEnabled(false);
                fragment.codeEdit.setEnabled(false);
                fragment.verifyButton.setEnabled(false);
                fragment.verifyText.setVisibility(View.INVISIBLE);
                fragment.codeEdit.setVisibility(View.INVISIBLE);
                fragment.verifyButton.setVisibility(View.INVISIBLE);
            } else {
                // For example, state 4 checks the switch and labels it Enabled, while 3 unchecks
                // it and labels it Disabled.
                Setting.mailState = state;
                fragment.mailSwitch.setChecked(Setting.mailState == 4);
                fragment.mailSwitch.setText(Setting.mailState == 4 ? "Enabled" : "Disabled");
            }
            SharedPreferences pref = fragment.getContext().getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("mail", Setting.mailAddress);
            edit.putInt("mail_state", Setting.mailState);
            // commit writes synchronously, so the preferences already hold the new values when the
            // overlay is hidden below.
            edit.commit();
        } else {
            // Code 10 gets the invalid-code message; every other value except 1, including a
            // missing s, gets the generic one.
            if (jsonObj.optInt("s", 0) == 10) {
                Toast.makeText(fragment.getContext(), "Invalid Verification Code!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(fragment.getContext(), "Something error! Please check with Admin!", Toast.LENGTH_LONG).show();
            }
            if (mode == 2) {
                // A failed request leaves Setting.mailState unchanged, so the switch is set back
                // to match it.
                fragment.mailSwitch.setChecked(Setting.mailState == 4);
            }
        }
        // Reached after both success and failure, so the overlay never stays up once a reply
        // arrives.
        fragment.progressOverlay.setVisibility(View.GONE);
    }
}
