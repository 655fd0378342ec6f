/*
 * MyCloud tab, with MyCloudFragment as the level-1 list and CommandDetailsListFragment as the
 * level-2 detail. Fragment building per level comes from CommandsDynamicDoubleListFragment.
 * onCreateOptionsMenu keeps the menu it receives, so setLogoutIconVisible can toggle the logout
 * item. The menu handles Up, logout (reconnect, clear password, then clear the panes) and refresh
 * of the list.
 */
package com.prileza.wsmguest.ui.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.service.MyCloudService;
import com.prileza.wsmguest.ui.fragments.nestedFragments.BaseDetailsFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.BaseListFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.CommandDetailsListFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.MyCloudFragment;
import com.prileza.wsmguest.v18.R;

public final class MyCloudDynamicDoubleListFragment extends CommandsDynamicDoubleListFragment {

    private static boolean debugEnabled = false;

    /**
     * Set in onCreateOptionsMenu; setLogoutIconVisible dereferences it, so it throws
     * NullPointerException if called before then.
     */
    protected Menu optionsMenu;

    private static void log(java.lang.String msg) {
        if (debugEnabled) {
            WLog.v("MyCloudDynamicDoubleListFragment: " + msg);
        }
    }

    @Override
    protected final BaseListFragment createMainFragment() {
        log("initMainFragment");
        // Stored so that refresh, update and clear reach it; this fragment registers as its
        // listener.
        masterFragment = new MyCloudFragment();
        ((MyCloudFragment) masterFragment).setListener(this);
        return (BaseListFragment) masterFragment;
    }

    @Override
    final Class getClassByStackLevel(int stackLevel) {
        log("getClassByStackLevel");
        if (stackLevel == 1)
            return MyCloudFragment.class;
        else if (stackLevel == 2)
            return CommandDetailsListFragment.class;
        else
            return null;
    }

    @Override
    protected final void updateDetailsFragment(Details newDetailsTarget) {
        log("updateDetailsFragment");
        // onDetailsSelected calls updateDetails and then this, so the detail fragment receives
        // showDetails twice per selection.
        detailFragment.showDetails(newDetailsTarget);
    }

    @Override
    public final MainTab getAssociatedTab() {
        log("getAssociatedTab");
        return MainTab.MY_CLOUD;
    }

    @Override
    protected final void updateDetails(Details newDetailsTarget) {
        log("updateDetails");
        detailFragment.showDetails(newDetailsTarget);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void setLogoutIconVisible(boolean b) {
        log("setLogoutIconVisible " + b);
        // findItem returns null when the tab_mycloud menu was not inflated, so the visibility
        // change is skipped.
        MenuItem item = optionsMenu.findItem(R.id.menu_mycloud_logout);
        if (item != null) {
            item.setVisible(b);
        }
    }

    @Override
    protected final BaseDetailsFragment createDetailFragment(Details newDetailsTarget) {
        log("initDetailsFragment");
        detailFragment = new CommandDetailsListFragment();
        Bundle b = new Bundle();
        b.putParcelable("details_command_class_bundle", newDetailsTarget);
        detailFragment.setArguments(b);
        detailFragment.onSettingsChanged(this);
        return detailFragment;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        log("onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;

        // The tab's items are inflated only when isActionBarUpNavigationAtTopExcludeTablet returns
        // true.
        if (getMainActivity().isActionBarUpNavigationAtTopExcludeTablet()) {
            inflater.inflate(R.menu.tab_mycloud, menu);
            // Logout is hidden while the service reports that it is not configured.
            if (!MyCloudService.isConfigured()) {
                setLogoutIconVisible(false);
            }
        }
    }

    @Override
    public final void onDetach() {
        log("onDetach");
        super.onDetach();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        log("onOptionsItemSelected");
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            if (!((MainActivity) getActivity()).isActionBarUpNavigationAtTop()) {
                getActivity().onBackPressed();
            }
            result = true;
            break;
        case R.id.menu_mycloud_logout:
            MyCloudService.reconnect();
            MyCloudService.clearPassword();
            // After the password is cleared, the list adapter is emptied and the top detail level
            // dropped.
            clear();
            result = true;
            break;
        case R.id.menu_mycloud_refresh:
            log("refresh");
            // The cast requires the list to be a MyCloudFragment, which createMainFragment always
            // creates.
            if (masterFragment != null) {
                ((MyCloudFragment) masterFragment).refresh();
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
