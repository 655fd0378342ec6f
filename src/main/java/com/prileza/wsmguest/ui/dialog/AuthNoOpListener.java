/*
 * Empty click handler that fills the positive button slot until AuthShowListener replaces the
 * button's click handling.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

final class AuthNoOpListener implements DialogInterface.OnClickListener
{
    final AuthCodeDialog dialog;

    AuthNoOpListener(AuthCodeDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
