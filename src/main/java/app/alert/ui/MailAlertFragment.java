/*
 * Lets the user register a mail address, confirm it with a six-digit code and switch mail alerts
 * on or off, all through one "reg_mail" endpoint. onCreateView sets up the controls from
 * Setting.mailState and wires three listeners, each of which calls the static sendMailRequest with
 * a request type: 0 registers an address, 1 sends a code, and 2 sets the on/off state.
 * sendMailRequest shows a fading progress overlay and posts JSON. EmailVerifyListener or
 * NetworkErrorListener then gets the fragment and the type to handle the reply.
 */
package app.alert.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;
import com.tornenor.forexalarm.service.AlarmReceiver;
import com.tornenor.forexalarm.service.JsonPostRequest;

import org.json.JSONObject;

import html.HtmlUtil;
import state.AppState;

/**
 * Dialog for registering, verifying and toggling mail alerts. Setting.mailState drives the
 * controls: 0 needs registration, 1 awaits a code, and 2 and above are verified, with 4 meaning
 * enabled.
 */
public class MailAlertFragment extends DialogFragment {
    public EditText mailEdit, codeEdit;
    public Button registerButton, verifyButton;
    public View progressOverlay;
    public Switch mailSwitch;
    public TextView checkMailText, verifyText;
    /**
     * HTML shown once the address is verified. LinkMovementMethod, set below, makes its link
     * tappable.
     */
    public String spamNotice ="If Alerts Mail always go to <font color='red'>Spam/Junk</font> folder please refer this <a href='https://www.bunburyentertainment.com/brec-volunteers/keeping-the-lines-open-how-to-stop-emails-going-to-junk/'><font color='red'>link </font></a> to make Alerts Mail go to Inbox.";
    /**
     * HTML hint shown while a registration code is pending.
     */
    public String verificationHint = "Please check your <font color='red'>Inbox/Spam/Junk</font> to get verification code<br>You can tap &quot;Change&quot; button again to resend verification code if not found it.";
    /**
     * Created on first use from the context of the fragment calling at that moment, then shared by
     * all later requests.
     */
    public static RequestQueue requestQueue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getDialog().getWindow().setStatusBarColor(Color.parseColor("#eeeeee"));
        View view = inflater.inflate(R.layout.indi_mail_alert, container, false);
        mailSwitch = view.findViewById(R.id.mail_switch);
        mailEdit = view.findViewById(R.id.edit_mail);
        registerButton = view.findViewById(R.id.register_mail_btn);
        checkMailText = view.findViewById(R.id.text_check_mail);
        verifyText = view.findViewById(R.id.verify_text);
        codeEdit = view.findViewById(R.id.editText_code);
        verifyButton = view.findViewById(R.id.verify_btn);
        progressOverlay = view.findViewById(R.id.progress_overlay);
        progressOverlay.setVisibility(View.GONE);
        Toolbar toolbar = view.findViewById(R.id.indi_mail_view_toolbar);
        toolbar.getNavigationIcon().setTint(getResources().getColor(R.color.colorBar));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Overwritten with "Register" below when mailState is 0.
        registerButton.setText("Change");
        checkMailText.setText(HtmlUtil.fromHtml(verificationHint));
        checkMailText.setMovementMethod(LinkMovementMethod.getInstance());
        // The stored address is prefilled, so pressing the button without editing it only shows
        // "Nothing change!".
        if (Setting.mailAddress.length() > 0) mailEdit.setText(Setting.mailAddress);
        // The code widgets are shown but disabled, so registration is the only action available.
        if (Setting.mailState == 0) { // need register
            mailSwitch.setEnabled(false);
            mailSwitch.setText("Disabled");
            checkMailText.setEnabled(false);
            verifyText.setEnabled(false);
            codeEdit.setEnabled(false);
            verifyButton.setEnabled(false);
            checkMailText.setVisibility(View.VISIBLE);
            verifyText.setVisibility(View.VISIBLE);
            codeEdit.setVisibility(View.VISIBLE);
            verifyButton.setVisibility(View.VISIBLE);
            registerButton.setEnabled(true);
            mailSwitch.setChecked(false);
            registerButton.setText("Register");
        } else if (Setting.mailState == 1) {
            mailSwitch.setEnabled(false);
            mailSwitch.setChecked(false);
            mailSwitch.setText("Disabled");
            checkMailText.setEnabled(true);
            verifyText.setEnabled(true);
            codeEdit.setEnabled(true);
            verifyButton.setEnabled(true);
            checkMailText.setVisibility(View.VISIBLE);
            verifyText.setVisibility(View.VISIBLE);
            codeEdit.setVisibility(View.VISIBLE);
            verifyButton.setVisibility(View.VISIBLE);
        } else if (Setting.mailState >= 2) {
            registerButton.setEnabled(true);
            mailSwitch.setEnabled(true);
            mailSwitch.setChecked(Setting.mailState == 4);
            mailSwitch.setText(Setting.mailState == 4 ? "Enabled" : "Disabled");
            checkMailText.setEnabled(true);
            checkMailText.setText(HtmlUtil.fromHtml(spamNotice));
            checkMailText.setVisibility(View.VISIBLE);
            verifyText.setEnabled(false);
            codeEdit.setEnabled(false);
            verifyButton.setEnabled(false);
            verifyText.setVisibility(View.INVISIBLE);
            codeEdit.setVisibility(View.INVISIBLE);
            verifyButton.setVisibility(View.INVISIBLE);
        }
        // The trimmed text is compared with Setting.mailAddress, so an address that differs only
        // by surrounding spaces counts as unchanged and sends nothing.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String mailAdress = mailEdit.getText().toString().trim();
                    if (!mailAdress.equals(Setting.mailAddress)) {
                        if (android.util.Patterns.EMAIL_ADDRESS.matcher(mailAdress).matches()) {
                            sendMailRequest(MailAlertFragment.this, 0, mailAdress, 0, 0);
                        } else {
                            Toast.makeText(getContext(), "invalid Email address!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "Nothing change!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) { }
            }
        });
        // Added after the initial setChecked calls, so building the view sends no request. Each
        // later change sends type 2 with state 4 for on or 3 for off.
        mailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    sendMailRequest(MailAlertFragment.this, 2, "", 0, isChecked ? 4 : 3);
                } catch (Exception e) { }
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The untrimmed length must be 6 before the trimmed text is parsed. For
                    // example, "012345" is sent as 12345, and non-digit input throws inside the
                    // try and sends nothing.
                    if (codeEdit.getText().toString().length() == 6) {
                        sendMailRequest(MailAlertFragment.this, 1, "", Integer.valueOf(codeEdit.getText().toString().trim()), 0);
                    } else {
                        Toast.makeText(getContext(), "Invalid Verification Code!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) { }
            }
        });
        return view;
    }

    public static void sendMailRequest(MailAlertFragment fragment, int type, String mailAdress, int code, int state) {
        // Without a user id, a first-launch time and a secret key over 10 characters, the call
        // returns with no feedback and no request.
        if (Setting.newUserId <= 0 || Setting.firstLaunch <= 0 || Setting.secretKey.length() <= 10)
            return;
        AppState.init(MainActivity.instance.getApplicationContext());
        // A serverUrl of 10 characters or fewer is treated as unreachable. It is checked only
        // after AppState.init.
        if (AlarmReceiver.serverUrl.length() <= 10) {
            Toast.makeText(fragment.getContext(), "Something error! Please check your internet connection or turn off VPN", Toast.LENGTH_LONG).show();
            // For a toggle, the switch returns to the stored state because nothing was sent.
            if (type == 2) fragment.mailSwitch.setChecked(Setting.mailState == 4);
            return;
        }
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(fragment.getContext());
        // The overlay fades to 0.3 over 15000 ms, the same figure passed to DefaultRetryPolicy below.
        // AnimationEndListener hides it when the fade ends.
        fragment.progressOverlay.setVisibility(View.VISIBLE);
        fragment.progressOverlay.animate().setDuration(15000).alpha(0.3f)
                .setListener(new AnimationEndListener(fragment));
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("u", Setting.newUserId);
            // "u" carries the user id, "d" the device's ANDROID_ID and "k" AlarmReceiver.apiKey,
            // so every request type is identified the same way.
            requestObj.put("d", Settings.Secure.getString(fragment.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            requestObj.put("t", type);
            requestObj.put("k", AlarmReceiver.apiKey);
            // Only the field for the given type is added: "m" for 0, "code" for 1 and "state" for
            // 2. A failed put is ignored, and the request goes out with whatever was added.
            if (type == 0) requestObj.put("m", mailAdress);
            else if (type == 1) requestObj.put("code", code);
            else if (type == 2) requestObj.put("state", state);
        } catch (Exception ignored) {}
        // Both listeners get the fragment and the type. The success listener also gets the
        // requested state so it can apply it.
        JsonPostRequest jsonObjectRequest = new JsonPostRequest(AlarmReceiver.apiBase + "reg_mail", requestObj,
                new EmailVerifyListener(fragment, type, state), new NetworkErrorListener(fragment, type));
        jsonObjectRequest.setShouldCache(false);
        // A 15000 ms timeout with zero retries, so each user action makes at most one attempt and
        // the backoff multiplier has no effect.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 2f));
        requestQueue.add(jsonObjectRequest);
    }

}
