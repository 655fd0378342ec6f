/*
 * Shows the license status and lets the user type and apply a new key, but only on builds where
 * the AppFlavor check passes. onCreateView wires the set, discard and apply listeners, which call
 * back into setEditMode, showValidationText and updateLicenseStatus. The status is drawn from the
 * key in the app preferences. The edit-mode flag, the typed text and any warning are kept in a
 * static Bundle shared by all instances and read back when the view state is restored.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prileza.app.CurrentApplication;
import com.prileza.utils.XmlConfigGuest;
import com.prileza.wsmguest.AppFlavor;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;

public final class LicenseFragment extends OptionsDetailsFragment {

    private TextView statusLabel;
    /**
     * This field is package-private so the click listeners can read and clear the typed key.
     */
    EditText licenseNumber;
    private TextView validationText;

    private View rootView;

    /**
     * True while the edit layout is open; only setEditMode changes it.
     */
    private boolean dialogShown = false;
    private static Bundle savedState = new Bundle();

    //region logic
    void showValidationText(String msg) {
        // null hides the warning row and empties its text; any other string, even an empty one,
        // shows the row.
        if (msg == null) {
            this.validationText.setText("");
            this.rootView.findViewById(R.id.license_validation_text_layout).setVisibility(View.GONE);
        } else {
            this.validationText.setText(msg);
            this.rootView.findViewById(R.id.license_validation_text_layout).setVisibility(View.VISIBLE);
        }
    }

    void setEditMode(boolean b) {
        this.dialogShown = b;
        // The set and edit layouts swap. When closed, the edit layout becomes INVISIBLE rather
        // than GONE, so it still takes up its space.
        this.rootView.findViewById(R.id.license_set_layout).setVisibility(b ? View.GONE : View.VISIBLE);
        this.rootView.findViewById(R.id.license_edit_layout).setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        this.rootView.invalidate();
    }

    // Hides the 18th to 21st non-dash characters of the license key
    private static String maskLicense(String license) {
        // Dashes are copied but not counted. For example, AAAAA-BBBBB-CCCCC-DDDDD-EEEEE becomes
        // AAAAA-BBBBB-CCCCC-DDXXX-XEEEE. A key with fewer than 18 non-dash characters comes back
        // unchanged.
        int i = 0, n = 0;
        StringBuilder builder = new StringBuilder(license.length());

        for(i = 0; i<license.length(); ++i) {
            if ('-' == license.charAt(i)) {
                builder.append(license.charAt(i));
                continue;
            }

            ++n;
            if (18 <= n && n <= 21) {
                builder.append('X');
            } else {
                builder.append(license.charAt(i));
            }
        }

        return builder.toString();
    }

    /**
     * Reads the key from the app preferences on each call, so it reflects a key the apply listener
     * has just stored.
     */
    final void updateLicenseStatus() {
        TextView licenseDesc = this.statusLabel;
        TextView licenseDescLabel;
        int trialDaysLeft;
        String key = AppPrefs.getLicenseKey(CurrentApplication.getAppContext());
        int licenseStatus = XmlConfigGuest.checkLicense(key);
        switch (licenseStatus) {
            case 0: {
                this.statusLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shield_green, 0, 0, 0);
                licenseDesc.setText(getString(R.string.options_license_status_ok, LicenseFragment.maskLicense(key)));
                this.rootView.findViewById(R.id.licence_description_label).setVisibility(View.GONE);
                break;
            }
            case 1: {
                trialDaysLeft = XmlConfigGuest.checkLicenseTrialPeriod(key);
                // The value 100500 is handled apart from a day count: it shows a green shield and
                // the masked key, with no number of days.
                if (100500 == trialDaysLeft) {
                    this.statusLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shield_green, 0, 0, 0);
                    licenseDesc.setText(getString(R.string.options_license_status_trial_other, LicenseFragment.maskLicense(key)));
                    this.rootView.findViewById(R.id.licence_description_label).setVisibility(View.GONE);
                    break;
                } else if (trialDaysLeft > 0) {
                    this.statusLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shield_green, 0, 0, 0);
                    licenseDesc.setText(getString(R.string.options_license_status_trial, new Integer(trialDaysLeft)));
                    licenseDescLabel = (TextView) this.rootView.findViewById(R.id.licence_description_label);
                    licenseDescLabel.setVisibility(View.VISIBLE);
                    break;
                } //else fall-through since there are no trial days left ...
            }
            // Reached for any status other than 0 or 1, and for status 1 with no trial days left.
            default: {
                this.statusLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shield_red, 0, 0, 0);
                licenseDesc.setText(getString(R.string.options_license_status_error));
                this.rootView.findViewById(R.id.licence_description_label).setVisibility(View.VISIBLE);
                break;
            }
        }
    }
    //endregion

    //region overridden fragment LCP

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Other builds get no view, and every view field stays null.
        if(!AppFlavor.isNetopGuest()) {
            return null;
        }
        this.rootView = inflater.inflate(R.layout.nav_options_details_license, container, false);

        this.statusLabel = (TextView) this.rootView.findViewById(R.id.licence_status_label);
        this.licenseNumber = (EditText) this.rootView.findViewById(R.id.license_number);
        this.validationText = (TextView) this.rootView.findViewById(R.id.license_validation_text);

        this.rootView.findViewById(R.id.license_set).setOnClickListener(new LicenseSetClickListener(this));
        this.rootView.findViewById(R.id.license_discard).setOnClickListener(new LicenseDiscardClickListener(this));
        this.rootView.findViewById(R.id.license_apply).setOnClickListener(new LicenseApplyClickListener(this));

        updateLicenseStatus();

        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Writes into the static bundle, not outState, so the values stay in memory for the next
        // instance. The warning key is removed when the row is hidden, so an old warning is not
        // restored.
        Bundle licenseDialogBundle = LicenseFragment.savedState;
        licenseDialogBundle.putBoolean("LICENSE_DIALOG_SHOWN_KEY", this.dialogShown);
        licenseDialogBundle.putString("LICENSE_NUMBER_KEY", this.licenseNumber.getText().toString());
        if (View.VISIBLE == this.validationText.getVisibility()) {
            licenseDialogBundle.putString("LICENSE_ERROR_KEY", this.validationText.getText().toString());
        } else{
            licenseDialogBundle.remove("LICENSE_ERROR_KEY");
        }

        super.onSaveInstanceState(licenseDialogBundle);
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        // Reads the static bundle, not the argument, and reopens edit mode only if it was open at
        // save time; a missing warning key yields null, which hides the row.
        Bundle licenseDialogBundle = LicenseFragment.savedState;
        if (licenseDialogBundle != null) {
            if (licenseDialogBundle.getBoolean("LICENSE_DIALOG_SHOWN_KEY", false)) {
                this.licenseNumber.setText(licenseDialogBundle.getString("LICENSE_NUMBER_KEY"));
                this.showValidationText(licenseDialogBundle.getString("LICENSE_ERROR_KEY"));
                this.setEditMode(true);
            }
        }

        super.onCreate(licenseDialogBundle);
    }
    //endregion
}
