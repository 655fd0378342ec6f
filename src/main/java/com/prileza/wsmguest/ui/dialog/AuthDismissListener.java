/*
 * Dismiss handler that unregisters the authentication-code dialog from the current
 * RemoteDesktopService, undoing the registration AuthShowListener makes on show, so a closed
 * dialog stops receiving session messages.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

import com.prileza.wsmguest.service.RemoteDesktopService;

final class AuthDismissListener implements DialogInterface.OnDismissListener
{
    final AuthCodeDialog dialog;

    AuthDismissListener(AuthCodeDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onDismiss(DialogInterface dialogInterface)
    {
        RemoteDesktopService.getCurrentService().removeSessionListener(dialog);
    }
}
