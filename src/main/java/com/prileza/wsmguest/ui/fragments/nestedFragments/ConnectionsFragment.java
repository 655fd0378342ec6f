/*
 * Master list of live remote-desktop sessions. newAdapter builds one entry for each active control
 * with a non-zero session mask and picks a TCP or myCloud icon from the profile text. When the
 * selected entry no longer appears, it drops the selection anchor and clears the details pane.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.text.TextUtils;

import com.prileza.utils.XmlConfigPhbook;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.model.ConnectionEntry;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.service.RemoteDesktopService;
import com.prileza.wsmguest.ui.adapters.SeparatedListAdapter;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import java.util.LinkedList;
import java.util.List;

public class ConnectionsFragment extends MasterListFragment {

    private static boolean debugLog = false;

    public ConnectionsFragment() {
        emptyTextRes = R.string.no_connections;
        anchor = MainTab.CONNECTIONS;
        setListKey("connections");
    }

    @Override
    protected final SeparatedListAdapter newAdapter() {
        if (debugLog)
            WLog.v("NavConnectionsFragment: " + "createAdapter");

        String anchor = getSelectionAnchor();
        boolean anchorFound = false;
        List items = new LinkedList();
        // With no current service the list stays empty, and the anchor is reset below.
        if (RemoteDesktopService.getCurrentService() != null) {
            List active = RemoteDesktopService.getActiveControls();
            for (int i = 0; i < active.size(); i++) {
                WGuestControl ctr = (WGuestControl) active.get(i);
                // Null controls and controls with a zero session mask are skipped.
                if (ctr != null && ctr.getSessionMask() != 0) {
                    XmlConfigPhbook connProps = ctr.connectionProps();
                    String addr = connProps.getProfile();
                    // Only the exact profile string "TCP/IP (TCP)" gets the TCP icon; any other
                    // profile gets the myCloud icon.
                    ConnectionEntry connectionEntry = createProfileItem(
                            connProps.getAddress(), addr, ctr.getKey(), addr.equals("TCP/IP (TCP)") ?
                                    R.drawable.phbook_tcp : R.drawable.phbook_mycloud);
                    if (anchor.equals(connectionEntry.getDisplayName()))
                        anchorFound = true;
                    items.add(connectionEntry);
                }
            }
        }
        // For example, if the anchor is "Office" and no entry is displayed as "Office", the anchor
        // is cleared and the details pane emptied; an empty anchor needs no action.
        if (!anchorFound && !TextUtils.isEmpty(anchor)) {
            setSelectionAnchor("");
            getMainActivity().clearDetailsPane();
        }
        // An empty list also clears the anchor, but leaves the details pane as it is.
        if (items.size() <= 0)
            setSelectionAnchor("");
        return createAdapter(items);
    }
}
