/*
 * Callback that receives a FragmentFactory when settings change.
 */
package com.prileza.wsmguest.model;

import com.prileza.wsmguest.ui.fragments.nestedFragments.FragmentFactory;

public interface SettingsListener {

    public void onSettingsChanged(final FragmentFactory fragmentFactory);

}
