/*
 * Positive button of the SSL error dialog: tells the stored SslErrorHandler to proceed despite the
 * certificate error; the button itself closes the dialog.
 */
package com.prileza.wsmguest.ui;

import android.content.DialogInterface;

final class SslProceedClickListener implements DialogInterface.OnClickListener {

    final SetupWizardActivity activity;

    SslProceedClickListener(SetupWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SetupWizardActivity.logMessage("DIALOG_SSL_ALERT positive click");
        activity.sslErrorHandler.proceed();
    }
}
