/*
 * Drives a one-time import of older settings as a small state machine kept in the static state
 * field. At startup, checkImportOnResume imports silently, shows dialog 19, or does nothing;
 * askImportFromUi shows dialog 20. Button listeners, permission results and runImport then move
 * state to Done, with DismissTask closing any final message.
 */
package com.prileza.wsmguest.ui.dialog;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.prileza.importer.ImportResult;
import com.prileza.importer.SettingsImporter;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.v18.R;

public final class ImportSettingsDialog {
	private static AlertDialog dialog;
	/**
	 * Shared with the listeners and DismissTask in this package; once it reaches Done, resume no
	 * longer prompts.
	 */
	static ImportStep state = ImportStep.Unitinialized;

	public static AlertDialog createDialog(MainActivity activity, int requestId) {
		log("Create ImportOldSettings dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.TransparentAlertDialogStyle));
		// Because the dialog can't be cancelled, it can only be left through its two buttons, and
		// each of them updates state.
		builder.setCancelable(false);
		builder.setMessage(R.string.alert_import_settings_test);
		builder.setPositiveButton(R.string.alert_import_btn_import, new ImportClickListener(activity, requestId));
		builder.setNegativeButton(R.string.alert_import_btn_cancel, new ImportCancelListener(activity, requestId));

		dialog = builder.create();
		return dialog;
	}

	private static Runnable createDismissTask(int requestId) {
		return new DismissTask(requestId);
	}

	/**
	 *
	 * @param messageResId
	 *            the text to display in the alert
	 * @param logFile
	 *            (Optional) path to the log file to be shown
	 */
	private static void showResultMessage(MainActivity activity, int messageResId, String logFile, int requestCode) {
		// When logFile is set, the log-file line is appended to the message; a null or empty
		// logFile shows only the message resource.
		String msg = activity.getString(messageResId);
		if (!TextUtils.isEmpty(logFile)) {
			msg += activity.getString(R.string.alert_import_log_file, logFile);
		}

		activity.showMessageDialog(msg, activity.getString(R.string.alert_import_title), createDismissTask(requestCode));
		setState(ImportStep.FinalInfoMessage, "msg '" + msg + "'");
	}

	/**
	 * Calls the importer directly and maps its status. Failure and partial success show a message
	 * and end in FinalInfoMessage; nothing-to-import, success and unknown statuses set Done.
	 * silent hides only the nothing-to-import toast.
	 */
	static void runImport(MainActivity activity, int requestCode, boolean silent) {
		ImportResult importResult = SettingsImporter.importSettings(activity);

		switch (importResult.status) {
		case ImportResult.IMPORT_FAILED:
			showResultMessage(activity, R.string.alert_import_failure, importResult.logFile, requestCode);
			break;
		case ImportResult.IMPORT_NOTHING:
			setState(ImportStep.Done, "Nothing to import");
			if (!silent)
				Toast.makeText(activity, R.string.import_success_toast, Toast.LENGTH_SHORT).show();
			break;
		case ImportResult.IMPORT_SUCCESS:
			setState(ImportStep.Done, "Import success");
			Toast.makeText(activity, R.string.import_success_toast, Toast.LENGTH_SHORT).show();
			break;
		case ImportResult.IMPORT_PARTIALLY:
			showResultMessage(activity, R.string.alert_import_partial_success, importResult.logFile, requestCode);
			break;
		default:
			setState(ImportStep.Done, "Unknown doImportSettingsNow");
			break;
		}

		activity.refreshFragment();
	}

	public static void onPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
		log("onRequestPermissionsResult: request permission results");

		// Proceeds if either permission was granted or only one result came back. An interrupted
		// request delivers an empty array and counts as refused.
		if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
				|| grantResults.length <= 1 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
			// For example, {DENIED, GRANTED} and a lone {DENIED} both reach here, while {DENIED,
			// DENIED} takes the else branch.
			runImport(activity, requestCode, false);
		} else {
			setState(ImportStep.FinalInfoMessage, "permissions denied by user");
			activity.showMessageDialogById(R.string.alert_import_no_rights_given, R.string.alert_import_title,
					createDismissTask(requestCode));
		}
	}

	private static void log(String message) {
		WLog.v("ImportOldSettingsDialog: " + message);
	}

	public static boolean checkImportOnResume(MainActivity activity) {

		// Once the flow is Done, later resumes skip the import.
		if (state == ImportStep.Done)
			return false;

		// In other states (dialog or message showing, waiting for permissions), the method returns
		// true without acting again, so a resume does not open a second dialog.
		if (state == ImportStep.Unitinialized) {
			SettingsImporter.prepare(activity);
			if (!SettingsImporter.isImportRequired(activity)) {
				setState(ImportStep.Done, "No import required");
				return false;
			}

			if (SettingsImporter.hasStoragePermission(activity)) {
				ImportSettingsDialog.runImport(activity, 19, true);
				// After a partial import, for example, a result message is still showing and state
				// is not Done, so this returns true.
				return (state != ImportStep.Done);
			}

			ImportSettingsDialog.setState(ImportStep.ImportDialog, "onAskImportOnResume");
			activity.showDialog(19);
		}
		return true;
	}

	public static void askImportFromUi(MainActivity activity) {
		ImportSettingsDialog.setState(ImportStep.ImportDialog, "onAskImportFromUI");
		activity.showDialog(20);
	}

	/**
	 * Each step is logged with the caller's note, for example "ImportDialog -> WaitUserStorage:
	 * requestPermissionOrDoImport".
	 */
	static void setState(ImportStep value, String caller) {
		log("workflow " + state.name() + " -> " + value.name() + ": " + caller);
		state = value;
	}
}
