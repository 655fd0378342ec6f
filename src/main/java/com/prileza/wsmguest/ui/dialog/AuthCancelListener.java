/*
 * Negative-button handler for the authentication-code dialog: pressing Cancel disconnects the
 * dialog's control instead of only closing the dialog.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

final class AuthCancelListener implements DialogInterface.OnClickListener
{
    final AuthCodeDialog dialog;

    AuthCancelListener(AuthCodeDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialog.control.disconnect();
    }
}
