/*
 * Offers to uninstall an installed package, com.prileza.wsmguest, through dialog 16. Static flags
 * shared with the button and checkbox listeners record whether to show the alert, the checkbox
 * choice, and whether an uninstall result is awaited. saveState and restoreState keep the last two
 * across recreation. checkUninstallAlert returns true while the alert is shown or a result is
 * awaited.
 */
package com.prileza.wsmguest.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;

public final class UninstallOldGuest {
	/**
	 * Mirrors the don't-show-again checkbox; CheckBoxListener writes it, and both buttons store
	 * it.
	 */
	static boolean uninstallChecked = false;
	static AlertDialog dialog = null;
	static boolean needUninstallAlert = true;
	static boolean awaitingUninstallResult = false;

	static public AlertDialog createDialog(MainActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.TransparentAlertDialogStyle));
		View view = LayoutInflater.from(activity).inflate(R.layout.dont_show_again, null);

		CheckBox checkbox = (CheckBox) view.findViewById(R.id.skip);
		checkbox.setOnCheckedChangeListener(new CheckBoxListener(checkbox));

		builder.setView(view);

		builder.setMessage(R.string.alert_old_prileza_guest_text);
		builder.setPositiveButton(R.string.alert_delete_btn_uninstall, new UninstallClickListener(activity));
		builder.setNegativeButton(R.string.alert_delete_btn_not_now, new NotNowClickListener(activity));

		dialog = builder.create();
		return dialog;
	}

	public static void clearAwaitingResult() {
		UninstallOldGuest.awaitingUninstallResult = false;
	}

	static public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("extra_is_need_uninstall_alert"))
			needUninstallAlert = savedInstanceState.getBoolean("extra_is_need_uninstall_alert");

		if (savedInstanceState.containsKey("awaiting_uninstall_result"))
			awaitingUninstallResult = savedInstanceState.getBoolean("awaiting_uninstall_result");
	}

	/**
	 * Returns false when the package manager reports the name missing, and also, after logging, on
	 * any other exception.
	 */
	private static boolean packageExists(Context context) {
		boolean isExist = false;
		try {
			context.getPackageManager().getPackageInfo("com.prileza.wsmguest", 0);
			isExist = true;
		} catch (PackageManager.NameNotFoundException ex) {

		} catch (Exception e) {
			WLog.v("DeleteOldGuest: failed to verify if package exists", e);
		}
		return isExist;
	}

	static public void saveState(Bundle outSavedInstanceState) {
		outSavedInstanceState.putBoolean("extra_is_need_uninstall_alert", needUninstallAlert);
		outSavedInstanceState.putBoolean("awaiting_uninstall_result", awaitingUninstallResult);
	}

	/**
	 * The order matters. A pending uninstall result returns true first. Then the in-memory flag,
	 * the stored don't-show preference and the package's presence can each turn the alert off.
	 * Only after all three pass is dialog 16 shown.
	 */
	public static boolean checkUninstallAlert(MainActivity mainActivity) {
		if (awaitingUninstallResult)
			return true;
		if (!needUninstallAlert)
			return false;
		if (AppPrefs.isDeleteOldGuestDontShow(mainActivity)) {
			needUninstallAlert = false;
			return false;
		}
		if (!packageExists(mainActivity)) {
			needUninstallAlert = false;
			return false;
		}
		mainActivity.showDialog(16);
		return true;
	}
}
