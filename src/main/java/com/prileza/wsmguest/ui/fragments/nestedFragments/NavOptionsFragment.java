/*
 * Builds the options menu as a sectioned adapter with security, connection, cloud account, help
 * and support sections. A tapped item becomes an OptionsDetails record, which goes to a details
 * listener or to a fragment factory. The selected row is saved per main tab in MainActivity and is
 * restored after a short delay, through RestoreSelectedPositionTask, once the view exists and on
 * resume. clearSelection can arrive before the adapter exists; it then sets a flag that
 * onCreateView acts on once the adapter is built. The import-settings row appears only when
 * importable settings exist, and it can be removed later without rebuilding the list.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prileza.importer.SettingsImporter;
import com.prileza.utils.XmlConfigPhbook;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.AppFlavor;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.model.FragmentInfo;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.model.OptionType;
import com.prileza.wsmguest.model.OptionsDetails;
import com.prileza.wsmguest.model.ResourceItem;
import com.prileza.wsmguest.model.SettingsListener;
import com.prileza.wsmguest.ui.adapters.ResourceListAdapter;
import com.prileza.wsmguest.ui.adapters.SeparatedListAdapter;
import com.prileza.wsmguest.ui.fragments.DetailsReceiver;
import com.prileza.wsmguest.ui.fragments.PhonebookOptionsDoubleListFragment;
import com.prileza.wsmguest.v18.R;

import java.util.LinkedList;
import java.util.List;

public class NavOptionsFragment extends BaseListFragment implements
        SettingsListener, DetailsReceiver {

    /**
     * Fixed at false, so logD writes nothing unless this value is changed.
     */
    private static boolean debug = false;
    /**
     * Taken in onAttach from the previous fragment when that was a phonebook options editor;
     * otherwise it is left as it was.
     */
    protected XmlConfigPhbook phbook;
    protected SeparatedListAdapter adapter;
    /**
     * Set through onSettingsChanged. onListItemClick uses it only when no details listener is
     * present.
     */
    protected FragmentFactory fragmentClickListener = null;
    /**
     * Records a clearSelection call made while adapter was still null, so it can be applied once
     * the adapter is built.
     */
    private boolean pendingRefresh = false;
    /**
     * Kept so removeImportSettingsItem can remove exactly this row; it is null when
     * addSupportSection found nothing to import.
     */
    ResourceItem importSettingsItem;

    public NavOptionsFragment() {
        logD("NavOptionsFragment");
    }


    /**
     * Stores the position under the tab that MainActivity reports as last shown, which is the same
     * slot RestoreSelectedPositionTask reads back.
     */
    private void saveSelectedPosition(final int position) {
        logD("saveSelectedPosition");
        MainActivity activity = getMainActivity();
        MainTab tab = activity.getLastTab();
        activity.setSelectedListItemPosition(tab, position);
    }

    private void logD(String message) {
        if (debug) {
            // The identity hash tells apart log lines that come from different instances of this
            // fragment.
            int hash = System.identityHashCode(this);
            WLog.v("NavOptionsFragment: [" + hash + "] " + message);
        }
    }

    protected final ResourceItem createItem(int resName, int resIcon,
                                            OptionType optionType) {
        logD("createItem");
        return new ResourceItem(resName, resIcon, optionType);
    }

    @Override
    public void showDetails(Details details) {
        // This is required by DetailsReceiver and only logs here.
        logD("setDetails");
    }

    protected final void addConnectionSection(SeparatedListAdapter adapter) {
        logD("addConnectionSection");
        List<ResourceItem> items = new LinkedList<ResourceItem>();

        items.add(createItem(R.string.display_header, R.drawable.op_display,
                OptionType.DISPLAY));

        items.add(createItem(R.string.desktop_optimization_header, R.drawable.op_desktop_optimize,
                OptionType.DESKTOP_OPTIMIZATION));

        items.add(createItem(R.string.keyboard_and_mouse_header, R.drawable.op_keyboard_mouse,
                OptionType.KEYBOARD_MOUSE));

        items.add(createItem(R.string.compression_header, R.drawable.op_compression,
                OptionType.COMPRESSION));

        items.add(createItem(R.string.encryption_preferred_header, R.drawable.op_encryption_preferred,
                OptionType.ENCRYPTION_PREFERRED));

        items.add(createItem(R.string.startup_actions_header, R.drawable.op_startup,
                OptionType.STARTUP_ACTIONS));

        addSection(adapter, R.string.option_section_connections, items);
    }

    protected final void addSection(SeparatedListAdapter adapter, int title,
                                    List<ResourceItem> items) {
        logD("addSection");
        adapter.addSection(title, new ResourceListAdapter(getActivity(), items));
    }

    @Override
    public final void onSettingsChanged(FragmentFactory listener) {
        logD("setOnFragmentClickListener");
        fragmentClickListener = listener;
    }

    protected final void addSecuritySection(SeparatedListAdapter adapter) {
        logD("addSecuritySection");
        List<ResourceItem> items = new LinkedList<ResourceItem>();

        items.add(createItem(R.string.log_on_credentials_header, R.drawable.op_guest_access_privileges, OptionType.LOG_ON));

        addSection(adapter, R.string.option_section_security, items);
    }

    @Override
    public final void clearSelection() {
        if (adapter == null) {
            pendingRefresh = true;
        } else {
            pendingRefresh = false;
            // INVALID_POSITION clears both the highlighted row and the position saved for the
            // current tab.
            adapter.setSelectedPosition(ListView.INVALID_POSITION);
            saveSelectedPosition(ListView.INVALID_POSITION);
        }
    }

    /**
     * A new adapter is built on each call, and onCreateView calls this on every view creation, so
     * the import-settings check in addSupportSection runs again each time.
     */
    protected SeparatedListAdapter createListAdapter() {
        logD("updateListView");
        MainActivity activity = getMainActivity();

        SeparatedListAdapter listAdapter = new SeparatedListAdapter(activity);

        addSecuritySection(listAdapter);
        addConnectionSection(listAdapter);
        addMyCloudSection(listAdapter);
        addHelpSection(listAdapter);
        addSupportSection(listAdapter);

        return listAdapter;
    }

    protected final void addHelpSection(SeparatedListAdapter adapter) {
        logD("addHelpSection");
        List<ResourceItem> items = new LinkedList<ResourceItem>();

        items.add(createItem(R.string.about_header, R.drawable.op_about,
                OptionType.ABOUT));

        // The license entry exists only in the Netop flavor, so the help section has either two or
        // three items.
        if (AppFlavor.isNetopGuest()) {
            items.add(createItem(R.string.license_header, R.drawable.op_license,
                    OptionType.LICENSE));
        }

        items.add(createItem(R.string.mouse_gestures_header, R.drawable.op_mouse_info,
                OptionType.MOUSE_GESTURE_INSTRUCTIONS));

        addSection(adapter, R.string.option_section_help, items);
    }

    protected final void addMyCloudSection(SeparatedListAdapter adapter) {
        logD("addMyCloudSection");
        List<ResourceItem> items = new LinkedList<ResourceItem>();

        // This title is a format string; onListItemClick recognizes this resource id and fills in
        // the brand name.
        int resTitle = R.string.mycloud_acc_header;

        items.add(createItem(resTitle, R.drawable.op_mycloud, OptionType.MY_CLOUD));

        addSection(adapter, R.string.option_section_mycloud, items);
    }

    protected final void addSupportSection(SeparatedListAdapter adapter) {
        logD("addSupportSection");
        List<ResourceItem> items = new LinkedList<ResourceItem>();

        items.add(createItem(R.string.save_logs_header, R.drawable.op_debug,
                OptionType.SAVE_LOGS));

        if (SettingsImporter.hasImportableSettings(getMainActivity())) {
            importSettingsItem = createItem(
                    R.string.import_settings_header,
                    R.drawable.op_import,
                    OptionType.IMPORT_SETTINGS
            );

            items.add(importSettingsItem);
        } else {
            importSettingsItem = null;
        }

        addSection(adapter, R.string.option_section_support, items);
    }

    protected void restoreSelectedPosition() {
        logD("restoreSelectedPosition");
        // The Handler posts to the calling thread's looper and runs the restore 100 ms later; the
        // task reads adapter at that point, not now.
        new Handler().postDelayed(new RestoreSelectedPositionTask(this), 100);
    }

    @Override
    public void onAttach(Activity activity) {
        logD("onAttach");
        super.onAttach(activity);

        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) activity;
        Fragment lastFragment = mainActivity.getLastFragment();
        if (lastFragment instanceof PhonebookOptionsDoubleListFragment) {
            phbook = ((PhonebookOptionsDoubleListFragment) lastFragment)
                    .getPhonebookConfig();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        logD("onCreateView");
        View layout = inflater.inflate(R.layout.nav_list_master_fragment, container, false);
        // pendingRefresh is checked after the adapter is built, so a clearSelection that arrived
        // earlier is applied to this new adapter.
        adapter = createListAdapter();
        adapter.notifyDataSetChanged();

        if (pendingRefresh) {
            clearSelection();
        }

        return layout;
    }

    @Override
    public void onListItemClick(ListView l, View v, int listPosition, long id) {

        logD("onListItemClick");
        MainActivity activity = getMainActivity();
        int position = listPosition;
        // List positions count header views and adapter positions do not. With one header, a tap
        // at list position 3 selects adapter position 2.
        int c = getListView().getHeaderViewsCount();
        position -= c;
        adapter.setSelectedPosition(position);
        saveSelectedPosition(position);

        ResourceItem item = (ResourceItem) adapter.getItem(position);

        String title;
        int resId = item.getTitleRes();
        // Only the cloud account title needs the brand name filled in; every other title is used
        // as it is stored.
        switch (resId) {
            case R.string.mycloud_acc_header:
                String myCloud = activity.getString(R.string.brand_mycloud_name);
                title = String.format(
                        activity.getString(item.getTitleRes()),
                        myCloud
                );
                break;
            default:
                title = activity.getString(item.getTitleRes());
        }

        OptionType typeCls = item.getOptionType();

        OptionsDetails details = new OptionsDetails(typeCls, title, "");
        // The details listener takes priority. The fragment factory builds the option's fragment
        // class only when there is no listener. With neither, the tap only updates the selection.
        if (getListener() != null) {
            getListener().onDetailsSelected(details);
        } else if (fragmentClickListener != null) {
            FragmentInfo dest = new FragmentInfo(typeCls.getFragmentClass(), details);
            fragmentClickListener.createFragment(dest);
        }
    }

    @Override
    public void onResume() {
        logD("onResume");
        super.onResume();

        MainActivity activity = (MainActivity) getActivity();
        // The restore is skipped until an adapter exists and the fragment is attached to an
        // activity.
        if (adapter != null && activity != null) {
            restoreSelectedPosition();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logD("onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // The adapter is set even when it is null, but a restore follows only when it exists.
        getListView().setAdapter(adapter);
        if (adapter != null) {
            restoreSelectedPosition();
        }
    }

    public final void removeImportSettingsItem() {
        // Nothing happens when no import row was added.
        if (importSettingsItem != null) {
            logD("delete " + importSettingsItem + "from adapter");
            adapter.removeItem(importSettingsItem);
        }
    }
}
