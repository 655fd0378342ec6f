/*
 * Tracks launch and install state in a shared-preferences store from DirectBootStorage, chosen by
 * the config directory name. The "first" flag reads true until disableFirstLaunch commits false.
 * The "modification" long holds the last seen modification time of the installed APK file, so
 * isNewDate reports true once per change. isFreshInstall instead compares the package manager's
 * first-install and last-update times.
 */
package com.prileza.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class FirstLaunch {
    public static void disableFirstLaunch(String configDirName, Context context) {
        DirectBootStorage.getPrefs(configDirName, Context.MODE_MULTI_PROCESS)
                .edit()
                .putBoolean("first", false)
                .commit();
    }

    public static boolean isFirstLaunch(String configDirName, Context context) {
        return DirectBootStorage.getPrefs(configDirName, Context.MODE_MULTI_PROCESS)
                .getBoolean("first", true);
    }

    public static boolean isFreshInstall(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        boolean result = true;
        try {
            // Equal times mean no update since install, so the result stays true; a failed package
            // lookup also leaves it true.
            if (context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime != context.getPackageManager().getPackageInfo(packageName, 0).lastUpdateTime) {
                result = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            WLog.w("isFreshInstall: failed to to find package " + packageName + " " + e.getMessage());
        }
        return result;
    }

    public static boolean isNewDate(String configDirName, Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getApplicationContext().getPackageName(), 0);
            File file = new File(applicationInfo.sourceDir);

            // The default of 0 makes the first call on an empty store return true, unless
            // lastModified also gives 0, which File returns for a missing or unreadable file.
            // commit writes synchronously, so a later read sees the new value.
            if (DirectBootStorage.getPrefs(configDirName, Context.MODE_MULTI_PROCESS).getLong("modification", 0) != file.lastModified()) {
                long modificationTime = file.lastModified();
                DirectBootStorage.getPrefs(configDirName, Context.MODE_MULTI_PROCESS).edit().putLong("modification", modificationTime).commit();
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            WLog.e(e.getMessage(), e);
        }
        return false;
    }
}
