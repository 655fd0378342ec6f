/*
 * Connections tab, with ConnectionsFragment as the level-1 list and CommandDetailsListFragment as
 * the level-2 detail. Unlike its parent, createFragment requires every instantiated class to be a
 * BaseDetailsFragment and hands it details through onRestoreState rather than showDetails. update
 * also drops the top detail level, and the Up button triggers a back press unless already at the
 * top.
 */
package com.prileza.wsmguest.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.model.FragmentInfo;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.ui.fragments.nestedFragments.BaseDetailsFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.BaseListFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.CommandDetailsListFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.ConnectionsFragment;

final public class ConnectionsDynamicDoubleListFragment extends CommandsDynamicDoubleListFragment {

    private static boolean debugEnabled = false;

    private static void log(java.lang.String msg) {
        if (debugEnabled) {
            WLog.v("ConnectionsDynamicDoubleListFragment: " + msg);
        }
    }

    @Override
    protected final Fragment createFragment(int key, FragmentInfo fragmentInfo) {
        log("initFragmentByInfo");
        BaseDetailsFragment fragment;
        if (key == 2 && TextUtils.equals(fragmentInfo.getFragmentClassName(), getClassByStackLevel(2).getCanonicalName())) {
            fragment = createDetailFragment(fragmentInfo.getDetails());
        } else {
            // Cast to BaseDetailsFragment; any other class name throws ClassCastException.
            fragment = (BaseDetailsFragment) Fragment.instantiate(getActivity(), fragmentInfo.getFragmentClassName());
            if (fragmentInfo.getDetails() != null) {
                Bundle bundle = new Bundle();
                // Details are wrapped under the same key createDetailFragment uses for arguments.
                bundle.putParcelable("details_command_class_bundle", fragmentInfo.getDetails());
                fragment.onRestoreState(bundle);
            }
        }
        return fragment;
    }

    @Override
    protected final BaseListFragment createMainFragment() {
        log("initMainFragment");
        // Stored so that update, clear and selection handling reach it; this fragment registers as
        // its listener.
        masterFragment = new ConnectionsFragment();
        ((ConnectionsFragment) masterFragment).setListener(this);
        return (BaseListFragment) masterFragment;
    }

    @Override
    final Class getClassByStackLevel(int stackLevel) {
        log("getClassByStackLevel");
        if (stackLevel == 1)
            return ConnectionsFragment.class;
        else if (stackLevel == 2)
            return CommandDetailsListFragment.class;
        else
            return null;
    }

    @Override
    protected final void updateDetailsFragment(Details newDetailsTarget) {
        // Called from onDetailsSelected only after detailFragment was checked to be non-null.
        detailFragment.showDetails(newDetailsTarget);
    }

    @Override
    public final MainTab getAssociatedTab() {
        return MainTab.CONNECTIONS;
    }

    @Override
    protected final BaseDetailsFragment createDetailFragment(Details newDetailsTarget) {
        log("initDetailsFragment");
        // Replaces the detailFragment field on every call, so the parent's null checks see the
        // newest fragment.
        detailFragment = new CommandDetailsListFragment();
        Bundle b = new Bundle();
        b.putParcelable("details_command_class_bundle", newDetailsTarget);
        detailFragment.setArguments(b);
        detailFragment.setTargetFragment(this, 12);

        log("notifySubTitleUpdater");
        // The subtitle is refreshed only when command details came in through the arguments.
        if (commandDetails != null) {
            ((MainActivity) getActivity()).updateSubtitle();
        }
        detailFragment.onSettingsChanged(this);
        return detailFragment;
    }

    @Override
    public final void update() {
        log("update");
        super.update();
        // After the refresh, drops the top detail level and rebuilds the panes when more than
        // level 1 exists.
        clearDetailsPane();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        log("onOptionsItemSelected");
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up is consumed either way; it backs out only when not already at the top.
            if (!((MainActivity) getActivity()).isActionBarUpNavigationAtTop()) {
                getActivity().onBackPressed();
            }
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
}
