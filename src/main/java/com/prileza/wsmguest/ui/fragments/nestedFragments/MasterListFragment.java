/*
 * Base for master lists of connection entries; it keeps scroll position and selection across
 * fragment recreation and tab switches. Scroll index and offset are saved in MainActivity under
 * listKey, read back during creation, and applied when an adapter is set. The selected row is
 * stored in the activity per MainTab anchor and applied to each adapter built by newAdapter.
 * refreshList runs from onToggled only once the fragment is resumed and its pane is visible. A row
 * click selects that row and sends a CommandDetails to the DetailsListener.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.model.CommandDetails;
import com.prileza.wsmguest.model.ConnectionEntry;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.model.ToggleListener;
import com.prileza.wsmguest.ui.adapters.ImageListAdapter;
import com.prileza.wsmguest.ui.adapters.SeparatedListAdapter;
import com.prileza.wsmguest.ui.fragments.AbstractDynamicDoubleListFragment;
import com.prileza.wsmguest.v18.R;

import java.util.List;

public abstract class MasterListFragment extends BaseListFragment implements ToggleListener {

    private static boolean debugEnabled = false;
    // view childrens
    protected TextView emptyView;

    protected SeparatedListAdapter adapter;
    /**
     * True between onResume and onPause; the invalidate runnable posted by refreshList checks it
     * when it runs.
     */
    boolean resumed;
    protected int emptyTextRes = 0;
    protected MainTab anchor;
    /**
     * Set by onToggled; a refresh happens only while both this and resumed are true.
     */
    private boolean tabVisible;
    /**
     * Records a clearSelection made before any adapter existed; onCreateView replays it.
     */
    private boolean pendingClear = false;

    /**
     * Key for the scroll state stored in the activity; while it is null nothing is saved or
     * restored, so setListKey has to be called first.
     */
    private String listKey;

    /**
     * -1 means no saved position, and applyScrollState then skips the restore.
     */
    private int scrollIndex = -1;
    private int scrollTop = 0;

    private void log(String message) {
        if (debugEnabled)
            WLog.v("GuestMasterListFragment: [" + System.identityHashCode(this) + "] " + message);
    }

    /**
     * Reads back the Bundle written by onSaveInstanceState; a missing index becomes -1 and a
     * missing top becomes 0, the getInt default.
     */
    private void restoreScrollState() {
        if (listKey != null) {
            Bundle saved = getMainActivity().getListState(listKey);
            if (saved == null) {
                log("ScrollState: recoverListSavedState list: " + listKey + "- nothing to recover");
            } else {
                scrollIndex = saved.containsKey("MasterList.ScrollIndex") ? saved.getInt("MasterList.ScrollIndex") : -1;
                scrollTop = saved.getInt("MasterList.ScrollTop");
                log("ScrollState:  has been recovered, list: " + listKey + " index:" + scrollIndex + " top: " + scrollTop);
            }
        }
    }

    private void applyScrollState() {
        if (scrollIndex >= 0) {
            getListView().setSelectionFromTop(scrollIndex, scrollTop);
            log("ScrollState: restore list scroll position, list: " + listKey + " index: " + scrollIndex + " top: " + scrollTop);
        }
    }

    public final ConnectionEntry createKeyedItem(String label, int image, String key) {
        log("createItem(title, key, connectionPropertiesFileName)");
        return new ConnectionEntry(label, image, key);
    }

    public final ConnectionEntry createProfileItem(String title, String protocol, int id, int image) {
        log("createItem(title, profile, key, image)");
        return new ConnectionEntry(title, protocol, id, image);
    }

    public final ConnectionEntry createDetailedItem(String title, String subTitle, String protocol, int id, int image) {
        log("createItem(title, subtitle, profile, key, image)");
        return new ConnectionEntry(title, subTitle, protocol, id, image);
    }

    @SuppressWarnings("rawtypes")
    protected final SeparatedListAdapter createAdapter(List list) {
        String title = getTitle();
        log("createAdapter(" + title + ", " + list + ")");
        SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity());
        if (list.size() != 0) {
            adapter.addSection(title, new ImageListAdapter(getActivity(), list));
        }
        return adapter;
    }

    @Override
    public final void saveScrollState() {
        // Records the first visible row and its offset below the list's top padding. Example:
        // first visible row 5 with its top at 12 px and padding of 8 px stores index 5, top 4,
        // which setSelectionFromTop later restores. With no child view the offset is 0.
        scrollIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        scrollTop = (firstChild != null) ? (firstChild.getTop() - getListView().getPaddingTop()) : 0;
        log("ScrollState: save list scroll position list: " + listKey + " index: " + scrollIndex + " top: " + scrollTop);
    }

    protected final void setListKey(String key) {
        listKey = key;
    }

    @Override
    public void onToggled(boolean currentState) {
        // Receives the pane's visibility; the list is rebuilt only when the fragment is also
        // resumed.
        if (currentState) {
            log("onTabVisiblity: visible");
            tabVisible = true;
        } else {
            log("onTabVisiblity: hidden");
            tabVisible = false;
        }
        if (resumed && tabVisible) {
            log("onFragmentVisible");
            refreshList();
        }
    }

    @Override
    public void refreshList() {
        // Builds a new adapter from newAdapter, then restores the stored selection and scroll
        // position and posts a root-view invalidate to the main looper. The runnable checks
        // resumed and the view again, because the fragment may pause or lose its view before the
        // post runs. Does nothing when the fragment is not added.
        log("update");
        if (isAdded()) {
            adapter = newAdapter();
            adapter.notifyDataSetChanged();
            getListView().setAdapter(adapter);
            adapter.setSelectedKey(getSelectionAnchor());
            applyScrollState();

            Handler h = new Handler(Looper.getMainLooper());
            final Runnable r = new Runnable() {
                public void run() {
                    if (!resumed) {
                        log("invalidate the root list view - fragment not resumed");
                        return;
                    }

                    View v = getView();
                    if (v == null) {
                        log("invalidate the root list view - no view");
                        return;
                    }

                    View rootView = v.getRootView();
                    if (rootView == null) {
                        log("invalidate the current view");
                        v.invalidate();
                    } else {
                        log("invalidate the root view");
                        rootView.invalidate();
                    }
                }
            };
            h.post(r);
        }
    }

    protected final void setSelectionAnchor(String key) {
        log("setSelectionAnchor: " + key);
        // Selection is kept in the activity per tab anchor, so it outlives this fragment being
        // recreated.
        getMainActivity().setSelectedListItem(anchor, key);
    }

    @Override
    public final String getSelectionAnchor() {
        return getMainActivity().getSelectedListItem(anchor);
    }

    @Override
    public final void selectByAnchor(String key) {
        log("selectByAnchor " + key);
        setSelectionAnchor(key);
        // Stores the key and redraws, so the row with that key is highlighted.
        adapter.setSelectedKey(key);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearAdapter() {
        log("clear");
        adapter = new SeparatedListAdapter(getActivity());
        getListView().setAdapter(adapter);
    }

    @Override
    public final void clearSelection() {
        log("clear selection");
        if (adapter == null) {
            pendingClear = true;
            return;
        }
        pendingClear = false;
        // An empty key in both the adapter and the activity means no row is selected.
        adapter.setSelectedKey("");
        setSelectionAnchor("");
        adapter.notifyDataSetChanged();
    }

    protected abstract SeparatedListAdapter newAdapter();

    /**
     * @return the title of the fragment.
     */
    public String getTitle() {
        Activity activity = getActivity();
        // Requires an attached activity and a non-null anchor; this class never assigns anchor, so
        // a subclass must set it first.
        return (String) activity.getText(anchor.getTitleRes());
    }

    public final MainTab getAnchorModel() {
        return anchor;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log("activity created");
        // Scroll state is read in onCreate, onActivityCreated and onCreateView, so a listKey set
        // before any of these calls is honored.
        restoreScrollState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        resumed = false;
        tabVisible = false;
        pendingClear = false;
        restoreScrollState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView");
        View view = inflater.inflate(R.layout.nav_list_master_fragment, container, false);
        // The adapter exists before onViewCreated sets it on the list and before a pending clear
        // is replayed.
        adapter = newAdapter();

        emptyView = (TextView) view.findViewById(android.R.id.empty);

        restoreScrollState();
        if (pendingClear) {
            clearSelection();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        resumed = false;
        tabVisible = false;
        super.onDestroy();
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        log("onListItemClick()");
        // Each row must be a ConnectionEntry. Its display name becomes the selection key, and its
        // numeric id is passed to CommandDetails as a decimal string.
        ConnectionEntry item = (ConnectionEntry) adapter.getItem(position);
        selectByAnchor(item.getDisplayName());

        DetailsListener listener = getListener();
        if (listener != null) {
            CommandDetails details = new CommandDetails(item.getName(), item.getProtocol(), String.valueOf(item.getId()), item.getSessionMask(), item.getAlias());
            listener.onDetailsSelected(details);
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        log("onPause");
        // Scroll position is captured on every pause, so onSaveInstanceState and the next refresh
        // use the latest values.
        saveScrollState();
        super.onPause();
    }

    @Override
    public void onResume() {
        log("onResume");
        super.onResume();
        resumed = true;
        // Visibility comes from the host's pane when the last fragment is an
        // AbstractDynamicDoubleListFragment; any other host counts as hidden, so no refresh
        // happens on resume.
        Fragment frag = getVisibleFragment();
        AbstractDynamicDoubleListFragment fragment = null;
        if (frag != null && frag instanceof AbstractDynamicDoubleListFragment) {
            fragment = (AbstractDynamicDoubleListFragment) frag;
        }
        boolean isPanelVisible = (fragment != null) ? fragment.isPaneVisible() : false;
        onToggled(isPanelVisible);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listKey != null) {
            Bundle saved = new Bundle();
            saved.putInt("MasterList.ScrollIndex", scrollIndex);
            saved.putInt("MasterList.ScrollTop", scrollTop);
            // Stored in the activity rather than in outState, keyed by listKey.
            getMainActivity().putListState(listKey, saved);
            log("ScrollState: saving instance state, list: " + listKey + " index: " + scrollIndex + " top: " + scrollTop);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Applies the adapter created in onCreateView and the stored scroll position; the empty
        // text is set only when emptyTextRes is non-zero.
        getListView().setAdapter(adapter);
        applyScrollState();
        if (emptyView != null) {
            if (emptyTextRes != 0) {
                emptyView.setText(emptyTextRes);
            }
        }
    }


}
