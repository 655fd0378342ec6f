/*
 * Back-key handling for the SSL error dialog: a released back key cancels the SSL error handler,
 * dismisses the dialog and runs the wizard's back handling; other keys go on to the dialog.
 */
package com.prileza.wsmguest.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SslBackKeyListener implements DialogInterface.OnKeyListener {

    final SetupWizardActivity activity;

    SslBackKeyListener(SetupWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts once per press, on release.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            SetupWizardActivity.logMessage("DIALOG_SSL_ALERT onKey back pressed");
            activity.sslErrorHandler.cancel();
            dialog.dismiss();
            activity.onBackPressed();
            // Consuming the event stops the dialog's own back handling from also running.
            return true;
        }
        return false;
    }
}
