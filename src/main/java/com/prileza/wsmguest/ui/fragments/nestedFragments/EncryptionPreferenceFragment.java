/*
 * Shows seven radio buttons for the phonebook's preferred encryption and keeps them in step with
 * the stored setting. onCreateView binds each button to the inherited checked listener.
 * onPhonebookLoaded maps the stored number to one button, and onCheckChanged maps the checked
 * button back to a number and saves the phonebook at once. Both switches pair the same ids with
 * the numbers 29 to 35, so a change to one must be mirrored in the other.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.prileza.utils.XmlConfigPhbook;
import com.prileza.wsmguest.v18.R;

public final class EncryptionPreferenceFragment extends OptionsDetailsFragment {

    private RadioButton encryptionCompatible;
    private RadioButton encryptionNone;
    private RadioButton encryptionDataIntegrity;
    private RadioButton encryptionKeyboard;
    private RadioButton encryptionDataIntegrityKeyboard;
    private RadioButton encryptionHigh;
    private RadioButton encryptionVeryHigh;

    @Override
    protected final void onCheckChanged(View view, boolean isChecked) {
        // Only a button becoming checked writes and saves; an unchecked event returns without
        // touching the phonebook, so each selection is stored once.
        if (isChecked) {
            // An id not listed below leaves this at 0, and 0 is then stored and saved.
            int settings = 0;
            switch (view.getId()) {
                case R.id.encryption_compatible: {
                    settings = 29;
                    break;
                }
                case R.id.encryption_none: {
                    settings = 30;
                    break;
                }
                case R.id.encryption_data_intregrity: {
                    settings = 31;
                    break;
                }
                case R.id.encryption_keyboard: {
                    settings = 32;
                    break;
                }
                case R.id.encryption_data_intregrity_keyboard: {
                    settings = 33;
                    break;
                }
                case R.id.encryption_high: {
                    settings = 34;
                    break;
                }
                case R.id.encryption_very_high: {
                    settings = 35;
                    break;
                }
            }
            // Each selection is written and saved straight away, with no separate apply step.
            this.phonebook.setPreferredEncryption(settings);
            this.phonebook.save();
        }
    }

    @Override
    protected final void onPhonebookLoaded(XmlConfigPhbook phonebook) {
        // Uses the buttons bound in onCreateView, so it must run after the view exists; a stored
        // value outside 29 to 35 checks no button and leaves the buttons as they are.
        switch (phonebook.getPreferredEncryption()) {
            case 29: {
                this.encryptionCompatible.setChecked(true);
                break;
            }
            case 30: {
                this.encryptionNone.setChecked(true);
                break;
            }
            case 31: {
                this.encryptionDataIntegrity.setChecked(true);
                break;
            }
            case 32: {
                this.encryptionKeyboard.setChecked(true);
                break;
            }
            case 33: {
                this.encryptionDataIntegrityKeyboard.setChecked(true);
                break;
            }
            case 34: {
                this.encryptionHigh.setChecked(true);
                break;
            }
            case 35: {
                this.encryptionVeryHigh.setChecked(true);
                break;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container, because the framework adds a
        // fragment's view itself.
        View view = inflater.inflate(R.layout.nav_options_details_encryption_preferred, container, false);

        this.encryptionCompatible = (RadioButton) view.findViewById(R.id.encryption_compatible);
        // All seven buttons share the one inherited checkedListener, and onCheckChanged tells them
        // apart by view id, so each button needs a distinct id that matches a case there.
        this.encryptionCompatible.setOnCheckedChangeListener(this.checkedListener);
        this.encryptionNone = (RadioButton) view.findViewById(R.id.encryption_none);
        this.encryptionNone.setOnCheckedChangeListener(this.checkedListener);
        this.encryptionDataIntegrity = (RadioButton) view.findViewById(R.id.encryption_data_intregrity);
        this.encryptionDataIntegrity.setOnCheckedChangeListener(this.checkedListener);
        this.encryptionKeyboard = (RadioButton) view.findViewById(R.id.encryption_keyboard);
        this.encryptionKeyboard.setOnCheckedChangeListener(this.checkedListener);
        this.encryptionDataIntegrityKeyboard = (RadioButton) view.findViewById(R.id.encryption_data_intregrity_keyboard);
        this.encryptionDataIntegrityKeyboard.setOnCheckedChangeListener(this.checkedListener);
        this.encryptionHigh = (RadioButton) view.findViewById(R.id.encryption_high);
        this.encryptionHigh.setOnCheckedChangeListener(this.checkedListener);
        this.encryptionVeryHigh = (RadioButton) view.findViewById(R.id.encryption_very_high);
        this.encryptionVeryHigh.setOnCheckedChangeListener(this.checkedListener);

        return view;
    }
}
