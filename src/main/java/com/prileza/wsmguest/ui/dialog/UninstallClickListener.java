/*
 * Positive button of the uninstall dialog. It closes the dialog, saves the checkbox preference,
 * then asks the system to uninstall com.prileza.wsmguest with request code 1, asking for the
 * result back.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.utils.AppPrefs;

final class UninstallClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	UninstallClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		UninstallOldGuest.dialog.dismiss();
		UninstallOldGuest.needUninstallAlert = false;
		AppPrefs.setDeleteOldGuestDontShow(activity, UninstallOldGuest.uninstallChecked);
		Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
		// Set before the launch, so checkUninstallAlert keeps returning true until
		// clearAwaitingResult runs; saveState carries the flag across activity recreation.
		UninstallOldGuest.awaitingUninstallResult = true;
		uninstallIntent.setData(Uri.parse("package:com.prileza.wsmguest"));
		uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		activity.startActivityForResult(uninstallIntent, 1);
	}
}
