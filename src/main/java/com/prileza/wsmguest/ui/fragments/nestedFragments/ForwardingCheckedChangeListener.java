/*
 * Checked-change listener that passes each toggle to the owning fragment's onCheckChanged hook,
 * which subclasses may override.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.widget.CompoundButton;

final class ForwardingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final OptionsDetailsFragment owner;

    ForwardingCheckedChangeListener(OptionsDetailsFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        owner.onCheckChanged(button, isChecked);
    }

}
