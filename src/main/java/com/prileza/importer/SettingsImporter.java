/*
 * Checks whether the old sdcard config folder holds anything to import, and moves it into the
 * current config folder through MoveSettingsFolder, turning its numeric code into an ImportResult
 * status. prepare stores the check in a static flag, which isImportRequired reads until
 * clearPendingImport resets it. None of these methods uses its Activity argument.
 */
package com.prileza.importer;

import android.app.Activity;

import com.prileza.utils.common.AppDirs;
import com.prileza.utils.common.MoveSettingsFolder;

import java.io.File;

/**
 * Imports the settings folder of the old app location into the current config folder.
 */
public final class SettingsImporter {
    /**
     * The flag is static, so one value is shared by all callers in the process; it stays false
     * until prepare finds files.
     */
    private static boolean pendingImport = false;

    public static void prepare(Activity activity) {
        pendingImport = hasImportableSettings(activity);
    }

    public static boolean isImportRequired(Activity activity) {
        return pendingImport;
    }

    public static void clearPendingImport(Activity activity) {
        pendingImport = false;
    }

    public static boolean hasStoragePermission(Activity activity) {
        return AppDirs.isStorageAccessGranted();
    }

    public static boolean hasImportableSettings(Activity activity) {
        // list() returns null when the folder is missing or unreadable, so that case and an empty
        // folder both count as nothing to import.
        String[] files = new File(AppDirs.getOldSdcardConfigPathForced(null)).list();
        return files != null && files.length > 0;
    }

    public static ImportResult importSettings(Activity activity) {
        ImportResult result = new ImportResult();
        // MoveSettingsFolder codes: 0 all moved, 1 partly, 2 nothing, 4 bad arguments, 5 all failed
        switch (MoveSettingsFolder.moveSettings()) {
            case 0:
                result.status = ImportResult.IMPORT_SUCCESS;
                break;
            case 1:
                result.status = ImportResult.IMPORT_PARTIALLY;
                break;
            case 2:
                result.status = ImportResult.IMPORT_NOTHING;
                break;
            // Any code not handled above, such as 4 or 5, becomes IMPORT_FAILED.
            default:
                result.status = ImportResult.IMPORT_FAILED;
                break;
        }
        // The log path is read after the move, whatever the status turned out to be.
        result.logFile = MoveSettingsFolder.importLogPath;
        return result;
    }
}
