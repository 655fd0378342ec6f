package com.prileza.utils.common;

// Counts succeeded and failed file operations during a settings move
final class OpCounter {
    public int succeeded = 0;
    public int failed = 0;

    OpCounter() {
    }

    /**
     * Each call counts exactly one operation.
     */
    public final void record(boolean ok) {
        if (ok) {
            succeeded++;
        } else {
            failed++;
        }
    }
}
