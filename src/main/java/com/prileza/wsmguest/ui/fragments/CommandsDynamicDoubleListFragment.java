/*
 * Adds the level-based fragment building shared by the command tabs. A level-2 info of the detail
 * class goes through createDetailFragment; any other info is instantiated by class name, given its
 * details and told that settings changed. onCreate picks up command details from the arguments.
 */
package com.prileza.wsmguest.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.model.FragmentInfo;
import com.prileza.wsmguest.model.SettingsListener;
import com.prileza.wsmguest.ui.fragments.nestedFragments.BaseListFragment;

public abstract class CommandsDynamicDoubleListFragment extends AbstractDynamicDoubleListFragment {

    private static boolean debugEnabled = false;

    protected Details commandDetails = null;

    private static void log(java.lang.String msg) {
        if (debugEnabled) {
            WLog.v("CommandsDynamicDoubleListFragment: " + msg);
        }
    }

    @Override
    protected Fragment createFragment(int key, FragmentInfo fragmentInfo) {
        log("initFragmentByInfo stackLevel:" + key + " + info:" + fragmentInfo.getFragmentClassName());
        Fragment fragment;
        // Only level 2 with exactly the level-2 class name takes the subclass's detail factory;
        // the same class at a deeper level is instantiated generically.
        if (key == 2 && TextUtils.equals(fragmentInfo.getFragmentClassName(), getClassByStackLevel(2).getCanonicalName())) {
            fragment = createDetailFragment(fragmentInfo.getDetails());
        } else {
            // The class must implement SettingsListener, and DetailsReceiver when details are
            // present, or the casts below throw ClassCastException.
            fragment = Fragment.instantiate(getActivity(), fragmentInfo.getFragmentClassName());
            if (fragmentInfo.getDetails() != null) {
                ((DetailsReceiver) fragment).showDetails(fragmentInfo.getDetails());
            }
            ((SettingsListener) fragment).onSettingsChanged(this);
        }
        return fragment;
    }

    @Override
    protected BaseListFragment createMainFragment() {
        log("initMainFragment");
        return null;
    }

    @Override
    protected void updateDetails(Details newDetailsTarget) {
        log("updateDetails");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Same bundle key the subclasses use for detail arguments; commandDetails stays null
            // without arguments.
            commandDetails = getArguments().getParcelable("details_command_class_bundle");
        }
    }
}
