/*
 * Checks the configuration download on first launch. Each test writes a download name into the
 * installed APK's zip comment, launches MainActivity, and lets download() run the main thread
 * until the app reports either success with a toast or failure with a retry dialog. A
 * WebConfigServer on port 80 serves files from a temporary folder, and the retry test changes that
 * folder between attempts. startServer runs before each test, and tearDown stops the server after
 * it.
 */
package com.prileza.wsmguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.prileza.utils.XmlConfigGuest;
import com.prileza.utils.common.AppDirs;
import com.prileza.wsmguest.v18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import webconfig.WebConfigServer;

@RunWith(RobolectricTestRunner.class)
public class WebConfigTest {

    private File configs;
    private WebConfigServer server;

    @Before
    public void startServer() throws Exception {
        configs = Files.createTempDirectory("configs").toFile();
        // office.xml carries a guest configuration file named office_guest.xml and a webconnect
        // profile, which the first test reads back after the download.
        Files.write(new File(configs, "office.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Configuration>"
                + "<ConfigurationFile filename=\"office_guest.xml\" isDefault=\"0\"><wisemoguest><guest name=\"Office\"/></wisemoguest></ConfigurationFile>"
                + "<AddProfile><webconnect wc_url=\"http://localhost/webconnect\" wc_dom=\"corp\" wc_usr=\"erin@example.com\" wc_pwd=\"erinpass\"/></AddProfile>"
                + "</Configuration>").getBytes(StandardCharsets.UTF_8));
        server = new WebConfigServer(80, configs);
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
        server.stop();
    }

    /** Installs the app as distributed with a download link: an APK whose zip comment names it. */
    private static void apkComment(String comment) throws Exception {
        // A zip's end-of-central-directory record ends with a two-byte little-endian comment
        // length, so this assumes the APK has no comment yet and the text is under 256 bytes. For
        // "WSM:10office", 12 bytes, the low length byte becomes 12, the high byte stays 0, and the
        // text is appended after it.
        File apk = new File(AppHost.app().getApplicationInfo().sourceDir);
        byte[] bytes = Files.readAllBytes(apk.toPath());
        byte[] text = comment.getBytes(StandardCharsets.US_ASCII);
        byte[] withComment = java.util.Arrays.copyOf(bytes, bytes.length + text.length);
        withComment[bytes.length - 2] = (byte) text.length;
        System.arraycopy(text, 0, withComment, bytes.length, text.length);
        File copy = File.createTempFile("app", ".apk");
        Files.write(copy.toPath(), withComment);
        // Points the app at the modified copy, so code that reads its own APK finds the comment.
        AppHost.app().getApplicationInfo().sourceDir = copy.getPath();
    }

    /** Runs the main thread until the download thread has reported its end. */
    private static void download(String expectedToast) throws InterruptedException {
        // Up to 100 rounds of 100 ms each, about ten seconds in all; each round runs pending
        // main-thread and service work.
        for (int i = 0; i < 100; i++) {
            AppHost.startServices();
            // && binds tighter than ||, so the loop ends on the expected toast or on a retry
            // dialog that is showing; "-" is passed when only the dialog is awaited.
            if (expectedToast.equals(ShadowToast.getTextOfLatestToast()) || retryDialog() != null && retryDialog().isShowing())
                return;
            Thread.sleep(100);
        }
        throw new AssertionError("the download did not end");
    }

    private static AlertDialog retryDialog() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded to find only the question
        // dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
                return (AlertDialog) dialog;
        return null;
    }

    @Test
    public void firstLaunchDownloadsTheConfiguration() throws Exception {
        apkComment("WSM:10office");
        MainActivity activity = AppHost.launchMain();
        download(activity.getString(R.string.web_config_download_completed));

        File saved = new File(AppDirs.getSdcardConfigPath("office_guest.xml"));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("<guest name=\"Office\"/>"));
        XmlConfigGuest config = XmlConfigGuest.getPreparedInstance();
        assertEquals("erin@example.com", config.getWebconnectUsr());
        assertEquals("corp", config.getWebconnectDom());
        assertEquals("http://localhost/webconnect", config.getWebconnectURL());
    }

    @Test
    public void unknownConfigurationOffersRetryAndCancel() throws Exception {
        apkComment("WSM:10later");
        MainActivity activity = AppHost.launchMain();
        download("-");
        AlertDialog retry = retryDialog();
        assertEquals(activity.getString(R.string.web_config_download_failed), shadowOf(retry).getMessage().toString());

        // retry asks the server again: now it has the configuration
        Files.copy(new File(configs, "office.xml").toPath(), new File(configs, "later.xml").toPath());
        AppHost.press(retry, AlertDialog.BUTTON_POSITIVE);
        download(activity.getString(R.string.web_config_download_completed));
        assertTrue(new File(AppDirs.getSdcardConfigPath("office_guest.xml")).exists());
    }

    @Test
    public void cancelEndsTheDownload() throws Exception {
        apkComment("WSM:10missing");
        AppHost.launchMain();
        download("-");
        AlertDialog retry = retryDialog();
        AppHost.press(retry, AlertDialog.BUTTON_NEGATIVE);
        // Cancelling closes the dialog and no configuration file is saved.
        assertFalse(retry.isShowing());
        assertFalse(new File(AppDirs.getSdcardConfigPath("office_guest.xml")).exists());
    }
}
