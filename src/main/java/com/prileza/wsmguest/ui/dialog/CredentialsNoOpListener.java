/*
 * Empty click handler that fills the positive button slot until CredentialsShowListener replaces
 * the button's click handling.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

final class CredentialsNoOpListener implements DialogInterface.OnClickListener
{
    final CredentialsDialog dialog;

    CredentialsNoOpListener(CredentialsDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
