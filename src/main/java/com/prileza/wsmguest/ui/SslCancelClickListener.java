/*
 * Negative button of the SSL error dialog: cancels through the stored SslErrorHandler, then steps
 * the wizard back or out of it.
 */
package com.prileza.wsmguest.ui;

import android.content.DialogInterface;

final class SslCancelClickListener implements DialogInterface.OnClickListener {

    final SetupWizardActivity activity;

    SslCancelClickListener(SetupWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SetupWizardActivity.logMessage("DIALOG_SSL_ALERT negative click");
        activity.sslErrorHandler.cancel();
        activity.onBackPressed();
    }
}
