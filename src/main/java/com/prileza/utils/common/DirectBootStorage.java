/*
 * Moves the app's data into Android's device-protected (direct boot) storage on API 24+ and
 * resolves paths and SharedPreferences in whichever storage is active. useDeviceProtectedStorage
 * decides from the SDK level and a CurrentApplication flag; isMigrationRequired looks for a stamp
 * file in the device-protected files dir and caches a positive answer in sDataMigratedCache.
 * ensureDataMigrated waits for the user to be unlocked, writes the stamp, moves settings through
 * MoveSettingsFolder, then moves a fixed list of preferences files. getPrefs also moves its named
 * file on every device-mode access, so files outside the list follow when first opened.
 */
package com.prileza.utils.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.UserManager;

import com.prileza.app.CurrentApplication;

import java.io.File;

public class DirectBootStorage {
	/**
	 * Only ever set to true, once the stamp file is seen, so later checks skip the file system.
	 */
	private static boolean sDataMigratedCache = false;

	@TargetApi(Build.VERSION_CODES.N)
	private static void migrateSharedPreferences(Context deviceContext, Context userContext, String prefsName, boolean logSucc) {
		try {
			// Each failure, returned or thrown, is only logged, so one preferences file cannot
			// stop the others from moving.
			boolean migr = deviceContext.moveSharedPreferencesFrom(userContext, prefsName);
			if (migr) {
				if (logSucc) {
					WLog.w("DirectBootStorage: preferences migrated: '" + prefsName + "'");
				}
			} else {
				WLog.w("DirectBootStorage: failed to moveSharedPreferencesFrom '" + prefsName + "'");
			}
		} catch (Exception ex) {
			WLog.w("DirectBootStorage: prefs migration error '" + prefsName + "': " + ex.getMessage());
		}
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static boolean ensureDataMigrated() {
		boolean req = isMigrationRequired();
		if (req) {
			if (userStorageLocked()) {
				WLog.i("DirectBootStorage: migration postponed, user is locked");
				return false;
			}
			WLog.i("DirectBootStorage: starting migration");
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && CurrentApplication.useDirectBootStorage()) {
				// The stamp is created before any data moves, so once it exists
				// isMigrationRequired reports false even if a later step fails; a failure to
				// create it is only logged.
				try {
					File file = new File(getDeviceProtectedStoragePrivatePath("migrated_for_directboot"));
					file.createNewFile();
				} catch (Exception ex) {
					WLog.w("DirectBootStorage: failed to create migration stamp: " + ex.getMessage());
				}
			}
			MoveSettingsFolder.moveAllSettings();
			Context userContext = CurrentApplication.getAppContext();
			// Preferences are moved by file name from the normal context into the device-protected
			// one.
			Context deviceContext = userContext.createDeviceProtectedStorageContext();

            //migrated sharedPreferences files
            migrateSharedPreferences(deviceContext, userContext, "HelpInviteUi", true);
            migrateSharedPreferences(deviceContext, userContext, "rcbridge", true);
            migrateSharedPreferences(deviceContext, userContext, "HostService", true);
            migrateSharedPreferences(deviceContext, userContext, "OnBootReceiver", true);
            migrateSharedPreferences(deviceContext, userContext, "prefsMultiprocess", true);
            migrateSharedPreferences(deviceContext, userContext, "wsmAlarmState", true);
            migrateSharedPreferences(deviceContext, userContext, "b", true);
            migrateSharedPreferences(deviceContext, userContext, "com.prileza.host.c.b", true);
            migrateSharedPreferences(deviceContext, userContext, "com.prileza.host.b.a", true);
            migrateSharedPreferences(deviceContext, userContext, "sdk26ImportOnStart", true);
            migrateSharedPreferences(deviceContext, userContext, "sdk26ImportCompleted", true);
			migrateSharedPreferences(deviceContext, userContext, "StorageRequestPrefs", true);
            migrateSharedPreferences(deviceContext,userContext,"com.prileza.host.HostService",true);
			migrateSharedPreferences(deviceContext, userContext, "com.prileza.host.WebConfigService", true);
			migrateSharedPreferences(deviceContext, userContext, "com.prileza.host.passivity.PassiveHost", true);
		}
		return true;
	}

	/**
	 * On API 24+ returns the device protected storage context, otherwise the given context.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	public static Context getContextThirdPartyLibs(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return context.createDeviceProtectedStorageContext();
		}
		return context;
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static String getDeviceProtectedStorageCachePath(String fileName) {
		// Below API 24 there is no device-protected storage, so null is returned; AppDirs calls
		// this only after useDeviceProtectedStorage is true, which implies API 24 or later.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return null;
		}
		Context context = CurrentApplication.getAppContext().createDeviceProtectedStorageContext();
		File absDir = context.getCacheDir();
		File file;
		if (fileName != null) {
			file = new File(absDir.getAbsolutePath(), fileName);
		} else {
			file = absDir;
		}
		return file.getAbsolutePath();
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static String getDeviceProtectedStoragePrivatePath(String fileName) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return null;
		}
		Context context = CurrentApplication.getAppContext().createDeviceProtectedStorageContext();
		File absDir = context.getFilesDir();
		File file;
		if (fileName != null) {
			file = new File(absDir.getAbsolutePath(), fileName);
		} else {
			file = absDir;
		}
		return file.getAbsolutePath();
	}

	@TargetApi(Build.VERSION_CODES.N)
    public static File getNetopShareCfgFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = CurrentApplication.getAppContext().createDeviceProtectedStorageContext();
            // The parent of the device-protected files dir is the app's data root in that storage;
            // below API 24 this returns null.
            return context.getFilesDir().getParentFile();
        }
        return null;
    }

	@TargetApi(Build.VERSION_CODES.N)
	public static SharedPreferences getPrefs(String name, int mode) {
		SharedPreferences prefs;
		Context userContext = CurrentApplication.getAppContext();
		// Each device-mode call tries the move again; logSucc false keeps these repeated calls
		// quiet on success.
		if (!useDeviceProtectedStorage()) {
			prefs = userContext.getSharedPreferences(name, mode);
		} else {
			Context deviceContext = userContext.createDeviceProtectedStorageContext();
			migrateSharedPreferences(deviceContext, userContext, name, false);
			prefs = deviceContext.getSharedPreferences(name, mode);
		}
		return prefs;
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static boolean isMigrationRequired() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return false;
		}
		if (!CurrentApplication.useDirectBootStorage()) {
			return false;
		}
		boolean dataMigrated = false;
		if (sDataMigratedCache) {
			dataMigrated = true;
		} else {
			// A null path occurs only below API 24, which the SDK check above has already ruled
			// out.
			String fileName = getDeviceProtectedStoragePrivatePath("migrated_for_directboot");
			if (fileName != null) {
				File f = new File(fileName);
				if (f.exists()) {
					sDataMigratedCache = true;
					dataMigrated = true;
				}
			}
		}
		if (!dataMigrated) {
			// No migration stamp yet, migration is necessary
			return true;
		}
		return false;
	}

	public static boolean useDeviceProtectedStorage() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return false;
		}
		return CurrentApplication.useDirectBootStorage();
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static boolean userStorageLocked() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return false;
		}
		Context context = CurrentApplication.getAppContext();
		UserManager um = (UserManager)context.getSystemService(Context.USER_SERVICE);
		// The user is locked after boot until first unlock; only then is credential-protected
		// storage, the source of the migration, readable.
		if (um.isUserUnlocked()) {
			return false;
		}
		return true;
	}
}
