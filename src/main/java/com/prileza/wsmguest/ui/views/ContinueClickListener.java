/*
 * Handles the dialog's continue button by saving the checker switch's state as the gestures
 * preference, then dismissing the dialog.
 */
package com.prileza.wsmguest.ui.views;

import android.view.View;

import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;

import org.jraf.android.backport.switchwidget.Switch;

final class ContinueClickListener implements View.OnClickListener {
	final GesturesDialog dialog;

	ContinueClickListener(GesturesDialog d) {
		dialog = d;
	}

	@Override
	public final void onClick(View v) {
		// Whichever layout the dialog set must hold a backport Switch with this id; otherwise the
		// cast or isChecked call throws.
		Switch checker = (Switch) dialog.findViewById(R.id.checker);
		boolean gesturesEnabled = checker.isChecked();
		AppPrefs.setGesturesEnabled(dialog.getContext(), gesturesEnabled);
		dialog.dismiss();
	}
}
