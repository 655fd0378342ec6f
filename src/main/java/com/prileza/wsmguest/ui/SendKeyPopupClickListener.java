/*
 * Toggles the send-key popup under the send-key button, using the activity's primaryPopup field as
 * the open state that the command-menu listener also checks. A first click inflates and shows the
 * popup and refreshes the skin buttons' layout; the next click hides it through hidePopup.
 */
package com.prileza.wsmguest.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prileza.wsmguest.v18.R;

final class SendKeyPopupClickListener implements View.OnClickListener {

    final RemoteDesktopActivity activity;

    SendKeyPopupClickListener(RemoteDesktopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.secondaryPopup != null) { // no send-key popup on top of commands menu
            return;
        }
        if (activity.primaryPopup == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.send_key_popup, null);
            // The popup is not focusable, so it stays until hidePopup.
            PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.showAsDropDown(activity.sendKeyButton, -10, 15);
            popupWindow.setClippingEnabled(true);
            popupWindow.update();
            // Recorded so the next click closes it and the commands menu stays blocked while it is
            // open.
            activity.primaryPopup = popupWindow;
            activity.skinButtons.updateLayout();
        } else {
            activity.hidePopup();
        }
    }
}
