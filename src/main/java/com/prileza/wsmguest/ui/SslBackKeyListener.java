package com.prileza.wsmguest.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Treats back in the SSL dialog as a refusal.
 */
final class SslBackKeyListener implements DialogInterface.OnKeyListener {

    final SetupWizardActivity activity;

    SslBackKeyListener(SetupWizardActivity activity2) {
        activity = activity2;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Action 1 is ACTION_UP and key 4 is KEYCODE_BACK, so this acts once per press, on
        // release.
        if (event.getAction() == 1 && keyCode == 4) {
            SetupWizardActivity.logMessage("DIALOG_SSL_ALERT onKey back pressed");
            activity.sslErrorHandler.cancel();
            dialog.dismiss();
            activity.onBackPressed();
            // Consumed, so the dialog's default back does not dismiss it a second time.
            return true;
        }
        return false;
    }
}
