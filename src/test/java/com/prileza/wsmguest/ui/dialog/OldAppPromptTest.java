/*
 * Checks the prompt offering to remove an older install under package com.prileza.wsmguest. Before
 * each test that package is registered with Robolectric's package manager and the static
 * needUninstallAlert flag is raised, so launching the main activity shows the prompt. One test
 * accepts it and follows the uninstall request and its result. The other ticks the skip box,
 * declines, and checks that the choice is stored and suppresses the prompt later.
 */
package com.prileza.wsmguest.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;

import com.prileza.wsmguest.AppHost;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldAppPromptTest {

    @Before
    public void oldAppInstalled() {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.prileza.wsmguest";
        shadowOf(AppHost.app().getPackageManager()).installPackage(old);
        // The static flag has to be raised before launchMain, which is when the prompt is decided.
        UninstallOldGuest.needUninstallAlert = true;
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    @Test
    public void uninstallAsksAndroidToRemoveTheOldApp() {
        MainActivity activity = AppHost.launchMain();
        AlertDialog prompt = (AlertDialog) AppHost.dialog();
        assertTrue(prompt.isShowing());

        AppHost.press(prompt, AlertDialog.BUTTON_POSITIVE);
        // Accepting starts an activity for a result rather than removing anything itself; the
        // shadow records that request.
        Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.prileza.wsmguest", uninstall.getDataString());
        // The flag stays set while the uninstall result is pending.
        assertTrue(UninstallOldGuest.awaitingUninstallResult);

        // Delivering RESULT_OK with no data through the shadow brings the result back to the
        // activity, which clears the pending flag.
        shadowOf(activity).receiveResult(uninstall, android.app.Activity.RESULT_OK, null);
        assertFalse(UninstallOldGuest.awaitingUninstallResult);
    }

    @Test
    public void notNowAndDontShowAgain() {
        MainActivity activity = AppHost.launchMain();
        AlertDialog prompt = (AlertDialog) AppHost.dialog();
        ((CheckBox) prompt.findViewById(R.id.skip)).setChecked(true);
        AppHost.press(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        // Declining with the skip box ticked saves the don't-show preference.
        assertTrue(AppPrefs.isDeleteOldGuestDontShow(activity));

        // a later start does not ask again
        UninstallOldGuest.needUninstallAlert = true;
        // Even with the flag raised again, as on a later start, the saved preference makes
        // checkUninstallAlert return false.
        assertFalse(UninstallOldGuest.checkUninstallAlert(activity));
    }
}
