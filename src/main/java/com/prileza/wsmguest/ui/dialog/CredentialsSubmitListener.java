/*
 * Submit handler for the credentials dialog. It copies the typed values into the dialog's args
 * Bundle under credPassword, credDomain, credUsername and credNewPassword, choosing fields by the
 * dialog's type, then passes the Bundle on and dismisses the dialog. For type 2 it also drives the
 * password-change mode set by showError, checking the new password against its confirmation before
 * anything is sent.
 */
package com.prileza.wsmguest.ui.dialog;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.prileza.wsmguest.v18.R;

final class CredentialsSubmitListener implements View.OnClickListener
{
    final CredentialsShowListener showListener;

    CredentialsSubmitListener(CredentialsShowListener showListener)
    {
        this.showListener = showListener;
    }

    public void onClick(View view)
    {
        // Types 3 and 4 copy the same three fields; for type 4, domainField holds the LDAP server
        // text.
        switch (showListener.dialog.type)
        {
            case 3: {
                showListener.dialog.args.putString("credPassword", showListener.dialog.passwordField.getText().toString());
                showListener.dialog.args.putString("credDomain", showListener.dialog.domainField.getText().toString());
                showListener.dialog.args.putString("credUsername", showListener.dialog.usernameField.getText().toString());
                break;
            }
            case 4: {
                showListener.dialog.args.putString("credPassword", showListener.dialog.passwordField.getText().toString());
                showListener.dialog.args.putString("credDomain", showListener.dialog.domainField.getText().toString());
                showListener.dialog.args.putString("credUsername", showListener.dialog.usernameField.getText().toString());
                break;
            }
            case 2: {
                String username = showListener.dialog.usernameField.getText().toString();
                String password = showListener.dialog.passwordField.getText().toString();
                String newPassword = null;
                // On a normal login the typed password is remembered, so a later change request
                // can send it again as the current password.
                if (!showListener.dialog.changingPassword)
                    showListener.dialog.lastPassword = password;
                else {
                    newPassword = showListener.dialog.newPasswordField.getText().toString();
                    // During a change the password field is hidden, so the remembered password is
                    // used instead of its text.
                    password = showListener.dialog.lastPassword;

                    String confirmation = showListener.dialog.confirmField.getText().toString();
                    // Validation failures show an error and return before dismissing, so the
                    // dialog stays open. The empty check runs first: an empty new password with an
                    // empty confirmation reports 1002, even though the two would match.
                    if (TextUtils.isEmpty(newPassword)) {
                        int ERROR_PASSWORD_IS_EMPTY = 1002;
                        showListener.dialog.showError(ERROR_PASSWORD_IS_EMPTY);
                        return;
                    }
                    if (!newPassword.equals(confirmation)) {
                        int ERROR_PASSWORDS_WONT_MATCH = 1001;
                        showListener.dialog.showError(ERROR_PASSWORDS_WONT_MATCH);
                        return;
                    }

                    // After a valid change, the normal login fields and button label are restored
                    // before sending.
                    showListener.dialog.usernameField.setVisibility(View.VISIBLE);
                    showListener.dialog.passwordField.setVisibility(View.VISIBLE);
                    showListener.dialog.newPasswordField.setVisibility(View.GONE);
                    showListener.dialog.confirmField.setVisibility(View.GONE);

                    showListener.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.login_btn_login);
                }

                showListener.dialog.args.putString("credPassword", password);
                // newPassword stays null outside change mode, and sendCredentials reads that back
                // as an empty string.
                showListener.dialog.args.putString("credNewPassword", newPassword);
                showListener.dialog.args.putString("credUsername", username);
                break;
            }
            case 1: {
                showListener.dialog.args.putString("credPassword", showListener.dialog.passwordField.getText().toString());
                break;
            }
            default:
                break;
        }

        // Bit value 2 of flags passes the Bundle to the control's onOpen2FA instead of sending the
        // credentials directly.
        if ((showListener.dialog.args.getInt("flags", 0) & 2) != 0)
            showListener.dialog.control.onOpen2FA(showListener.dialog.args);
        else
            CredentialsDialog.sendCredentials(showListener.dialog.control, showListener.dialog.args);

        // The dialog closes on every path that reaches here, including unrecognised types that
        // copied nothing.
        showListener.dialog.dismiss();
    }
}
