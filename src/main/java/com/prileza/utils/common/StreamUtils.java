/*
 * Closes a Closeable, skipping null and logging any exception from close as a warning instead of
 * rethrowing it.
 */
package com.prileza.utils.common;

import java.io.Closeable;

public final class StreamUtils {
    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (Exception e) {
            WLog.w("StreamUtils: close failed: " + e.getMessage());
        }
    }
}
