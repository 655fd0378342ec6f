/*
 * Opens a remote desktop session against a simulated host and checks what reaches that host.
 * screen() logs in through MainActivity with ConnectTest, launches RemoteDesktopActivity and
 * dismisses the gesture help; control() finds the session's WGuestControl so that tests can read
 * its desktop bitmap and state. Input is injected as synthetic MotionEvents, direct activity
 * callbacks, key events and clicks in popups. Each effect is then checked as text in
 * AppHost.hostLog(), whose entries are joined as "}\n{H host: ". Steps that depend on timing
 * advance the main looper's clock with idleFor.
 */
package com.prileza.wsmguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.prileza.wsmguest.ui.RemoteDesktopActivity;
import com.prileza.wsmguest.ui.dialog.DisconnectDialog;
import com.prileza.wsmguest.ui.views.GesturesDialog;
import com.prileza.wsmguest.ui.views.RemoteDesktopImageView;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RemoteDesktopTest {

    /**
     * Created lazily by screen(); JUnit builds a new instance for each test, so every test starts
     * with it null.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    private RemoteDesktopActivity screen() {
        return screen("pc1", "secret");
    }

    private RemoteDesktopActivity screen(String host, String password) {
        if (main == null)
            main = AppHost.launchMain();
        // Connects with profile position 1 and types the password; both must succeed before
        // RemoteDesktopActivity can be launched for the session.
        ConnectTest.connect(host, 1);
        ConnectTest.typePassword(password);
        RemoteDesktopActivity screen = AppHost.launchStarted(RemoteDesktopActivity.class);
        GesturesDialog help = AppHost.dialog(GesturesDialog.class);
        // The help dialog may be absent or already closed, for example once gestures are turned
        // off, so it is dismissed only while it is showing.
        if (help != null && help.isShowing())
            AppHost.click(help.findViewById(R.id.continue_button));
        return screen;
    }

    private static WGuestControl control() {
        // Looks the session up by address and profile name, so it finds only the "pc1" session;
        // tests on other hosts do not use it.
        return WGuestControl.getByAddressAndProfile("pc1", "TCP/IP (TCP)");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
    }

    /** Both fingers of a two-finger gesture: the first at x0,y0, the second at x1,y1. */
    private static void touch2(View view, int action, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The two pointers need distinct ids; the first keeps the default id 0.
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        // Pointer count 2 with the two property and coordinate arrays, then meta state and button
        // state 0, x and y precision 1, and device id, edge flags, source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Advancing the main looper clock by 400 ms runs handlers the view posted with a delay
        // after the release, so each tap is complete before the next event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void screenShowsTheHostAndATapMarksIt() {
        RemoteDesktopActivity screen = screen();
        Bitmap desktop = control().getDesktopBitmap();
        // The expected pixel value at (100,100) shows that the desktop image has arrived.
        assertEquals(0xFF3A6EA5, desktop.getPixel(100, 100));
        RemoteDesktopImageView view = (RemoteDesktopImageView) screen.findViewById(R.id.desktop);

        // a tap puts the cursor there, a tap on the cursor clicks
        tap(view, view.getWidth() / 3f, view.getHeight() / 3f);
        tap(view, view.getWidth() / 3f, view.getHeight() / 3f);
        // The click's desktop coordinates are read back from the host log, because the view maps
        // screen points to desktop points; the pixel at that point must then have the marker
        // colour.
        Matcher click = Pattern.compile("mouse 0x201 at (\\d+),(\\d+)").matcher(AppHost.hostLog());
        assertTrue(click.find());
        // Reads the bitmap fetched before the taps, so the check relies on that same bitmap
        // showing what was drawn later.
        assertEquals(0xFFE53935, desktop.getPixel(Integer.parseInt(click.group(1)), Integer.parseInt(click.group(2))));

        // close session goes back
        AppHost.click(screen.findViewById(R.id.close_session));
        assertTrue(screen.isFinishing());
        assertTrue(AppHost.hostLog().contains("session 1 stopped"));
    }

    @Test
    public void inputReachesTheHostAsWindowsMouseMessagesAndKeys() {
        RemoteDesktopActivity screen = screen();
        screen.onRightClick(10, 20);
        screen.onLeftDoubleClick(30, 40);
        screen.onScroll(5, 5, 1);
        screen.dispatchKeyEvent(new android.view.KeyEvent(SystemClock.uptimeMillis(), "a", 0, 0));
        String log = AppHost.hostLog();
        // Each expected string spans several log entries, so it checks both the messages and that
        // they arrived next to each other in this order: two for the right click and four for the
        // double click.
        assertTrue(log.contains("mouse 0x204 at 10,20}\n{H pc1: mouse 0x205 at 10,20"));
        assertTrue(log.contains("mouse 0x201 at 30,40}\n{H pc1: mouse 0x202 at 30,40}\n{H pc1: mouse 0x203 at 30,40}\n{H pc1: mouse 0x202 at 30,40"));
        assertTrue(log.contains("mouse 0x20a at 5,5"));
        assertTrue(log.contains("key 0x61 param 0x1}"));
        assertEquals(0xFF1E88E5, control().getDesktopBitmap().getPixel(10, 20));

        // more changes at once than the screen's rectangle pool holds: it redraws all, then has room again
        for (int i = 0; i < 12; i++)
            screen.onRightClick(50 + 10 * i, 60);
        // 300 ms on the looper clock lets the screen process the queued changes; acquireRect
        // returning 1 for a new rectangle then shows the queue accepts entries again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, control().getBitmapInvalidateQueue().acquireRect(0, 0, 1, 1));
    }

    @Test
    public void twoFingersMovedDownScrollAndMovedSidewaysDoNot() {
        RemoteDesktopActivity screen = screen();
        RemoteDesktopImageView view = (RemoteDesktopImageView) screen.findViewById(R.id.desktop);
        float cursorX = view.getWidth() / 3f, cursorY = view.getHeight() / 3f, otherX = view.getWidth() * 2 / 3f;
        tap(view, cursorX, cursorY);

        // one finger beside the cursor, the second on it, then both move down
        touch(view, MotionEvent.ACTION_DOWN, otherX, cursorY);
        // A second finger going down is ACTION_POINTER_DOWN with the pointer index shifted into
        // the action: 5 | (1 << 8) = 0x105.
        touch2(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), otherX, cursorY, cursorX, cursorY);
        touch2(view, MotionEvent.ACTION_MOVE, otherX, cursorY + 100, cursorX, cursorY + 100);
        // split yields one more part than there are matches when the log does not end with the
        // match, so a count above 1 means at least one scroll message was sent.
        int scrolls = AppHost.hostLog().split("mouse 0x20a").length;
        assertTrue(scrolls > 1);

        touch2(view, MotionEvent.ACTION_MOVE, otherX + 30, cursorY + 100, cursorX + 30, cursorY + 100);
        // Moving both fingers sideways must leave the count unchanged.
        assertEquals(scrolls, AppHost.hostLog().split("mouse 0x20a").length);
    }

    @Test
    public void specialKeysSendTheirScancodes() {
        RemoteDesktopActivity screen = screen();
        AppHost.click(screen.findViewById(R.id.send_key));
        int[] keys = {R.id.tab_left, R.id.ctrl_esc, R.id.ctrl_c, R.id.ctrl_v, R.id.prtscr, R.id.alt_pr, R.id.ctrl_alt_del};
        for (int key : keys) {
            AppHost.click(screen.getPopupWindow() != null ? screen.getPopupWindow().getContentView().findViewById(key) : null);
            // When a key closed the popup, the send-key button opens it again so the next key in
            // the array can be clicked.
            if (screen.getPopupWindow() == null)
                AppHost.click(screen.findViewById(R.id.send_key));
        }
        String log = AppHost.hostLog();
        // Each special key must produce its exact scancode sequence in the log.
        assertTrue(log.contains("scancodes 2a 0f 8f aa}"));
        assertTrue(log.contains("scancodes 1d 01 81 9d}"));
        assertTrue(log.contains("scancodes 1d 2e ae 9d}"));
        assertTrue(log.contains("scancodes 1d 2f af 9d}"));
        assertTrue(log.contains("scancodes e0 2a e0 37 e0 b7 e0 aa}"));
        assertTrue(log.contains("scancodes 38 e0 2a e0 37 e0 b7 e0 aa b8}"));
        assertTrue(log.contains("scancodes 1d 38 e0 53 e0 d3 b8 9d}"));
    }

    @Test
    public void hostCommandsFromThePopup() {
        RemoteDesktopActivity screen = screen();
        runCommand(screen, screen.getString(R.string.command_blank_display));
        assertEquals(screen.getString(R.string.screen_blanked), ShadowToast.getTextOfLatestToast());
        assertEquals(0xFF000000, control().getDesktopBitmap().getPixel(100, 100));
        runCommand(screen, screen.getString(R.string.command_lock_keyboard_and_mouse));
        runCommand(screen, screen.getString(R.string.command_start_marker_mode));
        runCommand(screen, screen.getString(R.string.command_lock_host));
        String log = AppHost.hostLog();
        assertTrue(log.contains("screen blanked"));
        assertTrue(log.contains("keyboard and mouse locked"));
        assertTrue(log.contains("marker mode on"));
        assertTrue(log.contains("pc1: lock}"));
        assertTrue(control().isScreenBlanked() && control().isKeyboardAndMouseLocked() && control().isMarkerModeStarted());

        // restart asks first; the host then ends the connection with its reason
        runCommand(screen, screen.getString(R.string.command_restart_host));
        // Confirms the restart in the question dialog before the command is sent to the host.
        AppHost.press(AppHost.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHost.hostLog().contains("pc1: restart}"));
        // The session has ended, so the main screen is started again and shows the host's reason
        // in a DisconnectDialog.
        MainActivity back = AppHost.launchStarted(MainActivity.class);
        DisconnectDialog reason = AppHost.dialog(DisconnectDialog.class);
        assertTrue(shadowOf(reason).getMessage().toString().contains("The host is restarting."));
    }

    private static void runCommand(RemoteDesktopActivity screen, String command) {
        AppHost.click(screen.findViewById(R.id.execute_command));
        // The command list is taken from the latest popup window the application showed, which the
        // execute-command click just opened.
        ListView commands = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.commands_list);
        for (int i = 0; i < commands.getAdapter().getCount(); i++) {
            if (command.equals(commands.getAdapter().getItem(i))) {
                // Assumes row i is laid out as child i, so the wanted command must be visible
                // without scrolling; startServices then runs the work the command started.
                commands.performItemClick(commands.getChildAt(i), i, i);
                AppHost.startServices();
                return;
            }
        }
        // Fails the test when no item in the popup equals the command text.
        throw new AssertionError("not offered: " + command);
    }

    @Test
    public void skinButtonsAndToolbarOfAnAndroidHost() {
        RemoteDesktopActivity screen = screen("phone1", "secret5");
        // the toolbar is hidden until asked for, and stays as asked
        assertEquals(View.GONE, screen.findViewById(R.id.custom_layout_ab).getVisibility());
        // The menu item toggles the toolbar; the preference then records it as not hidden.
        shadowOf(screen).clickMenuItem(R.id.hidetoolbar);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.custom_layout_ab).getVisibility());
        assertFalse(AppPrefs.isToolbarHidden(screen));

        // a narrow screen offers the host's own buttons in the special-key popup
        AppHost.click(screen.findViewById(R.id.send_key));
        View home = screen.getPopupWindow().getContentView().findViewById(R.id.bside_android_home);
        assertEquals(View.VISIBLE, home.getVisibility());
        // Only the button set that fits this host is visible; the other set stays gone.
        assertEquals(View.GONE, screen.getPopupWindow().getContentView().findViewById(R.id.bside_wince_ok).getVisibility());
        AppHost.click(home);
        // A single click on the home button sends two key messages for the same key, with
        // different params.
        assertTrue(AppHost.hostLog().contains("phone1: key 0xc1 param 0xff0001}\n{H phone1: key 0xc1 param 0xc0ff0001}"));
    }

    @Test
    public void gestureHelpOnceAndMultiGuestNotices() {
        main = AppHost.launchMain();
        ConnectTest.connect("pc1", 1);
        ConnectTest.typePassword("secret");
        RemoteDesktopActivity first = AppHost.launchStarted(RemoteDesktopActivity.class);
        GesturesDialog help = AppHost.dialog(GesturesDialog.class);
        assertTrue(help.isShowing());
        ((android.widget.Switch) help.findViewById(R.id.checker)).setChecked(false);
        AppHost.click(help.findViewById(R.id.continue_button));
        assertFalse(AppPrefs.isGesturesEnabled(first));

        // a second guest takes the host's input from the first
        ConnectTest.connect("pc1", 1);
        ConnectTest.typePassword("secret");
        assertEquals(first.getString(R.string.input_revoked), ShadowToast.getTextOfLatestToast());
        RemoteDesktopActivity second = AppHost.launchStarted(RemoteDesktopActivity.class);
        // The help dialog returned is still the first one, so no new help dialog appeared for the
        // second screen.
        assertFalse(AppHost.dialog(GesturesDialog.class) != help);
    }
}
