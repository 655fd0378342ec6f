/*
 * Dialog button handler that dismisses the remote-desktop activity's restart dialog, using its
 * restartDialog field rather than the dialog passed in.
 */
package com.prileza.wsmguest.ui;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {

    final RemoteDesktopActivity activity;

    DismissDialogClickListener(RemoteDesktopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.restartDialog.dismiss();
    }
}
