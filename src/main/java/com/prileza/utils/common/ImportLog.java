/*
 * Appends timestamped lines to import_log.txt inside a given folder and echoes every line to WLog
 * at info level. The constructor creates the folder if needed, publishes the file path in
 * MoveSettingsFolder.importLogPath, and opens a PrintWriter over a BufferedWriter over a
 * FileWriter in append mode. Any failure leaves the writers null, after which write reaches only
 * WLog. close must be called so buffered lines reach the file.
 */
package com.prileza.utils.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class ImportLog {
    private FileWriter m_fileWriter = null;
    private BufferedWriter m_bufferedWriter = null;
    private PrintWriter m_printWriter = null;

    ImportLog(String logFolder) {
        try {
            File destFolder = new File(logFolder);
            boolean destFolderExists = AppDirs.safeExists(destFolder);
            if (!destFolderExists && !AppDirs.safeMkDir(destFolder)) {
                logToWLog("Failed to create dest directory for log file at '" + logFolder + "'");
            } else {
                File logFile = new File(destFolder, "import_log.txt");
                // The path is published before the file is opened, so it is set even if opening
                // then fails.
                MoveSettingsFolder.importLogPath = logFile.getAbsolutePath();
                m_fileWriter = new FileWriter(MoveSettingsFolder.importLogPath, true);
                m_bufferedWriter = new BufferedWriter(m_fileWriter);
                m_printWriter = new PrintWriter(m_bufferedWriter);
            }
        } catch (Exception e) {
            logToWLog("Failed to create export log file: " + e.getMessage());
            close();
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        write("Import log created at " + simpleDateFormat.format(Calendar.getInstance().getTime()));
    }

    private static void logToWLog(String message) {
        WLog.i("MoveSettings: " + message);
    }

    /**
     * Closes from outer to inner so the PrintWriter flushes buffered text first. Each close has
     * its own try, so one failure does not skip the rest, and the fields are nulled so a second
     * close does nothing.
     */
    public void close() {
        try {
            if (m_printWriter != null) {
                m_printWriter.close();
            }
        } catch (Exception e) {
            logToWLog("Failed to close print writer " + e.getMessage());
        }
        try {
            if (m_bufferedWriter != null) {
                m_bufferedWriter.close();
            }
        } catch (Exception e) {
            logToWLog("Failed to close buffered writer " + e.getMessage());
        }
        try {
            if (m_fileWriter != null) {
                m_fileWriter.close();
            }
        } catch (Exception e) {
            logToWLog("Failed to close file writer " + e.getMessage());
        }
        m_printWriter = null;
        m_fileWriter = null;
        m_bufferedWriter = null;
    }

    public void write(String logText) {
        if (m_printWriter != null) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                m_printWriter.print(simpleDateFormat.format(Calendar.getInstance().getTime()) + ": " + logText + "\n");
            } catch (Exception e) {
                logToWLog("Failed to write to import log " + e.getMessage());
                // After a write failure the file is closed, and all later lines go only to WLog.
                close();
            }
        }
        logToWLog(logText);
    }
}
