package com.prileza.wsmguest.ui.fragments;

import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of the phonebook and options tabs: level 2 is the tab's own detail page, deeper levels are
 * pages built by class name, as in the other tabs.
 */
public abstract class DoubleListFragment extends CommandsDynamicDoubleListFragment {

    protected Menu optionsMenu;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Replaced each time the menu is created. Null before the first call.
        optionsMenu = menu;
    }
}
