/*
 * Carries out the delayed step of NavOptionsFragment.restoreSelectedPosition. It reads the
 * position saved for the last tab and applies it to the options adapter, and does nothing when the
 * owner returns no activity.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.model.MainTab;

final class RestoreSelectedPositionTask implements Runnable {
    final NavOptionsFragment owner;

    RestoreSelectedPositionTask(NavOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MainActivity activity = owner.getMainActivity();
        if (activity != null) {
            MainTab tab = activity.getLastTab();
            int selected = activity.getSelectedListItemPosition(tab);
            owner.adapter.setSelectedPosition(selected);
        }
    }
}
