/*
 * Runs the native threadFunction on a new Java thread with the value passed to createThread, which
 * is stored before start so run sees it. registerCurrentThread calls nativeRegisterThread on the
 * calling thread.
 */
package com.prileza.utils.common;

public class ThreadWrapper extends Thread {
    private long m_userPointer;

    private static native void nativeRegisterThread();

    public static void registerCurrentThread() {
        nativeRegisterThread();
    }

    public void createThread(long userPointer) {
        m_userPointer = userPointer;
        start();
    }

    @Override
    public void run() {
        threadFunction(m_userPointer);
    }

    native void threadFunction(long userPointer);
}
