/*
 * Focus listener that empties an EditText's text each time it gains focus; losing focus, and views
 * that are not EditTexts, are left untouched.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.view.View;
import android.widget.EditText;

final class ClearOnFocusListener implements View.OnFocusChangeListener {

    final OptionsDetailsFragment owner;

    ClearOnFocusListener(OptionsDetailsFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && view instanceof EditText) {
            ((EditText) view).setText("");
        }
    }
}
