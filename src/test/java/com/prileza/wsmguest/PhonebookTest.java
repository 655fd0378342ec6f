/*
 * Tests the phonebook tab. addEntry creates an entry through the editor pane, entries lists the
 * names of rows from position 1 on, and onlyEntryFile returns the single file in the phonebook
 * folder. clickRow clicks a row and then runs services, so a click that starts a connection has
 * already produced its dialog when clickRow returns. The tests cover connecting from an entry's
 * command pane, edits written to the entry file, confirmed deletion, and discarding an entry with
 * no address.
 */
package com.prileza.wsmguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.prileza.utils.XmlConfigPhbook;
import com.prileza.wsmguest.model.ConnectionEntry;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.ui.dialog.CredentialsDialog;
import com.prileza.wsmguest.ui.fragments.nestedFragments.CommandDetailsListFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.CompressionFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.ConnectionPropertiesFragment;
import com.prileza.wsmguest.utils.DeviceInfo;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhonebookTest {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    static ListView list(MainActivity activity) {
        // Unlike MyCloudTest.list, this looks only inside the current pane, so it follows the pane
        // as navigation changes it.
        return (ListView) AppHost.pane(activity).getView().findViewById(android.R.id.list);
    }

    static void clickRow(ListView list, int position) {
        // Uses the same number as child index and position, so the row must be laid out as a child
        // of the list.
        list.performItemClick(list.getChildAt(position), position, position);
        AppHost.startServices();
    }

    /**
     * Starts at 1 and casts each later item to ConnectionEntry, so position 0 is skipped and every
     * other row must be an entry.
     */
    static List<String> entries(MainActivity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            rows.add(((ConnectionEntry) list.getAdapter().getItem(i)).getName());
        return rows;
    }

    /** Adds an entry through the editor and goes back to the list, which saves it. */
    static void addEntry(MainActivity activity, String description, String address) {
        // The add menu item must open the editor pane, and the assertion checks this before any
        // field is typed.
        shadowOf(activity).clickMenuItem(R.id.menu_phonebook_add);
        AppHost.idle();
        assertTrue(AppHost.pane(activity) instanceof ConnectionPropertiesFragment);
        ((EditText) activity.findViewById(R.id.description)).setText(description);
        ((EditText) activity.findViewById(R.id.address)).setText(address);
        activity.onBackPressed();
        AppHost.idle();
    }

    static String onlyEntryFile() {
        // Fails the test unless the phonebook folder holds exactly one file, before that file's
        // path is used.
        File[] files = new File(DeviceInfo.getPhonebookFolder()).listFiles();
        assertEquals(1, files.length);
        return files[0].getPath();
    }

    @Test
    public void addedEntryConnectsFromItsCommandPane() {
        MainActivity activity = AppHost.launchMain(MainTab.PHONEBOOK);
        addEntry(activity, "Office", "pc1");
        addEntry(activity, "Laptop", "laptop1");
        activity.getActionBar().setSelectedNavigationItem(MainTab.OPTIONS.ordinal());
        activity.getActionBar().setSelectedNavigationItem(MainTab.PHONEBOOK.ordinal());
        AppHost.idle();
        assertEquals("[Laptop, Office]", entries(activity).toString());

        clickRow(list(activity), 2);
        assertTrue(AppHost.pane(activity) instanceof CommandDetailsListFragment);
        ListView commands = (ListView) AppHost.pane(activity).getView().findViewById(R.id.command_details_list);
        clickRow(commands, 1);

        assertNotNull(WGuestControl.getByAddressAndProfile("pc1", "TCP/IP (TCP)"));
        assertTrue(AppHost.dialog() instanceof CredentialsDialog);
    }

    @Test
    public void editSavesToTheEntryFile() {
        MainActivity activity = AppHost.launchMain(MainTab.PHONEBOOK);
        addEntry(activity, "Office", "pc1");
        clickRow(list(activity), 1);
        ListView commands = (ListView) AppHost.pane(activity).getView().findViewById(R.id.command_details_list);
        clickRow(commands, commands.getAdapter().getCount() - 1);
        assertTrue(AppHost.pane(activity) instanceof ConnectionPropertiesFragment);

        ((EditText) activity.findViewById(R.id.description)).setText("Main office");
        // an option pane one level deeper edits the same entry
        clickRow(list(activity), 9);
        assertTrue(AppHost.pane(activity) instanceof CompressionFragment);
        ((RadioButton) activity.findViewById(R.id.compression_high)).setChecked(true);
        activity.onBackPressed();
        AppHost.idle();
        // Row 2 leads to the profile choice where the cloud profile is picked, and the last back
        // leaves the editor.
        clickRow(list(activity), 2);
        AppHost.click(activity.findViewById(R.id.communication_profile_layout_myCloud));
        activity.onBackPressed();
        AppHost.idle();

        XmlConfigPhbook entry = new XmlConfigPhbook();
        // A return value of 0 from loadFile is treated as a good read. High compression is stored
        // as 14, and the picked profile is stored by its name.
        assertEquals(0, entry.loadFile(onlyEntryFile()));
        assertEquals("Main office", entry.getDescription());
        assertEquals(14, entry.getCompressionLevel());
        assertEquals("MyCloud", entry.getProfile());
    }

    @Test
    public void deleteAsksFirst() {
        MainActivity activity = AppHost.launchMain(MainTab.PHONEBOOK);
        addEntry(activity, "Office", "pc1");

        // The listener is called directly with a null view, so it must work from the position
        // alone.
        list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 1, 1);
        AlertDialog ask = (AlertDialog) AppHost.dialog();
        assertEquals(activity.getString(R.string.phonebook_remove_alert_message, "Office"), shadowOf(ask).getMessage().toString());
        AppHost.press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[Office]", entries(activity).toString());

        list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 1, 1);
        AppHost.press((AlertDialog) AppHost.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, new File(DeviceInfo.getPhonebookFolder()).listFiles().length);
        assertEquals("[]", entries(activity).toString());
    }

    @Test
    public void newEntryWithoutAddressAsksBeforeItIsDiscarded() {
        MainActivity activity = AppHost.launchMain(MainTab.PHONEBOOK);
        shadowOf(activity).clickMenuItem(R.id.menu_phonebook_add);
        AppHost.idle();
        ((EditText) activity.findViewById(R.id.description)).setText("Nothing yet");
        activity.onBackPressed();
        AppHost.idle();

        AlertDialog ask = (AlertDialog) AppHost.dialog();
        assertEquals(activity.getString(R.string.phonebook_empty_host_id), shadowOf(ask).getMessage().toString());
        AppHost.press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(AppHost.pane(activity) instanceof ConnectionPropertiesFragment);
        assertEquals(0, new File(DeviceInfo.getPhonebookFolder()).listFiles().length);
    }
}
