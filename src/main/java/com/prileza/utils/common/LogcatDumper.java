/*
 * Dumps the current logcat buffer to the given file by running logcat with -d, which makes it
 * print and exit, then waits for it to finish.
 */
package com.prileza.utils.common;

import java.io.IOException;

public final class LogcatDumper {
    public static void dump(String path) {
        Process p = null;
        String cmd = "logcat -v threadtime -d -f " + path;

        try {
            p = Runtime.getRuntime().exec(cmd);
            p.waitFor();
        } catch (IOException e) {
            WLog.e(e.getLocalizedMessage(), e);
        } catch (InterruptedException e) {
            WLog.e(e.getLocalizedMessage(), e);
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        } finally {
            // Ends logcat if it still runs and closes its pipes.
            if (p != null) {
                p.destroy();
            }
        }
    }
}
