/*
 * Show handler for the authentication-code dialog: it registers the dialog for session messages
 * and puts AuthSubmitListener on the positive button. An AlertDialog button exists only once the
 * dialog is shown, so this cannot happen in the constructor.
 */
package com.prileza.wsmguest.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.prileza.wsmguest.service.RemoteDesktopService;

final class AuthShowListener implements DialogInterface.OnShowListener
{
    final AuthCodeDialog dialog;

    AuthShowListener(AuthCodeDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onShow(DialogInterface dialogInterface)
    {
        RemoteDesktopService.getCurrentService().addSessionListener(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new AuthSubmitListener(this));
    }
}
