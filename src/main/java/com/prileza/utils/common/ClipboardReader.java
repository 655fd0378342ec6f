/*
 * Copies the system clipboard text into Clipboard.clipboardText while holding clipboardSync. It
 * stores an empty string when the clipboard has no text, then wakes every thread waiting on that
 * lock.
 */
package com.prileza.utils.common;

import android.content.Context;
import android.text.ClipboardManager;

import com.prileza.app.CurrentApplication;

final class ClipboardReader implements Runnable {
    @Override
    public final void run() {
        ClipboardManager clipboardManager = (ClipboardManager) CurrentApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);

        synchronized (Clipboard.clipboardSync) {
            CharSequence clipboardText = clipboardManager.getText();

            if (clipboardText != null) {
                Clipboard.clipboardText = clipboardText.toString();
            } else {
                Clipboard.clipboardText = "";
            }

            Clipboard.clipboardSync.notifyAll();
        }
    }
}
