/*
 * Dismiss handler that unregisters the credentials dialog from the current RemoteDesktopService,
 * undoing the registration made on show, so a closed dialog stops receiving session messages.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

import com.prileza.wsmguest.service.RemoteDesktopService;

final class CredentialsDismissListener implements DialogInterface.OnDismissListener
{
    final CredentialsDialog dialog;

    CredentialsDismissListener(CredentialsDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onDismiss(DialogInterface dialogInterface)
    {
        RemoteDesktopService.getCurrentService().removeSessionListener(dialog);
    }
}
