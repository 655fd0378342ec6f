/*
 * Runs the setup wizard: on a fresh start it pushes either a login fragment or a first-run
 * fragment onto the back stack, chosen by the show_login_wizard intent extra; the login path may
 * first show a message dialog taken from the intent. Back presses pop fragments until one is left,
 * then relaunch MainActivity and cancel the cloud service's pending request. Dialogs use the
 * managed showDialog, onCreateDialog, onPrepareDialog path, and the SSL dialog's listeners act on
 * the SslErrorHandler stored by setSslErrorHandler.
 */
package com.prileza.wsmguest.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.webkit.SslErrorHandler;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.service.MyCloudService;
import com.prileza.wsmguest.ui.dialog.MyCloudAuthDialog;
import com.prileza.wsmguest.ui.fragments.wizard.FirstRunWizardFragment;
import com.prileza.wsmguest.ui.fragments.wizard.LoginWizardFragment;
import com.prileza.wsmguest.v18.R;

public class SetupWizardActivity extends Activity implements FragmentManager.OnBackStackChangedListener {

    static final int DIALOG_SSL_ALERT = 2;
    static final int DIALOG_AUTH_HOST = 3;
    private static final int DIALOG_MESSAGE = 1;
    /**
     * Off by default, so logMessage writes nothing unless this is switched on.
     */
    private static boolean verbose = false;
    /**
     * Created in onCreateDialog and given its title and text in onPrepareDialog on each show;
     * DismissMessageDialogClickListener closes it.
     */
    AlertDialog messageDialog;
    /**
     * Set through setSslErrorHandler; the SSL dialog's proceed, cancel and back handlers all call
     * it, so it must be set before any of them fires.
     */
    SslErrorHandler sslErrorHandler;
    /**
     * Read from the intent in onCreate; it picks which wizard fragment starts the back stack.
     */
    public boolean showLoginWizard = false;
    private MyCloudAuthDialog authDialog;

    /**
     * Static so the package's SSL listeners can log through it with the same class prefix.
     */
    static void logMessage(String s) {
        if (verbose) WLog.v("SetupWizardActivity: " + s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logMessage("onCreate");
        setContentView(R.layout.activity_main);
        final ActionBar actionbar = getActionBar();
        actionbar.setTitle(R.string.startup_wizard_title);
        actionbar.setDisplayHomeAsUpEnabled(true);

        // Registered before any fragment is added, so every later stack change resets the Up
        // arrow.
        getFragmentManager().addOnBackStackChangedListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            showLoginWizard = intent.getBooleanExtra("show_login_wizard", false);
        }
        // The stack is empty only on a fresh start; after recreation the fragment manager restores
        // its entries, and adding again would stack a duplicate.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            if (showLoginWizard) {
                logMessage("showLoginWizard");
                // Called before the transaction; it shows nothing unless the intent carries a
                // non-empty dialog_message.
                showMessageDialog();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.root, new LoginWizardFragment(), LoginWizardFragment.class.getCanonicalName());
                // The back-stack entry is named, like the tag, with the fragment's canonical class
                // name.
                ft.addToBackStack(LoginWizardFragment.class.getCanonicalName());
                ft.commit();
            } else {
                logMessage("initUI");
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.root, new FirstRunWizardFragment(), FirstRunWizardFragment.class.getCanonicalName());
                ft.addToBackStack(FirstRunWizardFragment.class.getCanonicalName());
                ft.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        logMessage("onBackPressed");
        // With two or more entries the default behavior pops the top fragment; the first wizard
        // fragment is never popped, because with one entry left the activity leaves instead.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            MainActivity.showLoginWizard = false;
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Runs after finish, so any request the wizard started is abandoned as it closes.
            MyCloudService.cancelRequest();
        }
    }

    @Override
    public void onBackStackChanged() {
        logMessage("onBackStackChanged");
        logMessage("BackStackEntryCount " + getFragmentManager().getBackStackEntryCount());
        // Re-enabled on every stack change, so Up stays visible at any depth.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showMessageDialog() {
        logMessage("showMessageDialog");
        Intent intent = getIntent();
        if (intent != null) {
            final String title = intent.getStringExtra("dialog_title");
            final String message = intent.getStringExtra("dialog_message");
            // A missing or empty message skips the dialog; a null title is still passed, and
            // onPrepareDialog then ignores it.
            if (!TextUtils.isEmpty(message)) {
                Bundle args = new Bundle();
                args.putString("title", title);
                args.putString("message", message);
                // showDialog builds the dialog once through onCreateDialog and calls
                // onPrepareDialog with these args on every show.
                showDialog(DIALOG_MESSAGE, args);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        logMessage("onCreateDialog");
        Dialog dialog = null;
        switch (id) {
            case DIALOG_SSL_ALERT:
                AlertDialog.Builder messageBuilder = new AlertDialog.Builder(this);
                messageBuilder.setTitle(R.string.ssl_error_header);
                messageBuilder.setMessage(R.string.ssl_error_message);
                messageBuilder.setPositiveButton(R.string.ssl_error_positive_button, new SslProceedClickListener(this));
                messageBuilder.setNegativeButton(R.string.ssl_error_negative_button, new SslCancelClickListener(this));
                messageBuilder.setOnKeyListener(new SslBackKeyListener(this));
                dialog = messageBuilder.create();
                // A touch outside does not dismiss it, so the user must proceed, cancel or press
                // back.
                dialog.setCanceledOnTouchOutside(false);
                break;

            case DIALOG_MESSAGE:
                final Context context = new ContextThemeWrapper(this, R.style.TransparentAlertDialogStyle);
                // A title and empty message are set at creation so the dialog has the title and
                // message views that onPrepareDialog later updates.
                messageDialog = new AlertDialog.Builder(context)
                                               .setTitle(R.string.guest)
                                               .setMessage("")
                                               .setNegativeButton(R.string.button_ok, new DismissMessageDialogClickListener(this))
                                               .create();
                dialog = messageDialog;
                break;

            case DIALOG_AUTH_HOST:
                authDialog = new MyCloudAuthDialog(this);
                dialog = authDialog;
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        logMessage("onPrepareDialog");
        switch (id) {
            case DIALOG_MESSAGE:
                final String message = args.getString("message");
                final String title = args.getString("title");
                // A missing or empty title keeps whatever title the reused dialog already has, at
                // first the guest string.
                if (!TextUtils.isEmpty(title)) messageDialog.setTitle(title);
                messageDialog.setMessage(message);
                break;
            case DIALOG_AUTH_HOST:
                ((MyCloudAuthDialog) dialog).prepare(this, args);
                break;
        }
        // Called after the dialog is filled in, keeping the framework's own preparation.
        super.onPrepareDialog(id, dialog, args);
    }

    public final void setSslErrorHandler(SslErrorHandler handler) {
        sslErrorHandler = handler;
    }

}
