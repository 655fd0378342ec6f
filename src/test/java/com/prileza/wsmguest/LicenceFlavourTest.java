/*
 * Runs the app with CurrentApplication.appDirName set before every test and covers four areas: the
 * cloud login wizard, the cloud account verify button, the trial licence stored on first launch,
 * and the licence check made when a connection starts. It reuses ConnectTest.connect and message,
 * OptionsTest.open and MyCloudTest.rows, so changes to those helpers change these tests too.
 */
package com.prileza.wsmguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.prileza.app.CurrentApplication;
import com.prileza.utils.XmlConfigGuest;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.ui.SetupWizardActivity;
import com.prileza.wsmguest.ui.dialog.CredentialsDialog;
import com.prileza.wsmguest.ui.fragments.nestedFragments.LicenseFragment;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LicenceFlavourTest {

    @Before
    public void licenceFlavour() {
        // Set before each test body, so every launch within the test sees the same directory name.
        CurrentApplication.appDirName = "NetopGuest";
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    private static String trialKey() {
        // The trial key as the config reports it. Comparing against it shows that a first launch
        // stored the trial and that a refused key left the trial in place.
        return XmlConfigGuest.getTrialLicense();
    }

    @Test
    public void webConnectLoginWithDomainListsTheAccountsHosts() {
        SetupWizardActivity wizard = AppHost.launch(SetupWizardActivity.class,
                new Intent(AppHost.app(), SetupWizardActivity.class).putExtra("show_login_wizard", true));
        ((EditText) wizard.findViewById(R.id.mycloud_email)).setText("erin@example.com");
        ((EditText) wizard.findViewById(R.id.mycloud_passwd)).setText("erinpass");
        ((EditText) wizard.findViewById(R.id.mycloud_domain)).setText("corp");
        AppHost.click(wizard.findViewById(R.id.continue_button));
        assertTrue(wizard.isFinishing());

        XmlConfigGuest config = XmlConfigGuest.getPreparedInstance();
        assertEquals("erin@example.com", config.getWebconnectUsr());
        assertEquals("corp", config.getWebconnectDom());
        assertEquals("erinpass", config.getWebconnectPas());

        MainActivity activity = AppHost.launchStarted(MainActivity.class);
        // MyCloudTest.rows brackets any item that is not a ConnectionEntry, which is why the first
        // row appears in brackets.
        assertEquals("[[MyCloud], tablet1]", MyCloudTest.rows(activity).toString());
    }

    @Test
    public void verifyReportsTheTrueResult() {
        XmlConfigGuest.saveMyCloudProfile(XmlConfigGuest.getDefaultWebconnectURL(), "erin@example.com", "erinpass", "corp");
        MainActivity activity = AppHost.launchMain(MainTab.OPTIONS);
        OptionsTest.open(activity, R.string.mycloud_acc_header);
        assertEquals("corp", ((TextView) activity.findViewById(R.id.domain)).getText().toString());

        AppHost.click(activity.findViewById(R.id.verify));
        assertEquals(activity.getString(R.string.verification_successful, "MyCloud"), ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.password)).setText("wrong");
        AppHost.click(activity.findViewById(R.id.verify));
        assertEquals(activity.getString(R.string.verification_failed, "MyCloud"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstLaunchStartsTheTrialAndItsNoticeOpensTheLicencePane() {
        // A fresh launch must store the trial key as the licence, and tapping the service notice
        // must reopen the app on the licence pane.
        MainActivity activity = AppHost.launchMain();
        assertEquals(trialKey(), AppPrefs.getLicenseKey(activity));

        Notification notice = shadowOf(AppHost.app().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("channel.service", notice.getChannelId());
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        MainActivity shown = AppHost.launch(MainActivity.class, tap);
        // Lets one second of main-looper time pass, so the pane opened from the notice intent is
        // in place before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(AppHost.pane(shown) instanceof LicenseFragment);
        // The status label must equal the trial status string formatted with 30.
        assertEquals(shown.getString(R.string.options_license_status_trial, 30),
                ((TextView) shown.findViewById(R.id.licence_status_label)).getText().toString());
    }

    @Test
    public void licencePaneRefusesAnUnknownKey() {
        MainActivity activity = AppHost.launchMain(MainTab.OPTIONS);
        OptionsTest.open(activity, R.string.license_header);
        AppHost.click(activity.findViewById(R.id.license_set));
        ((EditText) activity.findViewById(R.id.license_number)).setText("ABCD-EFGH-1234");
        AppHost.click(activity.findViewById(R.id.license_apply));

        assertEquals(activity.getString(R.string.options_license_warning_invalid),
                ((TextView) activity.findViewById(R.id.license_validation_text)).getText().toString());
        assertEquals(trialKey(), AppPrefs.getLicenseKey(activity));
    }

    @Test
    public void connectionIsCheckedAgainstTheLicence() {
        MainActivity activity = AppHost.launchMain();

        // within the trial the connection goes on to the login
        ConnectTest.connect("pc1", 1);
        assertTrue(AppHost.dialog() instanceof CredentialsDialog);
        AppHost.press(AppHost.dialog(), AlertDialog.BUTTON_NEGATIVE);

        // after the trial the host is never asked
        activity.getSharedPreferences("shared_preferences_utils", 0).edit()
                .putLong("LICENSE_TRIAL_BEGIN_KEY", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000).commit();
        // The trial start has just been moved back by 31L × 24 × 60 × 60 × 1000 = 2,678,400,000
        // ms. That is above the int maximum of 2,147,483,647, hence the long literal.
        ConnectTest.connect("laptop1", 1);
        assertEquals(activity.getString(R.string.dlg_license_connection_fail_text), ConnectTest.message(AppHost.dialog()));
        // The host log must have no login line for this address, which shows the licence check ran
        // before the host was contacted.
        assertFalse(AppHost.hostLog().contains("laptop1: login"));

        // nor with a key the checker refuses
        AppPrefs.setLicenseKey(activity, "ABCD-EFGH-1234");
        // A key written straight into the preferences is checked as well and gives the same
        // failure text.
        ConnectTest.connect("phone1", 1);
        assertEquals(activity.getString(R.string.dlg_license_connection_fail_text), ConnectTest.message(AppHost.dialog()));
    }
}
