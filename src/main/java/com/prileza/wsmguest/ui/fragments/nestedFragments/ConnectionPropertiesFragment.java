/*
 * Editor for one phonebook entry's connection settings: a description field and an address field
 * write every change straight into phbook and save it, and list sections show the communication
 * profile, security and connection options. The details object, which must be delivered through
 * showDetails before onCreateView, decides whether the entry is loaded from file
 * (CONNECTION_PROPERTIES) or treated as new (NEW_PHONEBOOK, which also adds a cancel menu item).
 * saveChanges stores the entry unless the edit was cancelled or the address is empty. Attaching
 * and detaching register the instance in a static list and switch the phonebook list fragment's
 * edit mode on and off.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prileza.utils.TextChangeListener;
import com.prileza.utils.ViewTextWatcher;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.model.OptionType;
import com.prileza.wsmguest.model.OptionsDetails;
import com.prileza.wsmguest.model.SettingsListener;
import com.prileza.wsmguest.ui.adapters.SeparatedListAdapter;
import com.prileza.wsmguest.ui.fragments.DetailsReceiver;
import com.prileza.wsmguest.ui.fragments.PhonebookDoubleListFragment;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ConnectionPropertiesFragment extends NavOptionsFragment
        implements View.OnFocusChangeListener, TextChangeListener, SettingsListener, DetailsReceiver {

    private static boolean logEnabled = false;

    private View footerView;

    private OptionsDetails details;

    private EditText descriptionField;

    private EditText addressField;

    /**
     * Set by the cancel menu item so that saveChanges skips storing; cleared on every onCreateView
     * and by clearCancelEdit.
     */
    private boolean cancelEdit = false;

    /**
     * Marks a description edit that other panes have not yet picked up; losing focus on the
     * description field refreshes those panes and resets the flag.
     */
    private boolean descriptionChanged = false;

    /**
     * The container this fragment's view was created in.
     */
    private ViewGroup hostContainer;

    /**
     * Static registry shared by all instances: an instance is added in onAttach and removed in
     * onDetach, and getInstances hands out this same list object.
     */
    private static List instances = new ArrayList();

    public ConnectionPropertiesFragment() {
        logMessage("NavConnectionPropertiesFragment", this);
    }

    private static void logMessage(String msg, ConnectionPropertiesFragment fragment) {
        if (logEnabled)
            WLog.v("NavConnectionPropertiesFragment: [" + System.identityHashCode(fragment) + "] " + msg);
    }

    public static List getInstances() {
        return instances;
    }

    @Override
    public final void onTextValueChanged(View view, String str) {
        // The ViewTextWatchers installed in onViewCreated call this with the field's own view; any
        // other id changes nothing but still triggers the save below.
        switch (view.getId()) {
            case R.id.description:
                phbook.setDescription(str);
                descriptionChanged = true;
                break;
            case R.id.address:
                phbook.setAddress(str);
                break;
            default:
                break;
        }
        // Persists on every text change, independently of saveChanges.
        phbook.save();
    }

    @Override
    public final void showDetails(Details details) {
        // Other Details types are ignored and the previous details stay in place; details must be
        // set before onCreateView and isNewPhonebook dereference it.
        if (details instanceof OptionsDetails)
            this.details = (OptionsDetails) details;
    }

    @Override
    protected final SeparatedListAdapter createListAdapter() {
        logMessage("updateListView", this);

        MainActivity activity = getMainActivity();
        SeparatedListAdapter adapter = new SeparatedListAdapter(activity);

        logMessage("addProfileSection", this);
        // Without a phbook the generic profile icon and label are used; otherwise a profile equal
        // to WGuest.profileName gets the myCloud icon and label, and any other profile gets the
        // TCP pair.
        int resId = R.drawable.op_communication_profiles;
        int resVal = R.string.phonebook_communication_profile;
        if (phbook != null) {
            String val = phbook.getProfile();
            resId = val.equals(WGuest.profileName) ?
                    R.drawable.phbook_mycloud : R.drawable.phbook_tcp;
            resVal = val.equals(WGuest.profileName) ?
                    R.string.options_communication_profile_mycloud : R.string.options_communication_profile_tcp;
        }
        List items = new LinkedList();
        items.add(createItem(resVal, resId, OptionType.COMMUNICATION_PROFILE));
        // Sections appear in the order profile, security, connection.
        addSection(adapter, R.string.phonebook_communication_profile_header, items);
        addSecuritySection(adapter);
        addConnectionSection(adapter);
        return adapter;
    }

    public final boolean isNewPhonebook() {
        // Throws NullPointerException if showDetails never received an OptionsDetails.
        return details.getType().equals(OptionType.NEW_PHONEBOOK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logMessage("onOptionsItemSelected", this);

        boolean handled = true;
        switch (item.getItemId()) {
            // The flag is set before navigating back so that a saveChanges call made during the
            // back navigation sees it and skips storing.
            case R.id.cancel_edit:
                cancelEdit = true;
                getMainActivity().onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Left empty, so no list selection is restored on this screen.
     */
    @Override
    protected final void restoreSelectedPosition() {
    }

    public final boolean saveChanges() {
        boolean success = false;
        // Nothing is stored when the edit was cancelled or the address is empty. An empty
        // description falls back to the address: for example, address "pc1" with no description is
        // stored with description "pc1".
        if (!cancelEdit && !TextUtils.isEmpty(phbook.getAddress())) {
            if (TextUtils.isEmpty(phbook.getDescription())) {
                phbook.setDescription(phbook.getAddress());
            }
            success = true;
            // Stores under the value carried by details, which is the same value onCreateView
            // loads from.
            phbook.store(details.getValue());
        }
        return success;
    }

    public final boolean hasAddress() {
        return !TextUtils.isEmpty(phbook.getAddress());
    }

    @Override
    protected final Fragment getVisibleFragment() {
        Fragment fragment = super.getVisibleFragment();
        // Narrows the visible fragment to PhonebookDoubleListFragment; any other type, or null,
        // yields null.
        return !(fragment instanceof PhonebookDoubleListFragment) ?
                null : (PhonebookDoubleListFragment) fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        logMessage("onCreateOptionsMenu", this);

        super.onCreateOptionsMenu(menu, inflater);
        // The cancel item is added only for a new entry, and only when the fragment is visible or
        // already has a container from onCreateView.
        if ((isVisible() || hostContainer != null) && isNewPhonebook()) {
            inflater.inflate(R.menu.cancel_edit_menu, menu);
        }
    }

    @Override
    public void onDetach() {
        logMessage("onDetach", this);
        super.onDetach();

        try {
            instances.remove(this);
            logMessage("Unregistered", this);
        } catch (Exception e) {
            logMessage("Failed to add fragment " +
                    e.getMessage(), this);
        }

        // Leaving the screen turns the phonebook list's edit mode off, but only when the last tab
        // is PHONEBOOK; the cast assumes the last fragment is a PhonebookDoubleListFragment in
        // that case.
        MainActivity activity = getMainActivity();
        MainTab lastTab = activity.getLastTab();
        if (lastTab != null && lastTab.equals(MainTab.PHONEBOOK)) {
            ((PhonebookDoubleListFragment) activity.getLastFragment()).setEditMode(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        logMessage("onAttach", this);
        super.onAttach(activity);

        try {
            instances.add(this);
            logMessage("Registered", this);
        } catch (Exception e) {
            logMessage("Failed to add fragment " +
                    e.getMessage(), this);
        }

        MainActivity mainActivity = getMainActivity();
        // Mirrors onDetach: entering the screen from the PHONEBOOK tab puts the list into edit
        // mode.
        if (mainActivity.getLastTab().equals(MainTab.PHONEBOOK))
            ((PhonebookDoubleListFragment) mainActivity.getLastFragment()).setEditMode(true);
    }

    /**
     * Resets the cancel flag so that a later saveChanges stores again.
     */
    public final void clearCancelEdit() {
        cancelEdit = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        logMessage("onCreateView", this);
        // Kept so that onCreateOptionsMenu can tell the view exists even before isVisible returns
        // true.
        hostContainer = container;

        // Only existing entries are loaded from file; for a new entry phbook is not reloaded here.
        if (details.getType().equals(OptionType.CONNECTION_PROPERTIES)) {
            phbook.load(details.getValue());
        }
        cancelEdit = false;
        // Inflated without a parent; onViewCreated adds it to the list as a header view.
        footerView = inflater.inflate(
                R.layout.phonebook_connection_properties_footer, null, false);
        View view = inflater.inflate(
                R.layout.nav_list_connection_properties_fragment, container, false);
        // The adapter is built here, before onViewCreated, because the field setup there runs only
        // when an adapter exists.
        adapter = createListAdapter();
        adapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logMessage("onViewCreated", this);
        if (footerView != null)
            getListView().addHeaderView(footerView);
        super.onViewCreated(view, savedInstanceState);
        // Allows the EditTexts inside list rows to take focus.
        getListView().setItemsCanFocus(true);
        if (adapter != null) {
            // Both fields are looked up in the list's view tree, which includes the header added
            // above; the casts and calls assume both ids are present.
            descriptionField = (EditText) getListView().findViewById(R.id.description);
            descriptionField.setText(phbook.getDescription());
            descriptionField.addTextChangedListener(new ViewTextWatcher(descriptionField, this));
            descriptionField.setOnFocusChangeListener(this);

            // Clears any flag left over from an earlier view. The watcher was added after setText,
            // so the initial text does not count as an edit.
            descriptionChanged = false;

            addressField = (EditText) getListView().findViewById(R.id.address);
            addressField.setText(phbook.getAddress());
            addressField.addTextChangedListener(new ViewTextWatcher(addressField, this));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only when the description field loses focus after an edit are the details pane, main
        // pane and subtitle refreshed to show the new description. The flag is cleared first, so
        // this runs once per edit.
        if (!hasFocus && v.getId() == R.id.description && descriptionChanged) {
            descriptionChanged = false;
            MainActivity mainActivity = this.getMainActivity();
            if (mainActivity != null) {
                mainActivity.refreshDetailsPane();
                mainActivity.updateMainPane();
                mainActivity.updateSubtitle();
            }
            logMessage("Description changed - update list", this);
        }
    }

}
