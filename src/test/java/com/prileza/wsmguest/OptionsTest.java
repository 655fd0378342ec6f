/*
 * Tests the Options tab panes. open finds a row by its title resource in the current pane's list,
 * clicks it and runs services, and back presses back and idles, so most tests alternate open and
 * back to move between panes. Changed values are checked by reopening the pane, by reading the
 * defaults file with XmlConfigPhbook, by reading the preferences, or by the properties of the next
 * connection.
 */
package com.prileza.wsmguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prileza.utils.XmlConfigGuest;
import com.prileza.utils.XmlConfigPhbook;
import com.prileza.utils.common.AppDirs;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.model.ResourceItem;
import com.prileza.wsmguest.ui.fragments.nestedFragments.AboutFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.MouseGestureInstructionsFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.NavOptionsDetailsHtmlViewer;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    /** Opens the option row with that title. */
    public static void open(MainActivity activity, int title) {
        // Searches only the list in the pane AppHost reports and matches rows by title resource
        // id, so if two rows share a title, the first one is opened.
        ListView list = (ListView) AppHost.pane(activity).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ResourceItem && ((ResourceItem) item).getTitleRes() == title) {
                // The click passes child i, so the matching row must be among the list's laid-out
                // children.
                list.performItemClick(list.getChildAt(i), i, i);
                AppHost.startServices();
                return;
            }
        }
        // Reached only when no row on this pane has that title. The message gives the title text.
        throw new AssertionError("no row " + activity.getString(title));
    }

    static void back(MainActivity activity) {
        // Idles after back so the previous pane is in place before the next open searches it.
        activity.onBackPressed();
        AppHost.idle();
    }

    @Test
    public void defaultsAreSavedAndUsedByTheNextConnection() {
        MainActivity activity = AppHost.launchMain(MainTab.OPTIONS);
        open(activity, R.string.compression_header);
        ((RadioButton) activity.findViewById(R.id.compression_high)).setChecked(true);
        back(activity);
        open(activity, R.string.startup_actions_header);
        ((CheckBox) activity.findViewById(R.id.blank_display)).setChecked(true);
        back(activity);

        // the tab rebuilt shows the saved values
        activity.getActionBar().setSelectedNavigationItem(MainTab.PHONEBOOK.ordinal());
        // Switching to the phonebook and back rebuilds the Options tab, so the checked radio
        // button below comes from saved state and not from the old views.
        activity.getActionBar().setSelectedNavigationItem(MainTab.OPTIONS.ordinal());
        AppHost.idle();
        open(activity, R.string.compression_header);
        assertTrue(((RadioButton) activity.findViewById(R.id.compression_high)).isChecked());

        ConnectTest.connect("pc1", 1);
        // Finds the session by address and the profile name that connect passes. High compression
        // appears in its properties as level 14.
        XmlConfigPhbook used = WGuestControl.getByAddressAndProfile("pc1", "TCP/IP (TCP)").connectionProps();
        assertEquals(14, used.getCompressionLevel());
        assertTrue(used.getScreenBlanked());
    }

    @Test
    public void panesSaveTheirValues() {
        MainActivity activity = AppHost.launchMain(MainTab.OPTIONS);
        open(activity, R.string.display_header);
        ((android.widget.SeekBar) activity.findViewById(R.id.picture_quality)).setProgress(2);
        assertEquals(activity.getString(R.string.options_display_text_lossy_compression_medium),
                ((TextView) activity.findViewById(R.id.picture_quality_description)).getText().toString());
        back(activity);
        open(activity, R.string.log_on_credentials_header);
        ((TextView) activity.findViewById(R.id.user_name)).setText("bob");
        back(activity);

        XmlConfigPhbook defaults = new XmlConfigPhbook();
        // A return value of 0 from loadFile is treated as a successful read before the fields are
        // compared.
        assertEquals(0, defaults.loadFile(AppDirs.getPrivatePath("DefaultConnectionProperties.xml")));
        assertEquals(50, defaults.getRCPictureQuality());
        assertEquals("bob", defaults.getUsername());
    }

    @Test
    public void cloudAccountPaneSavesAndVerifies() {
        XmlConfigGuest.saveMyCloudWebAccount("alice@example.com", "alicepass", XmlConfigGuest.getDefaultMyCloudUrl());
        MainActivity activity = AppHost.launchMain(MainTab.OPTIONS);
        open(activity, R.string.mycloud_acc_header);
        assertEquals("alice@example.com", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());

        // the stored password is kept behind the placeholder
        AppHost.click(activity.findViewById(R.id.verify));
        assertEquals(activity.getString(R.string.verification_successful, "MyCloud"), ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.password)).setText("wrong");
        AppHost.click(activity.findViewById(R.id.verify));
        assertEquals(activity.getString(R.string.verification_failed, "MyCloud"), ShadowToast.getTextOfLatestToast());
        // The typed password is stored even though verification failed.
        assertEquals("wrong", AppPrefs.getMyCloudPassword(activity));

        ((CheckBox) activity.findViewById(R.id.log_in_at_startup)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.configure_at_startup)).setChecked(true);
        // Checked without leaving the pane, so the boxes store their values as soon as they
        // change.
        assertTrue(AppPrefs.isLoginAtStartup(activity));
        assertTrue(AppPrefs.isMyCloudConfigure(activity));
    }

    @Test
    public void helpPanes() {
        MainActivity activity = AppHost.launchMain(MainTab.OPTIONS);
        open(activity, R.string.about_header);
        assertTrue(AppHost.pane(activity) instanceof AboutFragment);
        assertEquals(android.os.Build.MANUFACTURER, ((TextView) activity.findViewById(R.id.options_about_info_manufacturer_val)).getText().toString());
        AppHost.click(activity.findViewById(R.id.item_eula));
        assertTrue(AppHost.pane(activity) instanceof NavOptionsDetailsHtmlViewer);
        assertEquals("file:///android_asset/PrileZa_End_User_License_Agreement.htm",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl());
        back(activity);
        // The first back leaves the HTML viewer and the second leaves the About pane, before the
        // gestures pane is opened.
        back(activity);

        open(activity, R.string.mouse_gestures_header);
        assertTrue(AppHost.pane(activity) instanceof MouseGestureInstructionsFragment);
    }

    @Test
    public void saveLogsWritesTheLog() throws Exception {
        MainActivity activity = AppHost.launchMain(MainTab.OPTIONS);
        open(activity, R.string.save_logs_header);
        assertEquals("Log file saved to " + AppDirs.getSdcardConfigPath("guest.log"), ShadowToast.getTextOfLatestToast());
        String path = AppDirs.getSdcardConfigPath("guest.log");
        assertTrue(new String(Files.readAllBytes(new File(path).toPath())).contains("guest stand-in initialised"));
    }
}
