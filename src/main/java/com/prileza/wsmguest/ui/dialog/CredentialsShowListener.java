/*
 * Show handler for the credentials dialog: it registers the dialog for session messages and puts
 * CredentialsSubmitListener on the positive button. The button exists only after show, and taking
 * over its clicks lets validation errors keep the dialog open.
 */
package com.prileza.wsmguest.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.prileza.wsmguest.service.RemoteDesktopService;

final class CredentialsShowListener implements DialogInterface.OnShowListener
{
    final CredentialsDialog dialog;

    /** Construct */
    CredentialsShowListener(CredentialsDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onShow(DialogInterface dialogInterface)
    {
        RemoteDesktopService.getCurrentService().addSessionListener(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CredentialsSubmitListener(this));
    }
}
