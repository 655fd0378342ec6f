/*
 * Runs whenever the connecting dialog closes. If the session was not ready, it asks the dialog's
 * control to disconnect. It then releases the dialog's resources and unregisters it as a session
 * listener.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

import com.prileza.wsmguest.service.RemoteDesktopService;

final class DismissListener implements DialogInterface.OnDismissListener {
	final ConnectingProgressDialog dialog;

	DismissListener(ConnectingProgressDialog aDialog) {
		dialog = aDialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		ConnectingProgressDialog.log("onDismiss");
		if(!dialog.ready){
			dialog.control.disconnect();
		}
		ConnectingProgressDialog.releaseResources(dialog);
		RemoteDesktopService.getCurrentService().removeSessionListener(dialog);
	}
}
