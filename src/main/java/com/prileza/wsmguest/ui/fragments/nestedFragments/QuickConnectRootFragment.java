/*
 * Builds the Quick Connect tab's first page: an address field, a profile spinner and a history
 * list read from the quick connect database. Pressing connect saves the address and profile to
 * history, reloads the list and pushes a CommandDetailsListFragment as level 2 of the tab's stack.
 * Tapping a row opens level 2 without saving anything. A row's button writes a phonebook file from
 * that row instead. onCreateView must run before loadHistory and the click handlers, since they
 * use the views it sets.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.prileza.utils.DBHandlerQuickConnectHistory;
import com.prileza.utils.LogEntry;
import com.prileza.utils.XmlConfigPhbook;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.model.CommandDetails;
import com.prileza.wsmguest.model.FragmentInfo;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.ui.adapters.DropDownIconAdapter;
import com.prileza.wsmguest.ui.adapters.SeparatedListAdapter;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.utils.DeviceInfo;
import com.prileza.utils.common.AppDirs;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Quick Connect tab, level 1: an address, a communication profile and the history of past quick
 * connects. Connecting or picking a history row opens level 2, the command pane for that host.
 */
public class QuickConnectRootFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText addressField;
    private Spinner profileSpinner;
    private ListView historyList;
    /**
     * loadHistory replaces this adapter each time; onClick and onItemClick read rows from it by
     * list position.
     */
    private SeparatedListAdapter adapter;

    /**
     * Spinner positions follow this order, 0 for TCP and 1 for the WGuest profile, matching the
     * icon names passed beside it.
     */
    private String[] getProfiles() {
        return new String[]{getString(R.string.options_communication_profile_tcp), WGuest.profileName};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quick_connect_root_fragment, container, false);
        addressField = (EditText) view.findViewById(R.id.quick_connect_address);
        profileSpinner = (Spinner) view.findViewById(R.id.quick_connect_profile);
        profileSpinner.setAdapter(new DropDownIconAdapter(getActivity(), getProfiles(),
                new String[]{"phbook_tcp", "phbook_mycloud"}));
        // The stored position indexes getProfiles, so reordering that array changes which profile
        // is restored.
        profileSpinner.setSelection(AppPrefs.getQuickConnectProfile(getActivity()));
        view.findViewById(R.id.quick_connect_button).setOnClickListener(this);
        historyList = (ListView) view.findViewById(R.id.quick_connect_history);
        historyList.setOnItemClickListener(this);

        // This page is level 1 of the tab's stack.
        TreeMap backStack = ((MainActivity) getActivity()).getBackStack(MainTab.QUICK_CONNECTION);
        // Clearing first drops any deeper levels left from an earlier visit, so level 1 is the
        // only entry until openCommands adds level 2.
        backStack.clear();
        backStack.put(1, new FragmentInfo(QuickConnectRootFragment.class, null));
        loadHistory();
        return view;
    }

    private void loadHistory() {
        List rows = new LinkedList();
        DBHandlerQuickConnectHistory db = new DBHandlerQuickConnectHistory(getActivity());
        Cursor cursor = db.getCursorAllItems();
        // Column 1 holds the host and column 2 the profile.
        while (cursor.moveToNext()) {
            Map row = new HashMap();
            row.put("host_id", cursor.getString(1));
            row.put("com_prof", cursor.getString(2));
            rows.add(row);
        }
        cursor.close();
        db.close();

        adapter = new SeparatedListAdapter(getActivity());
        // With no history the adapter gets no section, so no header is shown.
        if (!rows.isEmpty()) {
            adapter.addSection(R.string.quick_connect_history_header, new SimpleAdapter(getActivity(), rows,
                    R.layout.quick_connect_history_item, new String[]{"host_id", "com_prof"},
                    new int[]{R.id.quick_connect_history_host, R.id.quick_connect_history_profile}));
        }
        // Row buttons are routed back to onClick, which tells them apart from the connect button
        // by view id.
        adapter.setButtonClickListener(this);
        historyList.setAdapter(adapter);
    }

    private void openCommands(String address, String profile) {
        CommandDetails details = new CommandDetails(address, profile, "", 0, null);
        CommandDetailsListFragment fragment = new CommandDetailsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("details_command_class_bundle", details);
        fragment.setArguments(args);

        MainActivity activity = (MainActivity) getActivity();
        // Level 2 is recorded both in the tab's own stack and in the fragment back stack, which is
        // tagged with the class's canonical name.
        activity.getBackStack(MainTab.QUICK_CONNECTION).put(2, new FragmentInfo(CommandDetailsListFragment.class, details));
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.root, fragment);
        ft.addToBackStack(CommandDetailsListFragment.class.getCanonicalName());
        ft.commit();
        activity.updateActionBarUpNavigation();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quick_connect_button) {
            // The address is trimmed, so one made only of spaces counts as empty: the toast shows
            // and nothing is saved.
            String address = addressField.getText().toString().trim();
            if (TextUtils.isEmpty(address)) {
                Toast.makeText(getActivity(), R.string.phonebook_empty_host_id, Toast.LENGTH_SHORT).show();
                return;
            }
            // The profile position is saved before opening, so the next visit preselects it.
            AppPrefs.setQuickConnectProfile(getActivity(), profileSpinner.getSelectedItemPosition());
            String profile = (String) profileSpinner.getSelectedItem();
            DBHandlerQuickConnectHistory db = new DBHandlerQuickConnectHistory(getActivity());
            // The entry is saved before loadHistory, so it appears in the list the user returns
            // to.
            db.addReplaceItem(new LogEntry(address, profile, getActivity()));
            loadHistory();
            openCommands(address, profile);
        } else {
            // the add-to-phonebook button of a history row
            Map row = (Map) adapter.getItem(historyList.getPositionForView(view));
            String address = (String) row.get("host_id");
            XmlConfigPhbook phonebook = new XmlConfigPhbook();
            // A non-zero result from loadFile falls back to loadDefault, so the entry still gets
            // base properties when loading the private template fails.
            if (phonebook.loadFile(AppDirs.getPrivatePath("DefaultConnectionProperties.xml")) != 0) {
                phonebook.loadDefault();
            }
            // The address is also used as the description.
            phonebook.setDescription(address);
            phonebook.setAddress(address);
            phonebook.setProfile((String) row.get("com_prof"));
            String folder = DeviceInfo.getPhonebookFolder();
            DeviceInfo.ensureDirectory(folder);
            phonebook.store(folder + "/" + DeviceInfo.generateUuid() + ".xml");
            phonebook.destroy();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Tapping a row reopens its saved address and profile without adding it to history again.
        Map row = (Map) adapter.getItem(position);
        openCommands((String) row.get("host_id"), (String) row.get("com_prof"));
    }
}
