package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.view.View;

/**
 * Opens the license editor with no leftover error text.
 */
final class LicenseSetClickListener implements View.OnClickListener {

    final LicenseFragment fragment;

    LicenseSetClickListener(LicenseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.showValidationText(null);
        this.fragment.setEditMode(true);
    }
}
