/*
 * Makes a click on its view act like the back key by calling the remote-desktop activity's
 * onBackPressed.
 */
package com.prileza.wsmguest.ui;

import android.view.View;

final class RemoteDesktopBackClickListener implements View.OnClickListener {

    final RemoteDesktopActivity activity;

    RemoteDesktopBackClickListener(RemoteDesktopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
