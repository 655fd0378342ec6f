/*
 * Negative button of the uninstall dialog. It closes the dialog, stops asking again, saves the
 * checkbox choice as the don't-show preference, and lets MainActivity continue with its startup
 * wizards.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.utils.AppPrefs;

final class NotNowClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	NotNowClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		UninstallOldGuest.dialog.dismiss();
		UninstallOldGuest.needUninstallAlert = false;
		AppPrefs.setDeleteOldGuestDontShow(activity, UninstallOldGuest.uninstallChecked);
		if (MainActivity.instance != null) {
			MainActivity.instance.showStartupWizardsIfNeeded();
		}
	}
}
