/*
 * Alert that tells the user why a remote session ended. The constructor fills the title, message
 * and an OK button from string resources. showReason then reads a numeric reason code and optional
 * server text from a Bundle, picks a localized string for that code and replaces the message. OK
 * cancels the dialog through DisconnectCancelListener.
 */
package com.prileza.wsmguest.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.v18.R;

public final class DisconnectDialog extends AlertDialog {
	/**
	 * Fixed at false, so the reason trace in showReason is not written.
	 */
	private static boolean debugLogging = false;
	private DialogInterface.OnClickListener okListener = new DisconnectCancelListener(this);

	public DisconnectDialog(final Context context) {
		super(context);

		setTitle(context.getResources().getString(R.string.disconnect_dialog_title));
		setMessage(context.getResources().getString(R.string.disconnect_dialog_title));
		setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.disconnect_button_ok), okListener);
	}

	public final void showReason(Bundle bundle) {
		Resources resources = getContext().getResources();
		// Bundle.getInt returns 0 when the key is absent, so a missing reason takes the default
		// case.
		int disconnectReason = bundle.getInt("disconnectReason");
		String message = "prepare: reason = " + disconnectReason;
		if (debugLogging)
			WLog.v("DisconnectDialog: " + message);

		String reasonString;
		// Codes 2 and 6 also use the bundle's localizedText; for example, code 6 with empty text
		// falls back to the lost-connection string.
		switch (disconnectReason) {
		case 2:
			reasonString = resources.getString(R.string.disconnect_ended_by_host);
			String hostMessage = bundle.getString("localizedText");
			if (!TextUtils.isEmpty(hostMessage)) {
				reasonString += " " + hostMessage;
			}
			break;
		case 3:
			reasonString = resources.getString(R.string.disconnect_lost_connection);
			break;
		case 4:
			reasonString = resources.getString(R.string.disconnect_toomany_credentials);
			break;
		case 5:
			reasonString = resources.getString(R.string.disconnect_connection_failed);
			break;
		case 6:
			String serverMessage = bundle.getString("localizedText");
			if (TextUtils.isEmpty(serverMessage)) {
				reasonString = resources.getString(R.string.disconnect_lost_connection);
			} else {
				reasonString = String.format(resources.getString(R.string.disconnect_login_failed), serverMessage);
			}
			break;
		default:
			// Codes without a case put both the server text and the numeric code into the generic
			// failure string; code 9, for example, shows its number.
			reasonString = String.format(resources.getString(R.string.disconnect_other_failed),
					bundle.getString("localizedText"), disconnectReason);
			break;
		}
		this.setMessage(reasonString);
		this.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.disconnect_button_ok), okListener);
	}
}
