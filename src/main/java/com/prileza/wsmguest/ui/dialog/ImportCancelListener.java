/*
 * Negative button of the settings-import dialog, which always clears the pending import first.
 * Request 19 then moves to FinalInfoMessage and shows an explanation whose dismissal runs
 * DismissTask; any other request sets Done at once.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

import com.prileza.importer.SettingsImporter;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.v18.R;

/**
 * Cancelling from the UI ends the import flow silently. Cancelling on startup explains that and
 * finishes through DismissTask.
 */
final class ImportCancelListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	final int requestCode;

	ImportCancelListener(MainActivity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SettingsImporter.clearPendingImport(activity);
		// The startup path also needs a live MainActivity.instance; without one, even request 19
		// takes the Done branch.
		if (requestCode == 19 && MainActivity.instance != null) {
			ImportSettingsDialog.setState(ImportStep.FinalInfoMessage, "click negative button on app start");
			MainActivity.instance.showMessageDialogById(R.string.alert_import_cancel_onresume, R.string.alert_import_title,
					new DismissTask(19));
		} else {
			ImportSettingsDialog.setState(ImportStep.Done, "click negative button from UI");
		}
	}
}
