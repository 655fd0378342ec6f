/*
 * Tests the cloud account view of the main list. The loggedIn helper saves an account and turns on
 * login at startup before launching, and the tests then read the rows, open a host's command pane
 * and connect, refresh, log out, or handle failures. rows renders each adapter item as its
 * ConnectionEntry name, or as its string in brackets for any other item, and LicenceFlavourTest
 * reuses it. Cloud state is read through static members of MyCloudService, such as listeners,
 * getHosts and getHandler, after AppHost has run services.
 */
package com.prileza.wsmguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prileza.utils.XmlConfigGuest;
import com.prileza.wsmguest.model.ConnectionEntry;
import com.prileza.wsmguest.service.MyCloudService;
import com.prileza.wsmguest.ui.dialog.ConnectingProgressDialog;
import com.prileza.wsmguest.ui.fragments.nestedFragments.CommandDetailsListFragment;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCloudTest {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    static ListView list(MainActivity activity) {
        // Finds the list anywhere in the activity, unlike PhonebookTest.list, which looks only
        // inside the current pane.
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Walks every adapter position. An entry named laptop1 becomes laptop1, while a non-entry item
     * whose string is X becomes [X].
     */
    static List<String> rows(MainActivity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            rows.add(item instanceof ConnectionEntry ? ((ConnectionEntry) item).getName() : "[" + item + "]");
        }
        return rows;
    }

    /**
     * Saves the account and turns on login at startup before launching, so tests see the list as
     * it stands after that startup login.
     */
    private static MainActivity loggedIn(String account, String password) {
        XmlConfigGuest.saveMyCloudWebAccount(account, password, XmlConfigGuest.getDefaultMyCloudUrl());
        AppPrefs.setLoginAtStartup(AppHost.app(), true);
        return AppHost.launchMain();
    }

    @Test
    public void loggedInAccountsHostsOpenTheirCommandPane() {
        MainActivity activity = loggedIn("alice@example.com", "alicepass");
        assertEquals("[[MyCloud], laptop1, pc1]", rows(activity).toString());
        ConnectionEntry laptop = (ConnectionEntry) list(activity).getAdapter().getItem(1);
        assertEquals(R.drawable.device_laptop, laptop.getIconRes());

        // a host opens its command pane; remote control connects through the cloud profile
        ListView hosts = list(activity);
        hosts.performItemClick(hosts.getChildAt(2), 2, 2);
        AppHost.idle();
        Fragment pane = activity.getFragmentManager().findFragmentById(R.id.main_list);
        assertTrue(pane instanceof CommandDetailsListFragment);
        ListView commands = (ListView) pane.getView().findViewById(R.id.command_details_list);
        commands.performItemClick(commands.getChildAt(1), 1, 1);
        AppHost.startServices();

        // The connection is looked up by address and profile name. Either a login dialog or a
        // progress dialog may be current by now, and both are accepted.
        WGuestControl control = WGuestControl.getByAddressAndProfile("pc1", "MyCloud");
        assertTrue(control != null);
        assertTrue(AppHost.dialog() instanceof com.prileza.wsmguest.ui.dialog.CredentialsDialog
                || AppHost.dialog() instanceof ConnectingProgressDialog);
    }

    @Test
    public void aRecycledPlainRowShowsTheHostsSubtitle() {
        MainActivity activity = loggedIn("alice@example.com", "alicepass");
        ListView hosts = list(activity);
        View plainRow = LayoutInflater.from(activity).inflate(R.layout.list_section_item_image, hosts, false);
        View row = hosts.getAdapter().getView(1, plainRow, hosts);
        assertEquals("laptop1", ((TextView) row.findViewById(R.id.list_image_subtitle)).getText().toString());
    }

    @Test
    public void aServiceMadeAgainLeavesNoForwarderOfTheOldOne() {
        // Creates and destroys one service, then creates a second one. The static listeners list
        // must hold exactly one forwarder afterwards, so the first service's forwarder must be
        // gone.
        Robolectric.buildService(MyCloudService.class).create().destroy();
        ServiceController<MyCloudService> again = Robolectric.buildService(MyCloudService.class).create();
        int forwarders = 0;
        for (Object listener : MyCloudService.listeners)
            if (listener.getClass().getSimpleName().equals("CloudEventForwarder"))
                forwarders++;
        // Destroys the service before the assertion, so a wrong count does not leave it running.
        again.destroy();
        assertEquals(1, forwarders);
    }

    @Test
    public void missingCloudSessionLogsInBeforeConnecting() {
        MainActivity activity = loggedIn("alice@example.com", "alicepass");
        ListView hosts = list(activity);
        hosts.performItemClick(hosts.getChildAt(2), 2, 2);
        AppHost.idle();
        MyCloudService.reconnect();
        AppHost.idle();

        ListView commands = (ListView) activity.findViewById(R.id.command_details_list);
        commands.performItemClick(commands.getChildAt(1), 1, 1);
        AppHost.startServices();
        assertTrue(MyCloudService.isConfigured());
        assertTrue(WGuestControl.getByAddressAndProfile("pc1", "MyCloud") != null);
    }

    @Test
    public void networkBackRestartsTheAutoUpdate() {
        MainActivity activity = loggedIn("alice@example.com", "alicepass");
        // a request that timed out stops the auto-update
        MyCloudService.getHandler().obtainMessage(1001, 408).sendToTarget();
        AppHost.idle();
        assertEquals(activity.getString(R.string.msg_myCloud_error_request_timeout, "MyCloud"), ShadowToast.getTextOfLatestToast());
        // Only the difference in split pieces is compared, so one new host-list request adds one
        // piece, for example 3 becoming 4.
        int asked = AppHost.hostLog().split("host list alice").length;

        // The connectivity-change broadcast must restart the auto-update, which shows up as
        // exactly one more host-list line in the log.
        activity.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.startServices();
        assertEquals(asked + 1, AppHost.hostLog().split("host list alice").length);
    }

    @Test
    public void refreshAndLogout() {
        MainActivity activity = loggedIn("alice@example.com", "alicepass");

        shadowOf(activity).clickMenuItem(R.id.menu_mycloud_refresh);
        AppHost.startServices();
        assertEquals("[[MyCloud], laptop1, pc1]", rows(activity).toString());

        shadowOf(activity).clickMenuItem(R.id.menu_mycloud_logout);
        AppHost.idle();
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.logged_off_msg), ((TextView) activity.findViewById(android.R.id.empty)).getText().toString());
        assertNull(MyCloudService.getHosts());
        assertEquals("", AppPrefs.getMyCloudPassword(activity));
    }

    @Test
    public void accountWithoutHostsShowsTheEmptyList() {
        MainActivity activity = loggedIn("frank@example.com", "frankpass");
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.empty_list_msg), ((TextView) activity.findViewById(android.R.id.empty)).getText().toString());
    }

    @Test
    public void failedLoginAtStartGoesToTheLoginWizard() {
        MainActivity activity = loggedIn("alice@example.com", "wrong");
        assertEquals(activity.getString(R.string.verification_failed, "MyCloud"), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(AppHost.app()).getNextStartedActivity().getBooleanExtra("show_login_wizard", false));
    }
}
