/*
 * Lists the phonebook files in the device's phonebook folder, one item per file that loads as a
 * phonebook. Each item is labeled with the file's description and keyed by a matching guest
 * control when one exists. A tap goes through the MasterListFragment flow, and if a phonebook
 * editor was in edit mode at that moment it is told to store its phonebook. Long presses go to
 * PhonebookItemLongClickListener, which leads to a delete dialog. removeEntry then deletes the
 * file, clears the details pane if it showed that entry, and refreshes the list at once and again
 * from the list's message queue.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.prileza.utils.XmlConfigPhbook;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.utils.DeviceInfo;
import com.prileza.wsmguest.model.ConnectionEntry;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.ui.adapters.SeparatedListAdapter;
import com.prileza.wsmguest.ui.fragments.PhonebookDoubleListFragment;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NavPhonebookFragment extends MasterListFragment {
    private static boolean debug = false;

    public NavPhonebookFragment() {
        log("NavPhonebookFragment");
        // Ties this list to the phonebook tab and to the list key "phonebooks".
        anchor = MainTab.PHONEBOOK;
        setListKey("phonebooks");
    }

    private static void log(String message) {
        if (debug) {
            WLog.v("NavPhonebookFragment: " + message);
        }
    }

    /**
     * Returns the plain file names in the phonebook folder, skipping subfolders. The list is empty
     * if the folder cannot be listed.
     */
    private static ArrayList enumerateFiles() {
        log("enumerateFiles");
        File[] entries;
        ArrayList names = new ArrayList();
        String phonebookRoot = DeviceInfo.getPhonebookFolder();

        log("Phonebook Path: " + phonebookRoot);

        // listFiles returns null when the path is not a directory or cannot be read, which gives
        // the empty result.
        entries = new File(phonebookRoot).listFiles();
        if (entries != null) {
            log("Size: "+ entries.length);
            for (int i = 0; i < entries.length; ++i) {
                if (entries[i].isDirectory()) {
                    log("Phonebook folder:" + entries[i].getName());
                } else {
                    log("Phonebook file:" + entries[i].getName());
                    names.add(entries[i].getName());
                }
            }
        } else {
            log("Phonebook List error: can't list" + phonebookRoot);
        }

        return names;
    }

    /**
     * The position is an adapter position, and the item there is expected to be a ConnectionEntry.
     */
    protected final ConnectionEntry getEntryAt(int position) {
        return (ConnectionEntry) adapter.getItem(position);
    }

    @Override
    public final void showDetails(Details details) {
    }

    public final void removeEntry(int position) {
        log("removeEntry");
        // Only positions above zero are acted on; zero or a negative position does nothing and
        // shows no toast.
        if (position > 0) {
            ConnectionEntry entry = getEntryAt(position);
            // The entry's alias is used as the path of the phonebook file to delete.
            String aliasFileName = entry.getAlias();
            File deletePhbook = new File(aliasFileName);

            MainActivity activity = getMainActivity();

            final int textResId;
            if (deletePhbook.delete()) {
                textResId = R.string.phonebook_entry_deleted;

                String selection = entry.getDisplayName();
                // The details pane is cleared only when the deleted entry's display name matches
                // the item selected for this anchor.
                if (selection.equals(activity.getSelectedListItem(getAnchorModel()))) {
                    activity.clearDetailsPane();
                }

                refreshList();
                // A second refresh is posted to the list view's queue, so it runs after the
                // current message has finished.
                getListView().post(new PhonebookReloadTask(this));

            } else {
                textResId = R.string.phonebook_entry_delete_error;
            }

            Toast.makeText(activity, textResId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected final SeparatedListAdapter newAdapter() {
        log("createAdapter");
        String phonebookRoot = DeviceInfo.getPhonebookFolder();

        List items = new LinkedList();
        ArrayList files = NavPhonebookFragment.enumerateFiles();
        for (Object name : files) {
            String file = (String) name;
            XmlConfigPhbook phbook = new XmlConfigPhbook();
            String path = phonebookRoot + "/" + file;
            // Only a return of 0 counts as loaded; any other file is skipped and gets no item.
            if (phbook.loadFile(path) == 0) {
                WGuestControl control =
                        WGuestControl.getByAddressAndProfile(phbook.getAddress(), phbook.getProfile());
                // The key is 0 when no guest control matches the phonebook's address and profile.
                int key = control != null ? control.getKey() : 0;

                items.add(createKeyedItem(phbook.getDescription(), key, path));
                phbook.destroy();
            }
        }

        // Items are sorted by their natural ordering, so the display order comes from the item
        // class's compareTo and not from the order of the file listing.
        Collections.sort(items);
        return createAdapter(items);
    }

    @Override
    protected final Fragment getVisibleFragment() {
        return getPhonebookEditor();
    }

    /**
     * Returns the visible fragment only when it is a phonebook editor, and null otherwise.
     */
    protected final PhonebookDoubleListFragment getPhonebookEditor() {
        // This narrows the parent's visible fragment, so callers get null unless a phonebook
        // editor is showing.
        Fragment fragment = super.getVisibleFragment();
        return fragment instanceof PhonebookDoubleListFragment
                ? (PhonebookDoubleListFragment) fragment
                : null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        log("onListItemClick");
        // The editor is read before the super call, so the one saved is the editor that was
        // visible when the item was tapped.
        PhonebookDoubleListFragment fragment = getPhonebookEditor();

        super.onListItemClick(l, v, position, id);

        if (fragment != null && fragment.isEditMode()) {
            fragment.storePhonebook();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log("onViewCreated");
        getListView().setOnCreateContextMenuListener(this);
        // The active editor's details are cleared before the parent sets up the view.
        PhonebookDoubleListFragment active = getPhonebookEditor();
        if (active != null) {
            active.clearDetailsActive();
        }
        super.onViewCreated(view, savedInstanceState);

        getListView().setOnItemLongClickListener(new PhonebookItemLongClickListener(this));
    }

}
