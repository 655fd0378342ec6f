/*
 * Checks the typed license key when apply is clicked and stores it only if it passes every check.
 * The checks run in order and stop at the first failure, showing a warning in the fragment: empty
 * text first, then a checkLicense result of 2, then a trial period of zero or fewer days.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.view.View;

import com.prileza.app.CurrentApplication;
import com.prileza.utils.XmlConfigGuest;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;

final class LicenseApplyClickListener implements View.OnClickListener {

    final LicenseFragment fragment;

    LicenseApplyClickListener(LicenseFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onClick(View view) {
        String licenseNumber = this.fragment.licenseNumber.getText().toString();
        if (licenseNumber.isEmpty()) {
            this.fragment.showValidationText(this.fragment.getString(R.string.options_license_warning_empty)); // set error and return
            return;
        }

        if (2 == XmlConfigGuest.checkLicense(licenseNumber)) {
            this.fragment.showValidationText(this.fragment.getString(R.string.options_license_warning_invalid)); // set error and return
            return;
        }

        if (0 >= XmlConfigGuest.checkLicenseTrialPeriod(licenseNumber)) {
            this.fragment.showValidationText(this.fragment.getString(R.string.options_license_warning_trial_expired)); // set error and return
            return;
        }

        // Order matters here: updateLicenseStatus reads the key back from the preferences, so it
        // must run after the key is saved.
        AppPrefs.setLicenseKey(CurrentApplication.getAppContext(), licenseNumber); // set the key
        this.fragment.licenseNumber.setText("");
        this.fragment.setEditMode(false); // close the edit fields
        this.fragment.showValidationText(null);
        this.fragment.updateLicenseStatus(); // refresh the status
    }
}
