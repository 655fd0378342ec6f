/*
 * Handles a tap on an entry of the command popup: the entry's stored value is mapped to a command
 * code, the activity runs that command, and the popup is hidden.
 */
package com.prileza.wsmguest.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

final class CommandItemClickListener implements AdapterView.OnItemClickListener {

    final ExecuteCommandPopupClickListener parent;
    /**
     * Values behind the list rows, as returned by populateCommandList; it is indexed by the
     * clicked position, so it must line up with the adapter's rows.
     */
    final List commands;

    CommandItemClickListener(ExecuteCommandPopupClickListener parent, List commands) {
        this.parent = parent;
        this.commands = commands;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        int command = 0;
        // map the list entry's value to the command code to run
        switch ((Integer) commands.get(position)) {
            case 64:
                command = 5;
                break;
            case 128:
                command = 2;
                break;
            case 256:
                command = 1;
                break;
            case 1024:
                command = 4;
                break;
            case 2097152:
                command = 3;
                break;
            // This value returns early, so no command runs and the popup stays open.
            case 33554432:
                return;
            case 33554496:
                command = 6;
                break;
            // Any unlisted value leaves command at 0, so runCommand(0) is called and the popup is
            // hidden.
            default:
                break;
        }
        parent.activity.runCommand(command);
        parent.activity.hidePopup();
    }
}
