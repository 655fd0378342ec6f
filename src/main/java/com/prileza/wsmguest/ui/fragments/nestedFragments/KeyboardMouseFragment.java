/*
 * Binds one checkbox to the phonebook's RCOnScreenKeyboardAtStartup setting. Loading sets the box
 * from the phonebook, and each toggle writes the new state and saves at once.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.prileza.utils.XmlConfigPhbook;
import com.prileza.wsmguest.v18.R;

public final class KeyboardMouseFragment extends OptionsDetailsFragment {

    protected CheckBox openAtStartup;

    @Override
    protected final void onCheckChanged(View view, boolean isChecked) {
        // With a single checkbox there is no need to look at the view id; checking and unchecking
        // are both written.
        this.phonebook.setRCOnScreenKeyboardAtStartup(isChecked);
        this.phonebook.save();
    }

    @Override
    protected final void onPhonebookLoaded(XmlConfigPhbook phonebook) {
        this.openAtStartup.setChecked(phonebook.getRCOnScreenKeyboardAtStartup());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_options_details_keyboard_mouse, container, false);
        this.openAtStartup = (CheckBox) view.findViewById(R.id.open_at_startup);
        this.openAtStartup.setOnCheckedChangeListener(this.checkedListener);
        return view;
    }
}
