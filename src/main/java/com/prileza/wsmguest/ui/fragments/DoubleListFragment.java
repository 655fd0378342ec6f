package com.prileza.wsmguest.ui.fragments;

import android.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.prileza.wsmguest.model.FragmentInfo;
import com.prileza.wsmguest.model.SettingsListener;

/**
 * Base of the phonebook and options tabs: level 2 is the tab's own detail page, deeper levels are
 * pages built by class name.
 */
public abstract class DoubleListFragment extends AbstractDynamicDoubleListFragment {

    protected Menu optionsMenu;

    @Override
    protected Fragment createFragment(int key, FragmentInfo fragmentInfo) {
        Fragment fragment;
        if (key == 2 && isDetailClassName(fragmentInfo.getFragmentClassName())) {
            fragment = createDetailFragment(fragmentInfo.getDetails());
        } else {
            fragment = Fragment.instantiate(getActivity(), fragmentInfo.getFragmentClassName());
            if (fragmentInfo.getDetails() != null) {
                ((DetailsReceiver) fragment).showDetails(fragmentInfo.getDetails());
            }
            ((SettingsListener) fragment).onSettingsChanged(this);
        }
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
    }
}
