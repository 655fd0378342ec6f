/*
 * Positive button of the settings-import dialog. After it clears the pending import, only the UI
 * request (20) with storage access already granted imports at once. Otherwise the state moves to
 * WaitUserStorage and both storage permissions are requested under the same code, so
 * onPermissionsResult can continue.
 */
package com.prileza.wsmguest.ui.dialog;

import android.Manifest.permission;
import android.content.DialogInterface;

import com.prileza.importer.SettingsImporter;
import com.prileza.wsmguest.MainActivity;

final class ImportClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	final int requestCode;

	ImportClickListener(MainActivity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SettingsImporter.clearPendingImport(activity);

		if (requestCode == 20
				&& SettingsImporter.hasStoragePermission(activity)) {
			ImportSettingsDialog.runImport(activity, requestCode, false);
			return;
		}

		ImportSettingsDialog.setState(ImportStep.WaitUserStorage, "requestPermissionOrDoImport");
		activity.requestPermissions(new String[] { permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE }, requestCode);
	}
}
