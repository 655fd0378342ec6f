/*
 * A click on its view closes the remote-desktop session by calling the activity's closeSession.
 */
package com.prileza.wsmguest.ui;

import android.view.View;

final class ShowMenuClickListener implements View.OnClickListener {

    final RemoteDesktopActivity activity;

    ShowMenuClickListener(RemoteDesktopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.closeSession();
    }
}
