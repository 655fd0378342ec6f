/*
 * DisconnectDialog attaches this to its OK button; a click cancels the dialog passed in as the
 * callback argument.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

final class DisconnectCancelListener implements DialogInterface.OnClickListener {

	final DisconnectDialog dialog;
	DisconnectCancelListener(DisconnectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
