/*
 * Sends each message to a native log through nativeLog and to Android's Log under logTag. A native
 * call that fails with UnsatisfiedLinkError is caught, and a fallback line goes to Log.v instead.
 * Android output passes when its level is at least sAndroidLogLevel. Verbose output also needs
 * sVerbosityMode to equal LEVEL_VERBOSE, which is its initial value only when the app is
 * debuggable. The native log receives every level whenever sDtlLoggingAvailable is set.
 */
package com.prileza.utils.common;

import android.util.Log;

import com.prileza.app.CurrentApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class WLog {
    private final static int LEVEL_VERBOSE = 1;
    private final static int LEVEL_INFO = 2;
    private final static int LEVEL_WARNING = 3;
    private final static int LEVEL_ERROR = 4;

    private static String logTag = CurrentApplication.getAppDirName();
    private static int sAndroidLogLevel = LEVEL_VERBOSE;
    private static int sVerbosityMode = CurrentApplication.isDebuggable() ? LEVEL_VERBOSE : 0;
    private static boolean sDtlLoggingAvailable = true;

    private static void logNative(char logLevel, String message, Throwable tr) {
        if (sDtlLoggingAvailable) {
            String logString = message;

            if (tr != null) {
                logString += "Ex: " + tr.getClass().getCanonicalName() + ", " + tr.getMessage();
            }

            try {
                // For example, message "boom" with an IOException saying "x" at error level
                // becomes "{AE: boomEx: java.io.IOException, x}" plus a newline; the exception
                // text follows the message with no separator.
                nativeLog(String.format("{A%c: %s}\n", logLevel, logString));
            } catch (UnsatisfiedLinkError e) {
                Log.v(logTag, "WLog: (failed native log): " + message);
            }
        }
    }

    public static void e(String message) {
        e(message, null);
    }

    public static void e(String message, Throwable tr) {
        logNative('E', message, tr);
        if (sAndroidLogLevel <= LEVEL_ERROR) {
            Log.e(logTag, message, tr);
        }
    }

    public static String getLogTag() {
        return logTag;
    }

    public static int getVerbosityMode() {
        return sVerbosityMode;
    }

    public static void i(String message) {
        i(message, null);
    }

    public static void i(String message, Throwable tr) {
        logNative('I', message, tr);
        if (sAndroidLogLevel <= LEVEL_INFO) {
            Log.i(logTag, message, tr);
        }
    }

    /**
     * Writes the thread id, the name ("n/a" when null) and the full stack trace only to the native
     * log; Android Log gets a line only when the native call fails.
     */
    public static void logUnhandedException(long threadId, String threadName, Throwable tr) {
        String message;

        if (sDtlLoggingAvailable) {
            try {
                if (threadName == null) {
                    threadName = "n/a";
                }

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                PrintStream printStream = new PrintStream(byteArrayOutputStream);
                tr.printStackTrace(printStream);
                printStream.close();

                message = "Signal: unhandled Java exception:\nThread: " + threadId + " (" + threadName + ")\n" + byteArrayOutputStream.toString();
                nativeLog(message);
            } catch (UnsatisfiedLinkError e) {
                Log.v(logTag, "WLog: failed writing native log for unhandled exception");
            }
        }
    }

    private static native void nativeLog(String message);

    public static void setDtlLogAvailable() {
        sDtlLoggingAvailable = true;
    }

    /**
     * Levels run from 1 (verbose) to 4 (error). setLevels(3), for example, keeps warnings and
     * errors in Android Log and drops info and verbose, while the native log is unaffected.
     */
    public static void setLevels(int level) {
        sAndroidLogLevel = level;
    }

    public static void setLogTag(String tag) {
        logTag = tag;
    }

    public static void setVerbosityMode(int verbosityMode) {
        sVerbosityMode = verbosityMode;
    }

    public static void v(String message) {
        v(message, null);
    }

    public static void v(String message, Throwable tr) {
        logNative('V', message, tr);

        if (sAndroidLogLevel <= LEVEL_VERBOSE) {
            boolean verbosity = sVerbosityMode == LEVEL_VERBOSE;

            if (verbosity) {
                Log.v(logTag, message, tr);
            }
        }
    }

    public static void w(String message) {
        w(message, null);
    }

    public static void w(String message, Throwable tr) {
        logNative('W', message, tr);
        if (sAndroidLogLevel <= LEVEL_WARNING) {
            Log.w(logTag, message, tr);
        }
    }
}
