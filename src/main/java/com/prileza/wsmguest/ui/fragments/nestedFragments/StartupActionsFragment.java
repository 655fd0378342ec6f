/*
 * Binds three checkboxes to phonebook flags for locking keyboard and mouse, blanking the display
 * and suspending other guests. onPhonebookLoaded copies the flags into the boxes, and each toggle
 * writes the matching flag and saves the phonebook.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.prileza.utils.XmlConfigPhbook;
import com.prileza.wsmguest.v18.R;

public final class StartupActionsFragment extends OptionsDetailsFragment {

    CheckBox lockKeyboardMouse;
    CheckBox blankDisplay;
    CheckBox suspendOtherGuests;

    @Override
    protected final void onCheckChanged(View view, boolean isChecked) {
        // The view id picks which flag to set; an unknown id changes no flag, but the phonebook is
        // still saved.
        switch(view.getId()) {
            case R.id.lock_keyboard_mouse: {
                this.phonebook.setKeyboardLocked(isChecked);
                break;
            }
            case R.id.blank_display: {
                this.phonebook.setScreenBlanked(isChecked);
                break;
            }
            case R.id.suspend_other_guests: {
                this.phonebook.setSuspendConnection(isChecked);
                break;
            }
        }

        this.phonebook.save();
    }

    @Override
    protected final void onPhonebookLoaded(XmlConfigPhbook phonebook) {
        // Uses the boxes bound in onCreateView, so it must run after the view is created.
        this.lockKeyboardMouse.setChecked(phonebook.getKeyboardLocked());
        this.blankDisplay.setChecked(phonebook.getScreenBlanked());
        this.suspendOtherGuests.setChecked(phonebook.getSuspendConnection());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_options_details_startup_actions, container, false);

        this.lockKeyboardMouse = (CheckBox) view.findViewById(R.id.lock_keyboard_mouse);
        // All three boxes share the inherited checkedListener, so the ids in the layout must match
        // the cases in onCheckChanged.
        this.lockKeyboardMouse.setOnCheckedChangeListener(this.checkedListener);
        this.blankDisplay = (CheckBox) view.findViewById(R.id.blank_display);
        this.blankDisplay.setOnCheckedChangeListener(this.checkedListener);
        this.suspendOtherGuests = (CheckBox) view.findViewById(R.id.suspend_other_guests);
        this.suspendOtherGuests.setOnCheckedChangeListener(this.checkedListener);

        return view;
    }
}
