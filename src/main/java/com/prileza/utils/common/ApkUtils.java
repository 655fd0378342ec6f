package com.prileza.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Reads the comment stored at the end of the installed APK's zip archive.
 */
public final class ApkUtils {
    private static String formatLogMessage(String str, Object... args) {
        return "ApkUtils: " + String.format(Locale.US, str, args);
    }

    // zip file end of central directory signature (for APK files)
    private static final byte[] ZIP_SEQUENCE_DIRECTORY_END = new byte[]{0x50, 0x4b, 0x05, 0x06};

    private static String findApkComment(byte[] buffer, int bufferSize) {
        int bufferLength = Math.min(buffer.length, bufferSize);
        // Search starts where a full 22-byte end record, signature included, could still fit, then
        // walks backwards so the last record in the buffer wins. With an 8192-byte buffer the
        // first candidate is 8192-22 = 8170.
        int pos = bufferLength - 22 /*sizeof(EndOfCentralDirectory)*/;
        for (int i = pos; i >= 0; i--) {
            boolean wasFound = true;
            for (int j = 0; j < ZIP_SEQUENCE_DIRECTORY_END.length && wasFound; j++) {
                // A buffer shorter than 22 bytes makes pos negative, so the loop never runs and
                // null is returned.
                if (buffer[i + j] != ZIP_SEQUENCE_DIRECTORY_END[j]) {
                    wasFound = false;
                }
            }
            if (wasFound) {
                // comment length is an unsigned little-endian 16-bit value at offset 20 of the record
                int commentLength = (buffer[i + 20] & 0xFF) + 256 * (buffer[i + 21] & 0xFF);
                // Bytes actually left after the 22-byte record, which caps the comment when the
                // stored length overstates it.
                int realLength = bufferLength - (i + 22);
                WLog.v(formatLogMessage("APK comment found at buffer position %d with length=%d!", i + 22, commentLength));
                if (commentLength != realLength) {
                    WLog.w(formatLogMessage("APK comment size mismatch: directory says length is %d, but file ends after %d bytes!", commentLength, realLength));
                }
                // Decoded with the platform default charset.
                return new String(buffer, i + 22, Math.min(commentLength, realLength));
            }
        }
        return null;
    }

    public static String readApkComment(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        FileInputStream fileIn = null;
        try {
            long len;
            String result = null;
            File file = new File(applicationInfo.sourceDir);
            len = file.length();
            fileIn = new FileInputStream(file);
            // Only the last 8 KiB at most is read, so a longer comment cannot be located.
            int bufferSize = Math.min((int) len, 8 * 1024);
            byte[] buffer = new byte[bufferSize];
            // Positions the stream so the buffer holds the file's tail. A short skip is reported
            // as an IO error.
            if (fileIn.skip(len - buffer.length) < len - buffer.length) {
                throw new IOException("Error skipping to the comment section");
            }
            int readSize = fileIn.read(buffer);
            // A read of zero or fewer bytes (empty file or end of stream) yields null.
            if (readSize <= 0) {
                return result;
            }
            result = findApkComment(buffer, readSize);
            return result;
        } catch (IOException ioe) {
            WLog.e(formatLogMessage("Unable to extract APK file comment."), ioe);
        } finally {
            StreamUtils.close(fileIn);
        }
        return null;
    }
}
