/*
 * Negative-button handler for the credentials dialog: pressing Cancel disconnects the dialog's
 * control instead of only closing the dialog.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

final class CredentialsCancelListener implements DialogInterface.OnClickListener
{
    final CredentialsDialog dialog;

    CredentialsCancelListener(CredentialsDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialog.control.disconnect();
    }
}
