/*
 * Drives connection flows under Robolectric. Each test launches the main activity through AppHost,
 * starts a session with RemoteDesktopService, lets AppHost run the queued services, and then
 * answers whichever dialog AppHost reports as current. The static helpers connect, typePassword
 * and message are reused by the licence tests, so their order (start the session, run services,
 * read the dialog) matters there too. Connection counts are read from
 * WGuestControl.getActiveConnectionsCount. tearDown calls AppHost.tearDown after every test.
 */
package com.prileza.wsmguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prileza.utils.XmlConfigPhbook;
import com.prileza.wsmguest.model.ConnectionEntry;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.service.RemoteDesktopService;
import com.prileza.wsmguest.ui.RemoteDesktopActivity;
import com.prileza.wsmguest.ui.dialog.AuthCodeDialog;
import com.prileza.wsmguest.ui.dialog.ConnectingProgressDialog;
import com.prileza.wsmguest.ui.dialog.CredentialsDialog;
import com.prileza.wsmguest.ui.dialog.DisconnectDialog;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @After
    public void tearDown() {
        // Runs after each test, so the next test starts from the state AppHost.tearDown leaves.
        AppHost.tearDown();
    }

    /**
     * Requests the session before running services, because the dialog checks that callers make
     * next read what those services produced.
     */
    static void connect(String address, int sessionType) {
        RemoteDesktopService.startNewSession(address, "TCP/IP (TCP)", sessionType);
        AppHost.startServices();
    }

    /**
     * Fails the calling test unless the current dialog is the login dialog. It fills only the
     * password field and then confirms with the positive button.
     */
    static void typePassword(String password) {
        Dialog login = AppHost.dialog();
        assertTrue(login instanceof CredentialsDialog);
        AppHost.type(login, R.id.login_password, password);
        AppHost.press(login, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Reads the current dialog's message through its Robolectric shadow. The cast means it only
     * works for dialogs that are AlertDialog instances.
     */
    static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    @Test
    public void passwordTypedInTheLoginDialogOpensTheRemoteScreen() {
        AppHost.launchMain();
        connect("pc1", 1);
        assertTrue(AppHost.dialog() instanceof CredentialsDialog);
        typePassword("secret");

        assertEquals(1, WGuestControl.getActiveConnectionsCount());
        RemoteDesktopActivity screen = AppHost.launchStarted(RemoteDesktopActivity.class);
        assertTrue(screen.findViewById(R.id.desktop).isShown());

        // the foreground notice opens the Connections tab
        Notification notice = shadowOf(AppHost.app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // get(0) takes the first notification the shadow manager returns, so this relies on the
        // service notice being that first entry.
        assertEquals("channel.service", notice.getChannelId());
        // The saved intent is what the pending intent would start, and launching MainActivity with
        // it shows which tab it selects.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainTab.CONNECTIONS, AppHost.launch(MainActivity.class, tap).getLastTab());
    }

    @Test
    public void secondFactorCodeIsAskedAfterTheAccount() {
        AppHost.launchMain();
        connect("server1", 1);
        Dialog login = AppHost.dialog();
        // the new-password fields wait until the host asks for a change (reason 25)
        assertEquals(View.GONE, login.findViewById(R.id.login_prileza_pwd_change).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_prileza_pwd_confirm).getVisibility());
        AppHost.type(login, R.id.login_prileza_usr, "admin");
        AppHost.type(login, R.id.login_prileza_pwd, "secret3");
        AppHost.press(login, AlertDialog.BUTTON_POSITIVE);

        // The cast fails the test if any other kind of dialog follows the account step.
        AuthCodeDialog code = (AuthCodeDialog) AppHost.dialog();
        assertEquals("Enter the code the host shows", ((TextView) code.findViewById(R.id.message)).getText().toString());
        AppHost.type(code, R.id.login_auth_code, "123456");
        AppHost.press(code, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(AppHost.launchStarted(RemoteDesktopActivity.class));
    }

    @Test
    public void storedCredentialsNeedNoDialog() {
        AppHost.launchMain();
        XmlConfigPhbook entry = new XmlConfigPhbook();
        entry.setAddress("laptop1");
        entry.setUsername("bob");
        entry.setPassword("secret2");
        entry.setDomain("office");
        String path = new File(AppHost.app().getFilesDir(), "laptop1.xml").getPath();
        // store writes the XML to this path, and startProfileSession below reads it from the same
        // path.
        entry.store(path);

        RemoteDesktopService.startProfileSession(path, 1);
        AppHost.startServices();
        // instanceof is also false when no dialog is showing, so the remote screen check that
        // follows is what shows the connection went through.
        assertFalse(AppHost.dialog() instanceof CredentialsDialog);
        assertNotNull(AppHost.launchStarted(RemoteDesktopActivity.class));
    }

    @Test
    public void failuresEndInTheirDialogs() {
        MainActivity activity = AppHost.launchMain();

        // a wrong password brings the login back with its error
        connect("pc1", 1);
        typePassword("nope");
        Dialog again = AppHost.dialog();
        assertTrue(again.isShowing());
        // The login returns showing the invalid-password string. Cancelling it must leave zero
        // connections before the next connect.
        assertEquals(activity.getString(R.string.invalid_password), ((TextView) again.findViewById(R.id.message)).getText().toString());
        AppHost.press(again, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, WGuestControl.getActiveConnectionsCount());

        // no host answers the address
        connect("nohost", 1);
        assertTrue(AppHost.dialog() instanceof DisconnectDialog);
        assertEquals(activity.getString(R.string.disconnect_connection_failed), message(AppHost.dialog()));
        // Once the failure dialog is current, the progress dialog must no longer be showing.
        assertFalse(AppHost.dialog(ConnectingProgressDialog.class).isShowing());

        // the host offers no remote control
        connect("chatonly1", 1);
        typePassword("secret7");
        // Here the password is accepted, but the failure text arrives after the login step rather
        // than before it.
        assertEquals(activity.getString(R.string.rd_session_not_available), message(AppHost.dialog()));
    }

    @Test
    public void cancelWhileConnectingDropsTheConnection() {
        MainActivity activity = AppHost.launchMain();
        RemoteDesktopService.startNewSession("pc1", "TCP/IP (TCP)", 1);
        AppHost.startServices();
        // the login has come: cancel the connecting dialog under it
        AppHost.press(AppHost.dialog(ConnectingProgressDialog.class), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, WGuestControl.getActiveConnectionsCount());
    }

    @Test
    public void connectionsTabCountsAndDisconnects() {
        MainActivity activity = AppHost.launchMain();
        connect("pc1", 1);
        typePassword("secret");
        connect("phone1", 1);
        typePassword("secret5");

        activity.getActionBar().setSelectedNavigationItem(MainTab.CONNECTIONS.ordinal());
        AppHost.idle();
        // Reads tab index 3 directly, so the assertion depends on where the Connections tab sits
        // in the action bar.
        TextView title = (TextView) activity.getActionBar().getTabAt(3).getCustomView().findViewById(R.id.tab_title);
        assertEquals("Connections (2)", title.getText().toString());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Two connections give three adapter items, and the connection checked here is the item at
        // position 1.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(R.drawable.session_connected, ((ConnectionEntry) list.getAdapter().getItem(1)).getSessionIconRes());

        // a row's command pane disconnects it
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppHost.idle();
        ListView commands = (ListView) activity.findViewById(R.id.command_details_list);
        commands.performItemClick(commands.getChildAt(4), 4, 4);
        AppHost.startServices();
        // After services run, the disconnecting dialog is current, one connection remains, and the
        // tab title follows the count from 2 down to 1.
        assertEquals(activity.getString(R.string.disconnecting), message(AppHost.dialog()));
        assertEquals(1, WGuestControl.getActiveConnectionsCount());
        assertEquals("Connections (1)", title.getText().toString());
        // the delayed clean-up after a disconnect runs safely on the closed connection
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(1, WGuestControl.getActiveConnectionsCount());
    }
}
