/*
 * Moves a settings tree between directories file by file, logging each step through ImportLog.
 * moveSettings moves the getOldSdcardConfigPathForced directory into the getSdcardConfigPathForced
 * one and returns a code. moveAllSettings moves the private and cache folders into the
 * DirectBootStorage paths, each with its own log. importSettings checks the paths, runs the
 * recursive moveFolder and turns the OpCounter totals into the code: 0 all succeeded, 1 mixed, 5
 * all failed, 2 nothing counted or no source, 4 invalid paths. Files are copied then deleted, and
 * an existing destination file is first renamed to a .backup copy.
 */
package com.prileza.utils.common;

import java.io.File;

public final class MoveSettingsFolder {
    public static String importLogPath;

    public static int moveSettings() {
        String oldSdcardConfigPathForced = AppDirs.getOldSdcardConfigPathForced("");
        String sdcardConfigPathForced = AppDirs.getSdcardConfigPathForced("");
        // Opening the log first also creates the destination folder when it is missing.
        ImportLog importLog = new ImportLog(sdcardConfigPathForced);
        int result = importSettings(oldSdcardConfigPathForced, sdcardConfigPathForced, importLog);
        importLog.write("Move return code " + result);
        importLog.close();
        return result;
    }

    private static int importSettings(String settingsRoot, String destRoot, ImportLog importLog) {
        int reportCode = 2;
        importLog.write("Start import settings from: '" + settingsRoot + "' to: '" + destRoot + "'");
        boolean argumentsValid = true;
        if (settingsRoot == null || settingsRoot.isEmpty() || destRoot == null || destRoot.isEmpty()) {
            importLog.write("Error: source or dest name is empty");
            argumentsValid = false;
        } else if (settingsRoot.equals(destRoot)) {
            importLog.write("Error: source and dest are the same path");
            argumentsValid = false;
        } else if (settingsRoot.length() < 9) {
            importLog.write("Error: source dir does not looks right");
            argumentsValid = false;
        }
        if (!argumentsValid) {
            reportCode = 4;
        } else {
            File sourceRoot = new File(settingsRoot);
            File dstRoot = new File(destRoot);
            if (!sourceRoot.exists()) {
                importLog.write("Nothing to import, source directory does not exist");
            } else {
                OpCounter ops = new OpCounter();
                moveFolder(sourceRoot, dstRoot, importLog, 10, ops);
                importLog.write("Move stats: succeeded ops: " + ops.succeeded + " failed ops: " + ops.failed);
                // For example, 12 succeeded and 1 failed gives 1, and 0 and 3 gives 5. 0 and 0
                // occurs only if moveFolder aborts on an exception before counting anything, and
                // gives 2.
                if (ops.succeeded > 0) {
                    reportCode = ops.failed > 0 ? 1 : 0;
                } else if (ops.failed > 0) {
                    reportCode = 5;
                } else {
                    reportCode = 2;
                }
            }
        }
        return reportCode;
    }

    /**
     * recursionDepth starts at 10 and drops by one per level, so 11 nested levels are entered;
     * each entry deeper than that counts one failure and stays in place. An exception is logged
     * but not counted.
     */
    private static void moveFolder(File sourceFile, File destFile, ImportLog importLog, int recursionDepth, OpCounter ops) {
        try {
            if (recursionDepth < 0) {
                importLog.write("moveFolder max recursion level reached");
                ops.record(false);
            } else if (sourceFile.isDirectory()) {
                String sourceFolder = sourceFile.getAbsolutePath();
                importLog.write("Move directory from: '" + sourceFolder + "' to: '" + destFile.getAbsolutePath() + "'");
                // Creating a missing destination counts as one op; if it fails, the subtree is
                // skipped and the source kept.
                if (!destFile.exists()) {
                    boolean exists = AppDirs.safeMkDir(destFile);
                    importLog.write("Creating dest folder '" + destFile.getAbsolutePath() + (exists ? "'... OK" : "'... FAILED"));
                    ops.record(exists);
                    if (!exists) {
                        return;
                    }
                }
                String[] fileList = sourceFile.list();
                if (fileList == null) {
                    importLog.write("Failed to get list of the directory '" + sourceFolder + "'");
                    ops.record(false);
                    return;
                }
                for (String filename : fileList) {
                    moveFolder(new File(sourceFile, filename), new File(destFile, filename), importLog, recursionDepth - 1, ops);
                }
                // The source directory is deleted after its children whether or not they all
                // moved, and this delete counts as one more op.
                boolean success = AppDirs.safeDelete(sourceFile.getAbsolutePath(), "MoveSettings");
                ops.record(success);
                importLog.write("Removing dir '" + sourceFolder + (success ? "'... OK" : "'... FAILED"));
            } else if (moveFileSafely(sourceFile.getAbsolutePath(), destFile.getAbsolutePath(), importLog)) {
                ops.record(true);
            } else {
                ops.record(false);
            }
        } catch (Exception e) {
            importLog.write("Aborted because of error: " + e.getMessage());
        }
    }

    /**
     * Returns true when there is no destination file or it was renamed to name.backup. An older
     * backup is deleted first, so one backup per file is kept; for example, config.xml becomes
     * config.xml.backup.
     */
    private static boolean backupExistingFile(File destFile, ImportLog importLog) {
        try {
            if (!destFile.exists()) {
                return true;
            }
            File backupFile = new File(destFile.getAbsolutePath() + ".backup");
            if (backupFile.exists()) {
                boolean success = AppDirs.safeDelete(backupFile.getAbsolutePath(), "backupFile");
                importLog.write("Deleting backup file in dest '" + backupFile.getAbsolutePath() + (success ? "'... OK" : "'... FAILED"));
                if (!success) {
                    return false;
                }
            }
            boolean renamed = destFile.renameTo(backupFile);
            importLog.write("Renaming file '" + destFile.getAbsolutePath() + "' to '" + backupFile.getAbsolutePath() + (renamed ? "'... OK" : "'... FAILED"));
            return renamed;
        } catch (Exception e) {
            importLog.write("Failed to backup '" + destFile.getAbsolutePath() + "': " + e.getMessage());
            return false;
        }
    }

    public static void moveAllSettings() {
        // The cache move runs even when the private move fails, and neither code reaches the
        // caller.
        String settingsRoot = AppDirs.getPrivateUnmigratedPath("");
        String destRoot = DirectBootStorage.getDeviceProtectedStoragePrivatePath("");
        ImportLog importLog = new ImportLog(destRoot);
        importLog.write("Move return code " + importSettings(settingsRoot, destRoot, importLog));
        importLog.close();

        String cacheRoot = AppDirs.getCacheUnmigratedPath("");
        String destCacheRoot = DirectBootStorage.getDeviceProtectedStorageCachePath("");
        ImportLog cacheLog = new ImportLog(destCacheRoot);
        int cacheResult = importSettings(cacheRoot, destCacheRoot, cacheLog);
        cacheLog.write("Move return code " + cacheResult);
        cacheLog.close();
    }

    /**
     * A failed backup or copy returns false and leaves the source in place. A failed source delete
     * is only logged and still returns true, so the file then exists in both places.
     */
    private static boolean moveFileSafely(String sourceFileName, String destFileName, ImportLog importLog) {
        try {
            File sourceFile = new File(sourceFileName);
            File destFile = new File(destFileName);
            if (!backupExistingFile(destFile, importLog)) {
                return false;
            }
            boolean success = AppDirs.copyFileOverwrite(sourceFileName, destFileName);
            importLog.write("Copying '" + sourceFileName + "' to '" + destFileName + (success ? "'... OK" : "'... FAILED"));
            if (!success) {
                return false;
            }
            boolean success2 = AppDirs.safeDelete(sourceFile.getAbsolutePath(), "safeMoveWithBackup");
            importLog.write("Removing '" + sourceFileName + (success2 ? "'... OK" : "'... FAILED"));
        } catch (Exception e) {
            importLog.write("Moving file  from: '" + sourceFileName + "' to: '" + destFileName + "'... FAILED: " + e.getMessage());
            return false;
        }
        importLog.write("Moving file  from: '" + sourceFileName + "' to: '" + destFileName + "'... OK");
        return true;
    }
}
