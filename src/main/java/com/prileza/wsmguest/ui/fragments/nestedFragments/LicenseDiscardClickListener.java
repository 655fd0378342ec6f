/*
 * Cancels license editing: leaves edit mode, hides any warning and clears the typed key, storing
 * nothing.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.view.View;

final class LicenseDiscardClickListener implements View.OnClickListener {

    final LicenseFragment fragment;

    LicenseDiscardClickListener(LicenseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // setEditMode(false) also clears the fragment's dialogShown flag, so a later state save
        // will not reopen editing.
        this.fragment.setEditMode(false);
        this.fragment.showValidationText(null);
        this.fragment.licenseNumber.setText("");
    }
}
