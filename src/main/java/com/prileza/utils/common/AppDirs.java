/*
 * Resolves where the app keeps its files (cache, private files, sdcard config and several system
 * directories) and copies config files between private and sdcard storage. Path builders branch on
 * CurrentApplication flags: usePrivateDirForConfig sends sdcard config lookups to private storage,
 * useSdcardRootDirForConfig chooses the external root layout over the app-specific external files
 * dir, and DirectBootStorage.useDeviceProtectedStorage switches private and cache paths to
 * device-protected storage. moveFileToPrivate, moveFileToSdcard and syncConfigFile pair a sdcard
 * path with getPrivateConfigPath and copy through copyFileOverwrite or copyFileChannel. Several
 * getters return "" instead of throwing when the app context is null.
 */
package com.prileza.utils.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.prileza.app.CurrentApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class AppDirs {
    /**
     * Uses the app-specific external files directory rather than the external storage root, and
     * adds a trailing slash so callers can append a name directly; the path is logged at warning
     * level on every call.
     */
    private static String getSdcardRootPath() {
        File sdcardFilesDir = CurrentApplication.getAppContext().getExternalFilesDir(null);
        String sdcardRootPath = sdcardFilesDir.getAbsolutePath() + "/";
        WLog.w("AppDirs: sdcard path: " + sdcardRootPath);
        return sdcardRootPath;
    }

    // A missing source file counts as success
    private static boolean copyFileChannel(String sourceName, String targetName) {
        try {
            File sourceFile = new File(sourceName);
            File destFile = new File(targetName);
            if (!sourceFile.exists()) {
                return true;
            }
            // FileOutputStream would also create the target, and it truncates an existing one, so
            // the copy never keeps stale trailing bytes from a longer old file.
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            // Both channels are closed even when the transfer throws; a failure closing the input
            // is held until the output has been closed, then rethrown so the outer catch turns it
            // into false.
            FileChannel in = null, out = null;
            IOException closeError = null;
            try {
                in = new FileInputStream(sourceFile).getChannel();
                out = new FileOutputStream(destFile).getChannel();
                // One transferFrom call copies in.size() bytes, writing from position 0 of the
                // target.
                out.transferFrom(in, 0, in.size());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioe) {
                        closeError = ioe;
                    }
                }
                if (out != null) {
                    out.close();
                }
                if (closeError != null) {
                    throw closeError;
                }
            }
            return true;
        } catch (Exception ex) {
            // Any exception, including the rethrown close error, is logged and reported as false.
            WLog.w("AppDirs: error on file sync", ex);
        }
        return false;
    }

    /**
     * With create true, a mounted volume only counts when the config directory exists or can be
     * made and is writable; a read-only mount counts only when create is false. The directory
     * comes from getSdcardConfigPath, so with the private-dir flag set this checks private storage
     * instead.
     */
    private static boolean isExternalStorageAvailable(boolean create) {
        String state = Environment.getExternalStorageState();
        boolean available = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            available = true;
            if (create) {
                String dirPath = getSdcardConfigPath(null);
                File confDir = new File(dirPath);
                if (!confDir.isDirectory()) {
                    if (confDir.mkdirs()) {
                        available = confDir.canWrite();
                    } else {
                        available = false;
                    }
                } else  {
                    available = confDir.canWrite();
                }
            }
        } else if (!create && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            available = true;
        }
        return available;
    }

    public static boolean copyFileOverwrite(String srcPath, String dstPath) {
        // Equal paths return true without touching the file, because deleting the destination
        // below would otherwise delete the source itself.
        if (srcPath.equals(dstPath)) {
            return true;
        }
        // Unlike copyFileChannel, a missing source here is a failure.
        if (!new File(srcPath).exists()) {
            return false;
        }
        // The old destination is removed first so the copy starts from a fresh file.
        safeDelete(dstPath, "internal_copy");
        return copyFileChannel(srcPath, dstPath);
    }

    /**
     * Returns the file path for cache storages migrated to work with direct boot API
     * @return the device protected cache path if direct boot storage is used, the regular cache
     * path otherwise
     */
    public static String getCachePath(String fileName) {
        String path;
        if (DirectBootStorage.useDeviceProtectedStorage()) {
            path = DirectBootStorage.getDeviceProtectedStorageCachePath(fileName);
        } else {
            path = getCacheUnmigratedPath(fileName);
        }
        return path;
    }

    public static String getCacheUnmigratedPath(String fileName) {
        Context context = CurrentApplication.getAppContext();
        if (context == null) {
            return "";
        }
        File cacheDir = context.getCacheDir();
        // A null fileName yields the cache directory itself.
        return (fileName != null ? new File(cacheDir.getAbsolutePath(), fileName) : cacheDir).getAbsolutePath();
    }

    public static String getOldSdcardConfigPathForced(String fileName) {
        File sdcard = Environment.getExternalStorageDirectory();
        // With no external storage directory the root falls back to a fixed "/sdcard/"; the result
        // is root/appDirName, plus /fileName when one is given.
        String sdcardPath = (sdcard != null) ? (sdcard.getAbsolutePath() + "/") : "/sdcard/";
        String appFileName = CurrentApplication.getAppDirName();
        File appFileDir = new File(sdcardPath, appFileName);
        return (fileName != null ? new File(appFileDir.getAbsolutePath(), fileName) : appFileDir).getAbsolutePath();
    }

    /**
     * With keepPrivateConfigCopy the private copy is the config location; otherwise this is the
     * same path as getSdcardConfigPath, which the move and sync methods detect by comparing
     * strings.
     */
    public static String getPrivateConfigPath(String fileName) {
        if (CurrentApplication.keepPrivateConfigCopy) {
            return getPrivatePath(fileName);
        }
        return getSdcardConfigPath(fileName);
    }

    public static String getPrivatePath(String fileName) {
        String path;
        if (DirectBootStorage.useDeviceProtectedStorage()) {
            path = DirectBootStorage.getDeviceProtectedStoragePrivatePath(fileName);
        } else {
            path = getPrivateUnmigratedPath(fileName);
        }
        return path;
    }

    public static String getPrivateUnmigratedPath(String fileName) {
        Context context = CurrentApplication.getAppContext();
        if (context == null) {
            return "";
        }
        File fileDir;
        if (fileName != null) {
            // getFileStreamPath resolves the name inside getFilesDir and rejects names that
            // contain a path separator.
            fileDir = context.getFileStreamPath(fileName);
        } else {
            fileDir = context.getFilesDir();
        }
        return fileDir.getAbsolutePath();
    }

    public static String getSaveDtlLogPath(String fileName) {
        String dtlPath;
        // hasConfigStorage(true) may create the config directory as a side effect.
        boolean canCreate = hasConfigStorage(true);
        boolean storageAccessGranted = true;
        // The storage permission only matters when the sdcard root dir is used for config
        if (CurrentApplication.useSdcardRootDirForConfig()) {
            storageAccessGranted = isStorageAccessGranted();
        }
        // First choice is the sdcard config dir, when it can be created, config is not private and
        // permission allows; next the public Downloads dir if storage permission is granted; last
        // the app-specific external files dir. When the root-dir flag is off, the first branch
        // ignores permissions.
        if (canCreate && !CurrentApplication.usePrivateDirForConfig() && storageAccessGranted) {
            dtlPath = getSdcardConfigPathForced(fileName);
        } else if (isStorageAccessGranted()) {
            File appFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            dtlPath = new File(appFileDir, fileName).getAbsolutePath();
        } else {
            dtlPath = new File(getSdcardRootPath(), fileName).getAbsolutePath();
        }
        return dtlPath;
    }

    public static String getSdcardConfigPath(String fileName) {
        String absolutePath;
        if (CurrentApplication.usePrivateDirForConfig()) {
            absolutePath = getPrivatePath(fileName);
        } else {
            absolutePath = getSdcardConfigPathForced(fileName);
        }
        return absolutePath;
    }

    public static String getSdcardConfigPathForced(String fileName) {
    	// Forced means the private-dir flag is ignored; the root-dir flag only picks which
    	// external base the app dir name is appended to.
    	if (CurrentApplication.useSdcardRootDirForConfig()) {
            return getOldSdcardConfigPathForced(fileName);
    	}else {
            File dirFile = new File(getSdcardRootPath(), CurrentApplication.getAppDirName());
            return (fileName != null ? new File(dirFile.getAbsolutePath(), fileName) : dirFile).getAbsolutePath();
    	}
    }

    /**
     * Maps a numeric type code to a directory path; unknown codes, a missing context or a too-old
     * SDK give "". Cases 18 and 19 return their string directly and skip canonicalization below.
     */
    public static String getSpecialPathName(int type) {
        File dir;
        switch (type) {
            case 1:
                dir = Environment.getRootDirectory();
                break;
            case 6:
                dir = Environment.getDownloadCacheDirectory();
                break;
            case 7:
                dir = Environment.getExternalStorageDirectory();
                break;
            case 8:
                // DIRECTORY_DOCUMENTS exists only from KitKat on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    return "";
                }
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                break;
            case 18: {
                Context context = CurrentApplication.getAppContext();
                if (context == null) {
                    return "";
                }
                // Package code path may be a directory name or an APK file path
                return context.getPackageCodePath();
            }
            case 19: {
                Context context = CurrentApplication.getAppContext();
                if (context == null) {
                    return "";
                }
                String packageName = context.getPackageName();
                return packageName;
            }
            case 20: {
                Context context = CurrentApplication.getAppContext();
                if (context == null) {
                    return "";
                }
                if (DirectBootStorage.useDeviceProtectedStorage()) {
                    // Under direct boot storage this is the parent of the device-protected files
                    // dir, the app's data root in that storage.
                    dir = DirectBootStorage.getNetopShareCfgFile();
                } else {
                    dir = context.getFilesDir().getParentFile();
                }
                break;
            }
            case 21: {
                Context context = CurrentApplication.getAppContext();
                if (context == null) {
                    return "";
                }
                dir = context.getExternalFilesDir(null).getParentFile();
                break;
            }
            case 22: {
                if (DirectBootStorage.useDeviceProtectedStorage()) {
                    dir = new File(DirectBootStorage.getDeviceProtectedStorageCachePath(""));
                    break;
                }
                Context context = CurrentApplication.getAppContext();
                if (context == null) {
                    return "";
                }
                dir = context.getCacheDir();
                break;
            }
            case 23: {
                Context context = CurrentApplication.getAppContext();
                if (context == null) {
                    return "";
                }
                dir = context.getExternalCacheDir();
                break;
            }
            case 35:
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                break;
            case 36:
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                break;
            default:
                return "";
        }
        String dirPath = null;
        try {
            // Prefer the canonical path, fall back to the absolute one
            dirPath = dir.getCanonicalPath();
        } catch (Exception ex) {
            dirPath = dir.getAbsolutePath();
            WLog.w("AppDirs: failed to canonicalize '" + dirPath + "'", ex);
        }
        return dirPath;
    }

    public static boolean hasConfigStorage(boolean create) {
        if (CurrentApplication.usePrivateDirForConfig()) {
            // Private storage always counts as available, so create has no effect in that mode.
            return true;
        }
        return isExternalStorageAvailable(create);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isStorageAccessGranted() {
        // Before Marshmallow storage permissions are granted at install, so true; from M on both
        // read and write must be granted at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = CurrentApplication.getAppContext();
            boolean hasWriteStorage = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean hasReadStorage = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            return hasReadStorage && hasWriteStorage;
        }
        return true;
    }
    
    public static boolean moveFileToPrivate(String fileName) {
    	boolean ret = false;
		// A null or empty name returns false without touching any file.
		if (fileName != null && fileName.length() != 0) {
			// The source file is deleted only after a successful copy to another path, so a failed
			// copy, or a private path that is the same sdcard file, leaves it in place.
			String sdcardPath = getSdcardConfigPathForced(fileName);
			String privatePath = getPrivateConfigPath(fileName);
			ret = copyFileOverwrite(sdcardPath, privatePath);
			if (ret && !sdcardPath.equals(privatePath)) {
				safeDelete(sdcardPath, "moveFileToPrivate");
			}
		}
    	return ret;
    }
    public static boolean moveFileToSdcard(String fileName) {
    	boolean ret = false;
    	if (fileName != null && fileName.length() != 0) {
    		// The sdcard config directory is created before copying; the private source is kept,
    		// unlike moveFileToPrivate.
    		File dirF = new File(getSdcardConfigPathForced(null));
            if (!dirF.isDirectory()) {
                dirF.mkdirs();
            }
    		ret = copyFileOverwrite(getPrivateConfigPath(fileName), getSdcardConfigPathForced(fileName));
    	}
    	return ret;
    }

    public static boolean safeDelete(String path, String context) {
        boolean result = true;
        File f = new File(path);
        // result turns false only when delete throws; a false return from delete itself is not
        // checked.
        if (f.exists()) {
            try {
                f.delete();
            } catch (Exception ex) {
                result = false;
                WLog.w("AppDirs: failed to delete file " + path + ", context: " + context, ex);
            }
        }
        return result;
    }

    /**
     * Exceptions such as SecurityException are logged and reported as false.
     */
    public static boolean safeExists(File f) {
        boolean result = false;
        try {
            result = f.exists();
        } catch (Exception ex) {
            WLog.w("AppDirs: exists() " + f.getAbsolutePath() + " failed " + ex.getMessage());
        }
        return result;
    }

    public static boolean safeMkDir(File f) {
        boolean result = false;
        try {
            // mkdir creates only the last path component, so a missing parent gives false.
            result = f.mkdir();
        } catch (Exception ex) {
            WLog.w("AppDirs: mkdir " + f.getAbsolutePath() + " failed " + ex.getMessage());
        }
        return result;
    }

    /**
     * Refreshes the private copy from the sdcard config file; it does nothing unless a private
     * copy is kept, config lives on sdcard, the name is non-empty and the two paths differ.
     */
    public static void syncConfigFile(String fileName) {
        if (!CurrentApplication.keepPrivateConfigCopy) {
            return;
        }
        if (CurrentApplication.usePrivateDirForConfig()) {
            return;
        }
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        String sdcardPath = getSdcardConfigPath(fileName);
        String privatePath = getPrivateConfigPath(fileName);
        if (sdcardPath.equals(privatePath)) {
            return;
        }
        // The old private copy is deleted only when external storage is at least readable, so an
        // unavailable sdcard leaves it in place; copyFileChannel then treats the missing source as
        // success.
        if (isExternalStorageAvailable(false)) {
            new File(privatePath).delete();
        }
        copyFileChannel(sdcardPath, privatePath);
    }
}
