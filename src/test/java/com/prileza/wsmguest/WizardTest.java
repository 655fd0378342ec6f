/*
 * Walks through the pages of SetupWizardActivity. Tests launch it with an Intent whose extras
 * decide where it starts, tap buttons by view id, and read the current page from the fragment in
 * R.id.root. The first-run path ends with the wizard finished and MainActivity started. The cloud
 * path opens web pages whose addresses are checked through the WebView shadow. The login path
 * either stores the account in AppPrefs or shows failure toasts and a code dialog. AppHost is
 * reset after each test.
 */
package com.prileza.wsmguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.prileza.wsmguest.ui.SetupWizardActivity;
import com.prileza.wsmguest.ui.dialog.MyCloudAuthDialog;
import com.prileza.wsmguest.ui.fragments.wizard.DomainWizardFragment;
import com.prileza.wsmguest.ui.fragments.wizard.LoginWizardFragment;
import com.prileza.wsmguest.ui.fragments.wizard.WebViewWizardFragment;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    private SetupWizardActivity wizard(Intent intent) {
        return AppHost.launch(SetupWizardActivity.class, intent);
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    private static Fragment page(SetupWizardActivity wizard) {
        return wizard.getFragmentManager().findFragmentById(R.id.root);
    }

    private static void tap(SetupWizardActivity wizard, int id) {
        AppHost.click(wizard.findViewById(id));
    }

    private SetupWizardActivity loginPage() {
        // The show_login_wizard extra starts the wizard directly on the login page instead of the
        // welcome page.
        SetupWizardActivity wizard = wizard(new Intent(AppHost.app(), SetupWizardActivity.class).putExtra("show_login_wizard", true));
        assertTrue(page(wizard) instanceof LoginWizardFragment);
        return wizard;
    }

    private static void logIn(SetupWizardActivity wizard, String email, String password) {
        ((EditText) wizard.findViewById(R.id.mycloud_email)).setText(email);
        ((EditText) wizard.findViewById(R.id.mycloud_passwd)).setText(password);
        tap(wizard, R.id.continue_button);
    }

    @Test
    public void firstRunLeadsThroughWelcomeToTheFinishPage() {
        SetupWizardActivity wizard = wizard(new Intent(AppHost.app(), SetupWizardActivity.class));
        tap(wizard, R.id.continue_button);
        // The first continue shows the cloud-setup question text; the second leads on to the
        // domain page.
        assertEquals(wizard.getString(R.string.prepare_config_mycloud), ((TextView) wizard.findViewById(R.id.wizard_text)).getText().toString());
        tap(wizard, R.id.continue_button);
        assertTrue(page(wizard) instanceof DomainWizardFragment);

        ((android.widget.Switch) wizard.findViewById(R.id.wizard_checker)).setChecked(false);
        tap(wizard, R.id.continue_button);

        assertFalse(AppPrefs.isMyCloudConfigure(wizard));
        assertFalse(MainActivity.showWizard);
        assertTrue(wizard.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountQuestionOpensTheCloudPagesAndTheLogin() {
        SetupWizardActivity wizard = wizard(new Intent(AppHost.app(), SetupWizardActivity.class));
        tap(wizard, R.id.continue_button);
        tap(wizard, R.id.config_mycloud);
        tap(wizard, R.id.create_account_button);
        assertTrue(page(wizard) instanceof WebViewWizardFragment);
        assertEquals("https://cloud-portal.example/rsm/Domain/Create",
                shadowOf((WebView) wizard.findViewById(R.id.wizard_web)).getLastLoadedUrl());
        // the page's view made again, after another page was made, loads its own address
        Fragment createAccount = page(wizard);
        // Creates a second page with another address but never shows it. Detaching and attaching
        // the first page then rebuilds its view, which must still load its own address, so each
        // page instance keeps its own address.
        WebViewWizardFragment.newInstance("https://cloud-portal.example/other");
        wizard.getFragmentManager().beginTransaction().detach(createAccount).attach(createAccount).commitNow();
        assertEquals("https://cloud-portal.example/rsm/Domain/Create",
                shadowOf((WebView) wizard.findViewById(R.id.wizard_web)).getLastLoadedUrl());

        // Back returns to the account question, where the existing-account button opens the login
        // page.
        wizard.onBackPressed();
        AppHost.idle();
        tap(wizard, R.id.have_acoount_button);
        assertTrue(page(wizard) instanceof LoginWizardFragment);
        tap(wizard, R.id.forgot_passwd);
        assertEquals("https://cloud-portal.example/rsm/Account/ForgotPassword",
                shadowOf((WebView) wizard.findViewById(R.id.wizard_web)).getLastLoadedUrl());
    }

    @Test
    public void sslAlertProceedsOrCancels() {
        SetupWizardActivity wizard = wizard(new Intent(AppHost.app(), SetupWizardActivity.class));
        tap(wizard, R.id.continue_button);
        tap(wizard, R.id.config_mycloud);
        tap(wizard, R.id.create_account_button);
        WebView web = (WebView) wizard.findViewById(R.id.wizard_web);
        final StringBuilder answers = new StringBuilder();
        // Records each answer in turn, so the order of the calls can be checked.
        android.webkit.SslErrorHandler handler = new android.webkit.SslErrorHandler() {
            @Override
            public void proceed() {
                answers.append("proceed ");
            }

            @Override
            public void cancel() {
                answers.append("cancel ");
            }
        };
        // The SSL error itself is passed as null; the client shows a dialog whose positive button
        // proceeds and whose negative button cancels.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        AppHost.press(AppHost.dialog(), AlertDialog.BUTTON_POSITIVE);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        AppHost.press(AppHost.dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("proceed cancel ", answers.toString());
    }

    @Test
    public void cloudLoginSavesTheAccountAndOpensTheMainScreen() {
        SetupWizardActivity wizard = loginPage();
        logIn(wizard, "alice@example.com", "alicepass");

        assertEquals("alice@example.com", AppPrefs.getMyCloudUser(wizard));
        assertEquals("alicepass", AppPrefs.getMyCloudPassword(wizard));
        assertTrue(wizard.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginBranches() {
        SetupWizardActivity wizard = loginPage();

        // an empty field is refused before any request
        logIn(wizard, "alice@example.com", "");
        assertEquals(wizard.getString(R.string.invalid_credentials), ShadowToast.getTextOfLatestToast());
        // No service has been started, which shows the empty password was refused before any login
        // request.
        assertNull(shadowOf(AppHost.app()).peekNextStartedService());

        // a wrong password shows the failure and stays on the page
        logIn(wizard, "alice@example.com", "wrong");
        // The authentication failure toast is formatted with the argument "MyCloud".
        assertEquals(wizard.getString(R.string.msg_myCloud_error_authentication, "MyCloud"), ShadowToast.getTextOfLatestToast());
        assertFalse(wizard.isFinishing());

        // a second factor asks for the code and sends it again
        logIn(wizard, "carol@example.com", "carolpass");
        MyCloudAuthDialog code = (MyCloudAuthDialog) AppHost.dialog();
        assertTrue(code.isShowing());
        AppHost.type(code, R.id.login_auth_code, "654321");
        AppHost.press(code, AlertDialog.BUTTON_POSITIVE);
        assertEquals("carol@example.com", AppPrefs.getMyCloudUser(wizard));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void loginWizardShowsTheMessageItWasOpenedWith() {
        Intent intent = new Intent(AppHost.app(), SetupWizardActivity.class).putExtra("show_login_wizard", true)
                .putExtra("dialog_title", "Connection failed").putExtra("dialog_message", "Could not log in");
        SetupWizardActivity wizard = wizard(intent);
        assertTrue(page(wizard) instanceof LoginWizardFragment);
        // The title and message extras are shown as an alert over the login page.
        assertEquals("Could not log in", shadowOf((AlertDialog) AppHost.dialog()).getMessage().toString());
    }
}
