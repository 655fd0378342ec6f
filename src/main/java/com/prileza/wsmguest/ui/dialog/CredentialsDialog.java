/*
 * Non-cancelable login dialog that gathers credentials for a WGuestControl connection, with a
 * layout chosen by type: login_windows for 3, login_ldap for 4, login_prileza for 2, and
 * shared_password for 1 or any other value. The constructor inflates the view and attaches the
 * helper listeners, and prepare supplies the control and a state Bundle before the dialog is used.
 * CredentialsSubmitListener copies the field text into that Bundle and either passes it to the
 * control's onOpen2FA or calls the static sendCredentials. showError maps reason codes to texts,
 * and for reason 25 it switches the type-2 layout into password-change mode. While shown, the
 * dialog listens for session messages and closes on 103, 104 or 105 from its own control.
 */
package com.prileza.wsmguest.ui.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.service.DesktopSessionListener;
import com.prileza.wsmguest.service.RemoteDesktopService;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

public final class CredentialsDialog extends AlertDialog implements DesktopSessionListener
{
    private MainActivity activity;
    private TextView messageView;

    /**
     * Set by prepare; the cancel and submit listeners call into it, so prepare must run before the
     * buttons are used.
     */
    WGuestControl control;
    /**
     * State Bundle from prepare: read for reason and flags, and written with the cred* entries on
     * submit.
     */
    Bundle args;

    /**
     * Which of these fields exist depends on type, and fields missing from the chosen layout stay
     * null; type 1, for example, sets only passwordField.
     */
    EditText usernameField;
    EditText passwordField;
    EditText domainField;
    EditText newPasswordField;
    EditText confirmField;

    /**
     * Set when reason 25 switches the type-2 layout to new-password entry; the submit listener
     * then sends lastPassword as the current password.
     */
    boolean changingPassword = false;
    /**
     * Password from the last normal type-2 submit, sent again as the current password during a
     * change.
     */
    String lastPassword;
    /**
     * Chooses the layout and which fields the submit listener reads; sendCredentials takes its own
     * type from args instead.
     */
    int type;

    /** Construct */
    public CredentialsDialog(int type, MainActivity activity)
    {
        super(activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.activity = activity;
        this.type = type;

        setCancelable(false);

        switch (type)
        {
            case 3:
            {
                setTitle(R.string.login_sysauth_title);

                View view = activity.getLayoutInflater().inflate(R.layout.login_windows, null);
                messageView = (TextView)view.findViewById(R.id.message);
                usernameField = (EditText)view.findViewById(R.id.login_windows_usr);
                passwordField = (EditText)view.findViewById(R.id.login_windows_pwd);
                domainField = (EditText)view.findViewById(R.id.login_windows_dom);
                setView(view);
                break;
            }
            case 4:
            {
                setTitle(R.string.login_ldapauth_title);

                View view = activity.getLayoutInflater().inflate(R.layout.login_ldap, null);
                messageView = (TextView)view.findViewById(R.id.message);
                // For LDAP, the server field is stored in domainField, so its text goes out as the
                // domain argument of sendLoginLdap.
                domainField = (EditText)view.findViewById(R.id.login_ldap_srv);
                usernameField = (EditText)view.findViewById(R.id.login_ldap_usr);
                passwordField = (EditText)view.findViewById(R.id.login_ldap_pwd);
                setView(view);
                break;
            }
            case 2:
            {
                // The title resource is a format string, and its placeholder is filled with the
                // brand name.
                setTitle(String.format(getContext().getString(R.string.login_wisemoauth_title),
                    getContext().getString(R.string.brand_name)));

                View view = activity.getLayoutInflater().inflate(R.layout.login_prileza, null);
                messageView = (TextView)view.findViewById(R.id.message);
                usernameField = (EditText)view.findViewById(R.id.login_prileza_usr);
                passwordField = (EditText)view.findViewById(R.id.login_prileza_pwd);
                confirmField = (EditText)view.findViewById(R.id.login_prileza_pwd_confirm);
                newPasswordField = (EditText)view.findViewById(R.id.login_prileza_pwd_change);
                setView(view);
                break;
            }
            // Type 1 and any unrecognised type use the password-only layout.
            case 1:
            default:
            {
                showPasswordLayout();
                break;
            }
        }

        setButton(BUTTON_NEGATIVE, activity.getText(R.string.login_btn_cancel),
                new CredentialsCancelListener(this));
        // Placeholder listener; CredentialsShowListener replaces the button's click handling after
        // show, so a failed validation can return without closing the dialog.
        setButton(BUTTON_POSITIVE, activity.getText(R.string.login_btn_login),
                new CredentialsNoOpListener(this));

        setOnShowListener(new CredentialsShowListener(this));
        setOnDismissListener(new CredentialsDismissListener(this));
    }

    /**
     * Sets only passwordField and messageView, so the username, domain and change fields stay null
     * for this layout.
     */
    private void showPasswordLayout()
    {
        setTitle(R.string.login_pwdauth_title);

        View view = getLayoutInflater().inflate(R.layout.shared_password, null);
        passwordField = (EditText)view.findViewById(R.id.login_password);
        messageView = (TextView)view.findViewById(R.id.message);
        setView(view);
    }

    /**
     * Populates the message view with an error text.
     */
    void showError(int reason)
    {
        // A reason with no case, such as 99, leaves this empty string, so the message view becomes
        // visible but blank.
        CharSequence message = "";
        switch (reason)
        {
            case 12:
                message = activity.getText(R.string.access_server_guest_not_allowed_to_rc_host);
                break;
            case 13:
                message = activity.getText(R.string.access_server_guest_not_defined_on_server);
                break;
            case 14:
                message = activity.getText(R.string.access_server_host_not_defined_on_server);
                break;
            case 15:
                message = activity.getText(R.string.access_server_guest_locked);
                break;
            case 16:
                message = activity.getText(R.string.password_too_long);
                break;
            case 17:
                message = activity.getText(R.string.guest_id_too_long);
                break;
            case 18:
                message = activity.getText(R.string.username_too_long);
                break;
            case 19:
                message = activity.getText(R.string.service_alias_name_too_long);
                break;
            case 20:
                message = activity.getText(R.string.no_access_to_closed_user_group);
                break;
            case 23:
                message = activity.getText(R.string.invalid_password);
                break;
            case 24:
                message = activity.getText(R.string.too_many_invalid_passwords);
                break;
            case 25:
                message = activity.getText(R.string.must_change_password);

                // These four views are inflated only by the type-2 layout; the login fields are
                // hidden and the new-password and confirmation fields are shown.
                usernameField.setVisibility(View.GONE);
                passwordField.setVisibility(View.GONE);
                newPasswordField.setVisibility(View.VISIBLE);
                confirmField.setVisibility(View.VISIBLE);

                // The positive button is relabelled for the change; CredentialsSubmitListener
                // restores the login label once a valid change is submitted.
                getButton(BUTTON_POSITIVE).setText(R.string.login_btn_change_password);

                // Makes the next submit send lastPassword plus the new password instead of reading
                // the hidden password field.
                changingPassword = true;
                break;
            case 26:
                message = activity.getText(R.string.out_of_memory);
                break;
            case 32:
                message = activity.getText(R.string.ldap_service_error);
                break;
            case 33:
                message = activity.getText(R.string.ldap_group_not_found);
                break;
            case 34:
                message = activity.getText(R.string.ldap_user_not_found);
                break;
            case 35:
                message = activity.getText(R.string.ldap_server_login_failed);
                break;
            case 36:
                message = activity.getText(R.string.ldap_login_name_not_resolved);
                break;
            case 37:
                message = activity.getText(R.string.ldap_no_object);
                break;
            case 38:
                message = activity.getText(R.string.ldap_ssl_required);
                break;
            case 39:
                message = activity.getText(R.string.ldap_unsupporteda_uthentication_method);
                break;
            case 40:
                message = activity.getText(R.string.ldap_authentication_error);
                break;
            case 41:
                message = activity.getText(R.string.ldap_insufficient_rights);
                break;
            case 42:
                message = activity.getText(R.string.ldap_server_not_found);
                break;
            case 43:
                message = activity.getText(R.string.ldap_server_connect_error);
                break;
            case 44:
                message = activity.getText(R.string.ldap_unsupportedf_eature);
                break;
            case 45:
                message = activity.getText(R.string.ldap_error);
                break;
            case 46:
                message = activity.getText(R.string.nss_no_server_running);
                break;
            case 47:
                message = activity.getText(R.string.nss_non_conforming_password);
                break;
            case 48:
                message = activity.getText(R.string.nss_error);
                break;
            case 49:
                message = activity.getText(R.string.rsa_validation_failed);
                break;
            case 50:
                message = activity.getText(R.string.rsa_pincode_changed);
                break;
            case 51:
                message = activity.getText(R.string.rsa_next_pass_code_required);
                break;
            // 1001 and 1002 are raised locally by CredentialsSubmitListener, for a new password
            // that does not match its confirmation and for an empty one.
            case 1001:
                message = activity.getText(R.string.passwords_doesnt_match);
                break;
            case 1002:
                message = activity.getText(R.string.password_empty);
                break;
        }

        // The view is made visible in every case, because prepare hides it when there is no
        // reason.
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    /**
     * Static, so AuthSubmitListener can call it after adding the authentication code. It reads
     * type and the cred* strings from args and calls the control's login method for that type; for
     * example, type 4 sends domain, username and password with no code, while type 1 sends only
     * password and code.
     */
    public static void sendCredentials(WGuestControl control, Bundle args)
    {
        // Bundle.getString with a default also returns that default for a key stored as null, so
        // the null credNewPassword put by the submit listener reads here as an empty string.
        int type = args.getInt("type", 1);
        String authCode = args.getString("credAuthCode", "");
        String password = args.getString("credPassword", "");
        String domain = args.getString("credDomain", "");
        String username = args.getString("credUsername", "");
        String newPassword = args.getString("credNewPassword", "");

        switch (type)
        {
            case 3:
                control.sendLoginWindows2FA(domain, username, password, authCode);
                break;
            case 4:
                control.sendLoginLdap(domain, username, password);
                break;
            case 2:
                control.sendLoginPrileZa2FA(username, password, newPassword, authCode);
                break;
            case 1:
                control.sendLoginPassword2FA(password, authCode);
                break;
            // An unrecognised type sends nothing but still posts message 202 below.
            default:
                break;
        }

        // Posted to the service's message handler after every call, whatever the type.
        RemoteDesktopService.getMessageHandler().obtainMessage(202).sendToTarget();
    }

    /** {@inheritDoc} */
    @Override
    public void onMessage(Message msg)
    {
        // Messages from any other control map to -1 and are ignored; only 103, 104 and 105 from
        // this dialog's control dismiss it.
        switch (msg.obj == control ? msg.what : -1)
        {
            case 103:
            case 104:
            case 105:
                dismiss();
                break;
        }
    }

    /**
     * A null control returns at once with nothing changed. Otherwise it stores the state, clears
     * the password, shows or hides the error from reason, and fills the username and domain from
     * the connection's properties only where those fields are empty.
     */
    public void prepare(MainActivity activity, WGuestControl control, Bundle state)
    {
        if (control == null)
            return;

        args = state;
        this.control = control;
        this.activity = activity;

        if (passwordField != null)
            passwordField.setText("");

        // A reason that is 0 or absent means no error, so the message view is hidden.
        int reason = args.getInt("reason", 0);
        if (reason != 0)
            showError(reason);
        else
            messageView.setVisibility(View.GONE);

        String username = this.control.connectionProps().getUsername();
        String domain = this.control.connectionProps().getDomain();

        // A username already in the field is kept, and only an empty field takes the connection's
        // stored username.
        if (usernameField != null && TextUtils.isEmpty(usernameField.getText()))
            usernameField.setText(username);

        if (type == 3)
        {
            // Bit value 1 of flags hides the domain field and clears it, so an empty domain is
            // sent; otherwise an empty field takes the connection's domain.
            boolean hideDomain = (args.getInt("flags", 0) & 1) != 0;
            domainField.setVisibility(hideDomain ? View.GONE : View.VISIBLE);

            if (hideDomain)
                domainField.setText("");
            else if (TextUtils.isEmpty(domainField.getText()))
                domainField.setText(domain);
        }

        if (passwordField != null)
            passwordField.setText("");

        // When a username is known, focus moves to the password field; type 1 has no username
        // field and is skipped.
        if (type != 1 && !TextUtils.isEmpty(username))
            passwordField.requestFocus();
    }
}
