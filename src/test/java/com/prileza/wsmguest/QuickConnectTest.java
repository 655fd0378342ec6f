/*
 * Drives the quick-connection tab of MainActivity under Robolectric. Each test uses the connect
 * helper to type an address, pick a profile by its spinner position and press connect. It then
 * checks the pane that opens, the host session, the saved profile preference, the history list and
 * the phonebook. The assertions show that spinner position 0 is the "TCP/IP (TCP)" profile and
 * position 1 is "MyCloud". AppHost holds the app state the tests share and is reset after each
 * test.
 */
package com.prileza.wsmguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.prileza.utils.XmlConfigPhbook;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.ui.dialog.CredentialsDialog;
import com.prileza.wsmguest.ui.fragments.nestedFragments.CommandDetailsListFragment;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.utils.DeviceInfo;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuickConnectTest {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    /**
     * Sets the address text and the spinner position before the click, so the click handler reads
     * both; profile is a spinner position, not a profile name.
     */
    private static void connect(MainActivity activity, String address, int profile) {
        ((EditText) activity.findViewById(R.id.quick_connect_address)).setText(address);
        ((Spinner) activity.findViewById(R.id.quick_connect_profile)).setSelection(profile);
        AppHost.click(activity.findViewById(R.id.quick_connect_button));
    }

    private static ListView history(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.quick_connect_history);
    }

    @Test
    public void connectByAddressReachesTheHost() {
        MainActivity activity = AppHost.launchMain(MainTab.QUICK_CONNECTION);
        connect(activity, "pc1", 0);

        Fragment pane = activity.getFragmentManager().findFragmentById(R.id.root);
        assertTrue(pane instanceof CommandDetailsListFragment);
        assertEquals("pc1", activity.getActionBar().getSubtitle());
        ListView commands = (ListView) pane.getView().findViewById(R.id.command_details_list);
        // Clicks the row at position 1 of the host's command list; AppHost.startServices then runs
        // the service work that click started, which must happen before the session lookup below
        // can find "pc1".
        commands.performItemClick(commands.getChildAt(1), 1, 1);
        AppHost.startServices();

        assertNotNull(WGuestControl.getByAddressAndProfile("pc1", "TCP/IP (TCP)"));
        assertTrue(AppHost.dialog() instanceof CredentialsDialog);
        // The spinner position used for the connection is stored as the quick-connect profile,
        // here 0.
        assertEquals(0, AppPrefs.getQuickConnectProfile(activity));
    }

    @Test
    public void historyKeepsOneRowPerHostAndAddsToThePhonebook() {
        MainActivity activity = AppHost.launchMain(MainTab.QUICK_CONNECTION);
        connect(activity, "pc1", 0);
        // Back leaves the host's command pane for the tab again, and idle lets that change finish,
        // so the next connect finds the quick-connect views.
        activity.onBackPressed();
        AppHost.idle();
        connect(activity, "laptop1", 1);
        activity.onBackPressed();
        AppHost.idle();
        connect(activity, "PC1", 0);
        activity.onBackPressed();
        AppHost.idle();

        ListView history = history(activity);
        // After connecting to pc1, laptop1 and PC1 the adapter reports three rows: row 1 holds the
        // spelling last used, "PC1", and row 2 holds laptop1 with the profile name of spinner
        // position 1.
        assertEquals(3, history.getAdapter().getCount());
        assertEquals("PC1", ((Map) history.getAdapter().getItem(1)).get("host_id"));
        assertEquals("laptop1", ((Map) history.getAdapter().getItem(2)).get("host_id"));
        assertEquals("MyCloud", ((Map) history.getAdapter().getItem(2)).get("com_prof"));

        // the row's button writes a phonebook entry
        AppHost.click(history.getChildAt(2).findViewById(R.id.quick_connect_history_bn_add_to_phonebook));
        // The phonebook folder must hold exactly one file, the one written by the row's button;
        // loadFile returning 0 is taken as a successful parse.
        File[] entries = new File(DeviceInfo.getPhonebookFolder()).listFiles();
        assertEquals(1, entries.length);
        XmlConfigPhbook entry = new XmlConfigPhbook();
        assertEquals(0, entry.loadFile(entries[0].getPath()));
        assertEquals("laptop1", entry.getAddress());
        assertEquals("MyCloud", entry.getProfile());
        // Switches tab by enum ordinal, which must match the order of the action bar's navigation
        // items.
        activity.getActionBar().setSelectedNavigationItem(MainTab.PHONEBOOK.ordinal());
        AppHost.idle();
        assertEquals("[laptop1]", PhonebookTest.entries(activity).toString());
    }

    @Test
    public void emptyAddressIsRefused() {
        MainActivity activity = AppHost.launchMain(MainTab.QUICK_CONNECTION);
        // An address of a single space is treated as empty: the toast appears and no history row
        // is added.
        connect(activity, " ", 0);
        assertEquals(activity.getString(R.string.phonebook_empty_host_id), ShadowToast.getTextOfLatestToast());
        assertEquals(0, history(activity).getAdapter().getCount());
    }
}
