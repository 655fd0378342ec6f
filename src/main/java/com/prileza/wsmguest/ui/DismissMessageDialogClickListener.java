/*
 * Closes the setup wizard's message dialog when its OK button is pressed, using the activity's
 * messageDialog field rather than the passed dialog.
 */
package com.prileza.wsmguest.ui;

import android.content.DialogInterface;

final class DismissMessageDialogClickListener implements DialogInterface.OnClickListener {

    final SetupWizardActivity activity;

    DismissMessageDialogClickListener(SetupWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.messageDialog.dismiss();
    }
}
