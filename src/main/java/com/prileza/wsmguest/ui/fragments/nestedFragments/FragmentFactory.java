package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.app.Fragment;

import com.prileza.wsmguest.model.FragmentInfo;

/**
 * Opens a page one level deeper in the current tab.
 */
public interface FragmentFactory {
    /**
     * Returns the page that fragmentInfo describes, to be shown one level deeper.
     */
    Fragment createFragment(FragmentInfo fragmentInfo);
}
