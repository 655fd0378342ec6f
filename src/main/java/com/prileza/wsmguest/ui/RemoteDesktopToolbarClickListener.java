/*
 * On a click of the view it is attached to, toggles the remote-desktop activity's soft keyboard
 * through its keyboard controller.
 */
package com.prileza.wsmguest.ui;

import android.view.View;

final class RemoteDesktopToolbarClickListener implements View.OnClickListener {

    final RemoteDesktopActivity activity;

    RemoteDesktopToolbarClickListener(RemoteDesktopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.keyboardController.toggleKeyboard();
    }
}
