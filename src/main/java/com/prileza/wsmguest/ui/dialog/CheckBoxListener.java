/*
 * Copies one CheckBox's checked state into the shared UninstallOldGuest.uninstallChecked flag,
 * which the uninstall dialog's buttons later store as a preference.
 */
package com.prileza.wsmguest.ui.dialog;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

	final CheckBox checkBox;

	CheckBoxListener(CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		UninstallOldGuest.uninstallChecked = checkBox.isChecked();
	}
}
