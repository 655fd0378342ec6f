/*
 * On-show hook for ConnectingProgressDialog: if the dialog has no control yet, it dismisses the
 * dialog and registers it as a session listener on the current RemoteDesktopService.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

import com.prileza.wsmguest.service.RemoteDesktopService;

final class ShowListener implements DialogInterface.OnShowListener {
	final ConnectingProgressDialog dialog;

	ShowListener(ConnectingProgressDialog aDialog) {
		dialog = aDialog;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		ConnectingProgressDialog.log("onShow");
		if (dialog.control == null)
		{
			dialog.dismiss();
			RemoteDesktopService.getCurrentService().addSessionListener(dialog);
		}
	}
}
