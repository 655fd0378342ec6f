/*
 * Requests focus on the given field, then asks the input method manager to show the soft keyboard
 * for it.
 */
package com.prileza.wsmguest.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Focuses a field and shows the soft keyboard for it.
 */
final class EditTextFocusRunnable implements Runnable {
    private final EditText editText;

    EditTextFocusRunnable(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not explicit, so the system may decline to show the
        // keyboard.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
