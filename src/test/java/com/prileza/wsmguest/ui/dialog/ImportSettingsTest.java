/*
 * Exercises the settings-import flow under Robolectric by launching the main activity through
 * AppHost and answering its dialogs. Before each test the old SD-card config folder gets guest.xml
 * and Phonebook/office.xml, and the static ImportSettingsDialog.state is set. The tests cover
 * accepting at start with a permission grant, a permission request that returns empty, and
 * cancelling at start or from the options row. They check the resulting message or toast, where
 * the files end up, and the state the dialog is left in.
 */
package com.prileza.wsmguest.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.prileza.utils.common.AppDirs;
import com.prileza.wsmguest.AppHost;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.OptionsTest;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.v18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportSettingsTest {

    /**
     * The old config folder that setup fills; tests check whether guest.xml is still there to tell
     * a move from no import.
     */
    private File oldFolder;

    @Before
    public void oldSettings() throws Exception {
        // Each test starts from Unitinialized, so a plain launchMain brings up the import
        // question; the options-row tests override this to Done before launching.
        ImportSettingsDialog.state = ImportStep.Unitinialized;
        oldFolder = new File(AppDirs.getOldSdcardConfigPathForced(null));
        // Creates the old folder and its Phonebook subfolder first, since Files.write throws
        // NoSuchFileException when the parent directory is missing.
        new File(oldFolder, "Phonebook").mkdirs();
        // The bodies are minimal XML; the tests only look at whether files exist afterwards, never
        // at their content.
        Files.write(new File(oldFolder, "Phonebook/office.xml").toPath(), "<config>\n</config>\n".getBytes());
        Files.write(new File(oldFolder, "guest.xml").toPath(), "<config>\n</config>\n".getBytes());
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    @Test
    public void importAtStartMovesTheOldFolder() {
        MainActivity activity = AppHost.launchMain();
        AlertDialog ask = (AlertDialog) AppHost.dialog();
        // The first dialog after launch must carry the import question, compared as text against
        // the string resource.
        assertEquals(activity.getString(R.string.alert_import_settings_test), shadowOf(ask).getMessage().toString());
        AppHost.press(ask, AlertDialog.BUTTON_POSITIVE);

        // Android asks for storage access; the user allows it
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Grants the requested permissions in the shadow application as well as reporting them
        // through the callback below, so a later permission check by the app also sees them
        // granted.
        shadowOf(AppHost.app()).grantPermissions(asked);
        activity.onRequestPermissionsResult(19, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs the queued main-looper work, so the import started by the permission result and its
        // toast finish before the assertions.
        AppHost.idle();

        assertEquals(activity.getString(R.string.import_success_toast), ShadowToast.getTextOfLatestToast());
        // The files reappear under the new config path with the same relative layout, Phonebook
        // subfolder included.
        assertTrue(new File(AppDirs.getSdcardConfigPathForced("Phonebook/office.xml")).exists());
        assertTrue(new File(AppDirs.getSdcardConfigPathForced("guest.xml")).exists());
        // The old guest.xml being gone shows the files were moved, not copied.
        assertFalse(new File(oldFolder, "guest.xml").exists());
    }

    @Test
    public void interruptedPermissionRequestCountsAsRefused() {
        MainActivity activity = AppHost.launchMain();
        AppHost.press((AlertDialog) AppHost.dialog(), AlertDialog.BUTTON_POSITIVE);
        // Empty arrays are what Android delivers when a permission request is interrupted; the
        // test expects this to count as a refusal.
        activity.onRequestPermissionsResult(19, new String[0], new int[0]);
        AppHost.idle();
        assertEquals(activity.getString(R.string.alert_import_no_rights_given), shadowOf((AlertDialog) AppHost.dialog()).getMessage().toString());
        // After a refusal, nothing is taken from the old folder.
        assertTrue(new File(oldFolder, "guest.xml").exists());
    }

    @Test
    public void cancelFromTheOptionsRowEndsTheFlow() {
        // Set to Done before launch, so the dialog pressed below is the one opened from the
        // options row.
        ImportSettingsDialog.state = ImportStep.Done;
        MainActivity activity = AppHost.launchMain(MainTab.OPTIONS);
        OptionsTest.open(activity, R.string.import_settings_header);
        AppHost.press(AppHost.dialog(), AlertDialog.BUTTON_NEGATIVE);
        // After a cancel, checkImportOnResume reports false, so the flow does not start again on
        // resume.
        assertFalse(ImportSettingsDialog.checkImportOnResume(activity));
    }

    @Test
    public void optionsRowImportsAndGoesAway() {
        // Permissions are granted up front, so the positive press imports at once with no
        // permission callback, unlike the start-time test.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ImportSettingsDialog.state = ImportStep.Done;
        MainActivity activity = AppHost.launchMain(MainTab.OPTIONS);

        OptionsTest.open(activity, R.string.import_settings_header);
        AppHost.press(AppHost.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(AppDirs.getSdcardConfigPathForced("guest.xml")).exists());
        // OptionsTest.open is expected to fail with an AssertionError once the row is gone; the
        // IllegalStateException is not caught by that handler, so it fails the test if the row is
        // still found.
        try {
            OptionsTest.open(activity, R.string.import_settings_header);
            throw new IllegalStateException("the import row is still there");
        } catch (AssertionError gone) {
            // the row went away with what it imported
        }
    }

    @Test
    public void cancelAtStartLeavesTheFolderAndGoesOn() {
        MainActivity activity = AppHost.launchMain();
        AppHost.press(AppHost.dialog(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog said = (AlertDialog) AppHost.dialog();
        assertEquals(activity.getString(R.string.alert_import_cancel_onresume), shadowOf(said).getMessage().toString());
        assertTrue(new File(oldFolder, "guest.xml").exists());
        // Cancelling at start leaves the flow at FinalInfoMessage, the step whose message was just
        // checked.
        assertEquals(ImportStep.FinalInfoMessage, ImportSettingsDialog.state);
    }
}
