/*
 * Toggles the command menu popup under the execute-command button: a click builds and shows it
 * when none is open, and the next click hides it. The activity's secondaryPopup field holds the
 * open state; CommandPopupDismissListener clears it on dismissal and CommandItemClickListener runs
 * the chosen command.
 */
package com.prileza.wsmguest.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prileza.wsmguest.v18.R;

import java.util.List;

final class ExecuteCommandPopupClickListener implements View.OnClickListener {

    final RemoteDesktopActivity activity;

    ExecuteCommandPopupClickListener(RemoteDesktopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.primaryPopup != null) { // no commands menu on top of send-key popup
            return;
        }
        // A null secondaryPopup means no menu is open, so one is built; otherwise this click
        // closes it.
        if (activity.secondaryPopup == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.execute_command_popup, null);
            ListView commandsList = (ListView) layout.findViewById(R.id.commands_list);
            final List commands = activity.populateCommandList(commandsList);
            commandsList.setOnItemClickListener(new CommandItemClickListener(this, commands));
            // The last argument makes the popup focusable; together with the background drawable
            // and the outside-touchable flag, a tap outside dismisses it.
            PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new CommandPopupDismissListener(this));
            popupWindow.showAsDropDown(activity.executeCommandButton, -10, 15);
            popupWindow.setClippingEnabled(true);
            popupWindow.update();
            // Stored after showing; from now on the send-key button ignores clicks until dismissal
            // clears this field.
            activity.secondaryPopup = popupWindow;
        } else {
            activity.hidePopup();
        }
    }
}
