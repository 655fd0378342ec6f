/*
 * Click handler for a ConnectingProgressDialog button that logs the click and hands its own dialog
 * to ConnectingProgressDialog.cancelConnection.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final ConnectingProgressDialog dialog;

	CancelClickListener(ConnectingProgressDialog aDialog) {
		dialog = aDialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		ConnectingProgressDialog.log("onClick cancel");
		ConnectingProgressDialog.cancelConnection(dialog);
	}
}
