/*
 * Hosts a master list and a stack of detail fragments for one main tab, in either a single-pane or
 * a two-pane layout. Navigation state lives in a per-tab TreeMap taken from MainActivity and keyed
 * by level: 1 is the main list, 2 the detail fragment, and 3 or more the fragments opened from it.
 * Transactions here are mirrored by edits to that map, so the panes can be rebuilt from it.
 * onCreateView picks the layout mode by whether a detail_list view exists, and onViewCreated then
 * replays the map through initPanels. Subclasses supply the fragment and class for each level.
 */
package com.prileza.wsmguest.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.model.FragmentInfo;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.model.ToggleListener;
import com.prileza.wsmguest.ui.fragments.nestedFragments.BaseDetailsFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.BaseListFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.DetailsListener;
import com.prileza.wsmguest.ui.fragments.nestedFragments.FragmentFactory;
import com.prileza.wsmguest.ui.fragments.nestedFragments.CommandDetailsListFragment;
import com.prileza.wsmguest.v18.R;

import java.util.Map;
import java.util.TreeMap;

public abstract class AbstractDynamicDoubleListFragment extends BaseDoubleListFragment implements ToggleListener,
        FragmentFactory, DetailsListener {
    private static boolean debugEnabled = false;

    /**
     * Non-null only when the inflated layout contains a detail_list view; null selects the
     * single-pane branches below.
     */
    protected FrameLayout detailPane;
    /**
     * Set by the subclass factories createDetailFragment and createMainFragment and null until
     * their first call; each field holds the most recently created instance.
     */
    protected BaseDetailsFragment detailFragment;
    protected BaseListFragment masterFragment;
    private boolean paneVisible = false;

    /**
     * Two-pane replay: walks the map in ascending key order, putting level 1 into main_list
     * (tagged with its class name) and every other level into detail_list, with one committed
     * transaction per entry.
     */
    private void restorePanes(TreeMap<Integer, FragmentInfo> backStack) {
        log("initDualPaneLogic");
        for (Map.Entry<Integer, FragmentInfo> entry : backStack.entrySet()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (entry.getKey().equals(1)) {
                ft.replace(R.id.main_list, createMainFragment(), entry.getValue().getFragmentClassName());
            } else if (entry.getKey().equals(2)) {
                Fragment fragment = createFragment(entry.getKey(), entry.getValue());
                fragment.setHasOptionsMenu(true);
                ft.replace(R.id.detail_list, fragment);
            } else {
                Fragment fragment = createFragment(entry.getKey(), entry.getValue());
                fragment.setHasOptionsMenu(true);
                ft.replace(R.id.detail_list, fragment);
            }

            // Level 1, and a level-2 entry of the plain detail class, form the base layout and get
            // no back stack entry; deeper levels and a level-2 entry of another class can be
            // undone by Back.
            if (!entry.getKey().equals(1)
                    && !(entry.getKey().equals(2) && isDetailClassName(entry.getValue().getFragmentClassName()))) {
                ft.addToBackStack(entry.getValue().getFragmentClassName());
            }
            ft.commit();
        }
    }

    boolean isDetailClassName(String className) {
        return className.equals(getClassByStackLevel(2).getCanonicalName());
    }

    /**
     * Connections and MyCloud return their list class for 1, the detail list class for 2, and null
     * for any other level.
     */
    abstract Class getClassByStackLevel(int stackLevel);

    private void log(String msg) {
        if (debugEnabled) {
            WLog.v("AbstractDynamicDoubleListFragment:[" + System.identityHashCode(this) + "] " + msg);
        }
    }

    /**
     * Normalises the tab's map before replaying it. An empty map gets the level-1 list, and a
     * two-pane layout is given a level-2 entry if it has none. In single pane, a detail level
     * without details is dropped so that the list shows.
     */
    private void initPanels() {
        log("initPanels");

        TreeMap<Integer, FragmentInfo> backStack = getMainActivity().getBackStack(getAssociatedTab());

        log("checkAndPreInitBackstack");
        if (backStack.isEmpty()) {// first init
            backStack.put(1, new FragmentInfo(getClassByStackLevel(1), null));
        }
        if (!backStack.containsKey(2) && detailPane != null) {
            backStack.put(2, new FragmentInfo(getClassByStackLevel(2), null));
        }
        // check small pane
        if (backStack.size() == 2 && backStack.get(2) != null && backStack.get(2).getDetails() == null
                && detailPane == null) {
            backStack.remove(2);
        }

        if (detailPane == null) {
            log("initSinglePaneLogic");
            boolean toRemove = false;
            for (Map.Entry<Integer, FragmentInfo> entry : backStack.entrySet()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                boolean needCommit = false;
                // Single pane: each level replaces main_list in turn, so the highest key ends up
                // visible and the earlier ones are reached with Back.
                if (entry.getKey().equals(1)) {
                    ft.replace(R.id.main_list, createMainFragment(), entry.getValue().getFragmentClassName());
                    needCommit = true;
                } else if (entry.getKey().equals(2)) {
                    if (entry.getValue().getDetails() == null) {
                        // Skipped here and removed after the loop, because removing from a TreeMap
                        // while iterating its entry set throws ConcurrentModificationException.
                        toRemove = true;
                    } else {
                        Fragment fragment = createFragment(entry.getKey(), entry.getValue());
                        fragment.setHasOptionsMenu(true);
                        ft.replace(R.id.main_list, fragment);
                        needCommit = true;
                    }

                } else {
                    Fragment fragment = createFragment(entry.getKey(), entry.getValue());
                    fragment.setHasOptionsMenu(true);
                    ft.replace(R.id.main_list, fragment);
                    needCommit = true;
                }
                if (needCommit) {
                    if (!entry.getKey().equals(1)) {
                        log("add to UI " + entry.getValue().getFragmentClassName());
                        ft.addToBackStack(entry.getValue().getFragmentClassName());
                    }
                    ft.commit();
                }
            }
            if (toRemove) {
                backStack.remove(2);
            }
        } else {
            restorePanes(backStack);
        }
    }

    protected abstract Fragment createFragment(int key, FragmentInfo fragmentInfo);

    @Override
    public final Fragment createFragment(FragmentInfo fragmentInfo) {
        Fragment fragment;
        log("onFragmentClick");
        log("openFragment");
        TreeMap<Integer, FragmentInfo> backStack = ((MainActivity) getActivity()).getBackStack(getAssociatedTab());
        if (detailPane == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // lastKey throws NoSuchElementException on an empty map, so the map must already hold
            // level 1.
            int newKey = backStack.lastKey() + 1;
            fragment = createFragment(newKey, fragmentInfo);
            ((DetailsReceiver) fragment).showDetails(fragmentInfo.getDetails());
            fragment.setHasOptionsMenu(true);
            fragment.setTargetFragment(this, 12);

            ft.addToBackStack(fragmentInfo.getFragmentClassName());
            ft.replace(R.id.main_list, fragment);
            ft.commit();
            // Levels 1 and 2 are reserved. A single-pane map {1} gives newKey 2, stored at 3; {1,
            // 2} gives 3; {1, 2, 3} gives 4.
            if (newKey > 2) {
                backStack.put(newKey, fragmentInfo);
            } else {
                backStack.put(3, fragmentInfo);
            }
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            int newKey = backStack.lastKey() + 1;
            fragment = createFragment(newKey, fragmentInfo);
            ((DetailsReceiver) fragment).showDetails(fragmentInfo.getDetails());
            fragment.setTargetFragment(this, 12);
            fragment.setHasOptionsMenu(true);
            ft.addToBackStack(fragmentInfo.getFragmentClassName());
            ft.replace(R.id.detail_list, fragment);
            ft.commit();
            if (newKey > 2) {
                backStack.put(newKey, fragmentInfo);
            } else {
                backStack.put(3, fragmentInfo);
            }
        }
        ((MainActivity) getActivity()).updateActionBarUpNavigation();

        return fragment;
    }

    protected abstract BaseListFragment createMainFragment();

    protected abstract BaseDetailsFragment createDetailFragment(Details details);

    protected abstract void updateDetailsFragment(Details details);

    @Override
    public final void onToggled(boolean isVisible) {
        if (detailFragment != null && detailFragment instanceof ToggleListener) {
            ((ToggleListener) detailFragment).onToggled(isVisible);
        }
        if (masterFragment != null && masterFragment instanceof ToggleListener) {
            ((ToggleListener) masterFragment).onToggled(isVisible);
        }
        paneVisible = isVisible;
    }

    public abstract MainTab getAssociatedTab();

    protected abstract void updateDetails(Details details);

    /**
     * Returns the MainActivity this fragment is attached to.
     * 
     * @return the MainActivity, or null if the fragment is not attached yet
     */
    public final MainActivity getMainActivity() {
        final Activity activity = getActivity();
        return activity == null ? null : (MainActivity) activity;
    }

    @Override
    public void onDetailsSelected(Details newDetailsTarget) {
        log("onMainListItemClick " + String.valueOf(detailFragment == null));
        TreeMap<Integer, FragmentInfo> backStack = getMainActivity().getBackStack(getAssociatedTab());
        int listsStackLevels = 0;
        if (backStack.size() > 0) {
            listsStackLevels = backStack.lastKey();
        }
        if (detailPane != null) {
            log("onMainListItemClick 2");

            // The loop ends only when the map has at most two entries and either the fragment back
            // stack is empty or a detail fragment exists. It relies on each back press shrinking
            // that state.
            while (backStack.size() > 2
                    || (getFragmentManager().getBackStackEntryCount() > 0 && detailFragment == null)) {
                log("onMainListItemClick 3: " + backStack.size());
                getActivity().onBackPressed();
            }
            log("onMainListItemClick 4");
            // just update details
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            // When the info's class name matches the level-2 class, subclass createFragment goes
            // through createDetailFragment, which in both subclasses here assigns detailFragment.
            // The checks below therefore see the new fragment.
            Fragment fragment = createFragment(2, new FragmentInfo(getClassByStackLevel(2), newDetailsTarget));
            fragment.setHasOptionsMenu(true);
            ft.replace(R.id.detail_list, fragment);
            // The replace can be undone by Back only when there is no detail fragment or the map
            // has fewer than two levels; otherwise it replaces in place.
            if (detailFragment == null || backStack.size() < 2) {
                ft.addToBackStack(fragment.getClass().getCanonicalName());
            }
            ft.commit();

            // Level 2 is rewritten with the new details so that a later initPanels rebuilds the
            // same selection; the two hooks then push the details to the fragment.
            if (detailFragment != null && backStack.size() >= 2) {
                log("onMainListItemClick 5");
                backStack.put(2, new FragmentInfo(detailFragment.getClass(), newDetailsTarget));
                updateDetails(newDetailsTarget);
                updateDetailsFragment(newDetailsTarget);
            }
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            detailFragment = createDetailFragment(newDetailsTarget);
            detailFragment.setHasOptionsMenu(true);
            ft.addToBackStack(backStack.lastEntry().getValue().getFragmentClassName());
            log("onMainListItemClick 1 segue to " + detailFragment.getClass().getCanonicalName());
            ft.replace(R.id.main_list, detailFragment, detailFragment.getClass().getCanonicalName());
            // Example: the map {1} gets the detail at 2; the map {1, 2, 3} gets it at 4.
            backStack.put(listsStackLevels + 1, new FragmentInfo(detailFragment.getClass(), newDetailsTarget));
            ft.commit();
        }

        ((MainActivity) getActivity()).updateActionBarUpNavigation();

    }

    public final boolean isPaneVisible() {
        return paneVisible;
    }

    public void update() {
        log("update");
        updateMainPane();
        // update selected connection details pane
        log("updateDetailsPane");
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.onReset();
        }
    }

    public final void updateMainPane() {
        log("updateMainPane");
        if (masterFragment != null && masterFragment.isVisible()) {
            masterFragment.refreshList();
        }
    }

    public final void saveListScrollPosition() {
        log("saveListScrollPosition");
        if (masterFragment != null && masterFragment.isVisible()) {
            masterFragment.saveScrollState();
        }
    }

    public final void clear() {
        log("clear");
        log("clearMainPane");
        if (masterFragment != null && masterFragment.isVisible()) {
            masterFragment.clearAdapter();
        }
        clearDetailsPane();
    }

    /**
     * Clears the selection in the detail list when it is a CommandDetailsListFragment and the map
     * goes past level 1; otherwise clears it in the master list.
     */
    public final void unselectLatestList() {
        TreeMap<Integer, FragmentInfo> backStack = getMainActivity().getBackStack(getAssociatedTab());
        if (detailFragment != null && CommandDetailsListFragment.class.isAssignableFrom(detailFragment.getClass())
                && backStack.size() > 1) {
            CommandDetailsListFragment commandDetailsListFragment = (CommandDetailsListFragment) detailFragment;
            log("unselectLatestList - detailed fragment");
            commandDetailsListFragment.clearSelection();
        } else if (masterFragment != null) {
            masterFragment.clearSelection();
            log("unselectLatestList - master fragment");
        }
    }

    /**
     * Always refreshes an existing detail fragment. With more than one level, it also drops the
     * top level and its fragment, then rebuilds the panes from the remaining map.
     */
    public final void clearDetailsPane() {
        log("clearDetailsPane");

        if (detailFragment != null) {
            detailFragment.onRefresh();
            TreeMap<Integer, FragmentInfo> backStack = getMainActivity().getBackStack(getAssociatedTab());
            if (backStack.size() > 1) {
                backStack.remove(backStack.lastKey());
                FragmentManager fragmentManager = getFragmentManager();

                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(detailFragment);
                ft.commit();
                // popBackStack is asynchronous; initPanels below works from the already trimmed
                // map.
                fragmentManager.popBackStack();
                initPanels();
            }
        }
    }

    /**
     * Trims the map down to level 1, popping the fragment back stack at each step, then puts a
     * detail fragment without details into detail_list.
     */
    public final void resetDetailPane() {
        TreeMap<Integer, FragmentInfo> backStack = getMainActivity().getBackStack(getAssociatedTab());
        if (backStack.size() > 1) {
            FragmentManager fragmentManager = getFragmentManager();
            while (backStack.size() > 1) {
                backStack.remove(backStack.lastKey());
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.detail_list, createDetailFragment(null));
            fragmentTransaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView");
        View superView = inflater.inflate(R.layout.double_list_layout, container, false);
        detailPane = ((FrameLayout) superView.findViewById(R.id.detail_list));
        getMainActivity().setSplitViewMode(detailPane != null);
        return superView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log("onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        detailPane = ((FrameLayout) view.findViewById(R.id.detail_list));

        initPanels();

        MainActivity mainActivity = getMainActivity();
        mainActivity.updateActionBarUpNavigation();
        mainActivity.updateSubtitle();
    }

}
