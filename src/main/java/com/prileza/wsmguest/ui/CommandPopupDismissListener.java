/*
 * Clears the activity's secondaryPopup reference when the command popup is dismissed, so the next
 * button click builds a fresh popup instead of hiding one.
 */
package com.prileza.wsmguest.ui;

import android.widget.PopupWindow;

final class CommandPopupDismissListener implements PopupWindow.OnDismissListener {

    final ExecuteCommandPopupClickListener parent;

    CommandPopupDismissListener(ExecuteCommandPopupClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onDismiss() {
        parent.activity.secondaryPopup = null;
    }
}
