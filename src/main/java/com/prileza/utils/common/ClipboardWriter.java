package com.prileza.utils.common;

import android.content.Context;
import android.text.ClipboardManager;

import com.prileza.app.CurrentApplication;

/**
 * Writes Clipboard.clipboardWriteText to the system clipboard. It reads the field without taking
 * clipboardSync.
 */
final class ClipboardWriter implements Runnable {
    @Override
    public final void run() {
        ClipboardManager clipboardManager = (ClipboardManager) CurrentApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(Clipboard.clipboardWriteText);
    }
}
