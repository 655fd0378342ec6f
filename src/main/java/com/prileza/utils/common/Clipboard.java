package com.prileza.utils.common;

import android.os.Handler;
import android.os.Looper;

import com.prileza.app.CurrentApplication;

public final class Clipboard {
    static String clipboardText = null;
    static String clipboardWriteText = null;
    static Object clipboardSync = new Object();

    // Reader and writer are run on the main thread
    private static final Runnable clipboardReader = new ClipboardReader();
    private static final Runnable clipboardWriter = new ClipboardWriter();

    public static String getClipboardText() {
        // Cleared first so a timed-out read returns null instead of a previous value.
        clipboardText = null;
        Looper mainLooper = CurrentApplication.getAppContext().getMainLooper();
        if (mainLooper.getThread() == Thread.currentThread()) {
            clipboardReader.run();
        } else {
    	    Handler h = new Handler(mainLooper);
    	    synchronized (clipboardSync) {
    	        h.post(clipboardReader);
    	        try {
    	            // The reader is expected to notify clipboardSync. Posting while holding the
    	            // lock ensures the notify cannot come before the wait. This waits at most 5
    	            // seconds.
    	            clipboardSync.wait(5000);
    	        } catch (InterruptedException ex) {
    	            WLog.w("Clipboard reading error: " + ex.getMessage());
    	        }
            }
        }
	    return clipboardText;
	}

	public static void setClipboardText(String text) {
	    // Stored before posting in a field of its own, which a read does not clear; the writer
	    // reads it later, so a quick second call can overwrite it first.
	    clipboardWriteText = text;
        Looper mainLooper = CurrentApplication.getAppContext().getMainLooper();
        if (mainLooper.getThread() == Thread.currentThread()) {
            clipboardWriter.run();
        } else {
            Handler h = new Handler(mainLooper);
            // Fire-and-forget: the call returns before the clipboard is updated.
            h.post(clipboardWriter);
        }
	}
}
