/*
 * Runs after the final import message closes. It marks the import flow Done and, for startup
 * request 19, lets MainActivity handle its pending intent.
 */
package com.prileza.wsmguest.ui.dialog;

import com.prileza.wsmguest.MainActivity;

final class DismissTask implements Runnable {
	final int requestCode;

	DismissTask(int requestCode) {
		this.requestCode = requestCode;
	}

	@Override
	public final void run() {
		ImportSettingsDialog.state = ImportStep.Done;
		ImportSettingsDialog.setState(ImportStep.Done, "dismiss handler");
		if (requestCode == 19 && MainActivity.instance != null) {
			MainActivity.instance.handlePendingIntent();
		}
	}
}
