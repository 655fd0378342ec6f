/*
 * Describes one row of a connection list: name, numeric id, optional alias, protocol, category and
 * the icon resources to draw. The base constructor looks up the live control for the id, reads its
 * session mask and picks a session icon from it. The other two constructors run the base one
 * first, then overwrite the icon and protocol. Entries sort by name ignoring case, and
 * getDisplayName builds the visible label from the alias, or from the name plus protocol.
 */
package com.prileza.wsmguest.model;

import android.text.TextUtils;

import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

public final class ConnectionEntry implements Comparable {

    private String name;
    private int id, sessionMask, iconRes, sessionIconRes;
    private boolean showSessionId = false;
    private String alias;
    private String protocol, category;

    public ConnectionEntry(final String name, final int id, final String alias) {
        this.showSessionId = false;
        this.name = name;
        this.id = id;

        int sessionMask = 0;
        // When no control exists for this id, the mask stays 0 and selects the no-session icon.
        WGuestControl control = WGuestControl.getControlByKey(id);
        if (control != null) {
            sessionMask = control.getSessionMask();
        }
        this.iconRes = R.drawable.pc_available;
        // Any nonzero mask counts as a connected session.
        this.sessionIconRes = sessionMask != 0 ? R.drawable.session_connected : R.drawable.session_none;
        this.sessionMask = sessionMask;
        this.alias = alias;
        this.protocol = "TCP/IP (TCP)";
    }

    public ConnectionEntry(final String name, final String protocol, final int id, final int iconRes) {
        // Passing an empty alias makes getDisplayName fall back to name plus protocol.
        this(name, id, "");
        this.iconRes = iconRes;
        this.protocol = protocol;
        // Only this constructor turns on the id suffix in the display name.
        this.showSessionId = true;
    }

    public ConnectionEntry(final String name, final String category, final String protocol, final int id, final int iconRes) {
        this(name, id, "");
        this.iconRes = iconRes;
        this.protocol = protocol;
        this.category = category;
    }

    public final String getDisplayName() {
        String sessionIdText = "";
        if (showSessionId) {
            sessionIdText = "#" + String.valueOf(id);
        }

        // Example: name PC1, protocol TCP/IP (TCP), id 3 with the suffix on gives PC1TCP/IP
        // (TCP)#3. With alias Office it gives Office#3. Name and protocol are joined with no
        // separator.
        return (TextUtils.isEmpty(alias)) ? name + protocol + sessionIdText : alias + sessionIdText;
    }

    public final String getName() {
        return name;
    }

    public final String getCategory() {
        return category;
    }


    @Override
    public final int compareTo(final Object another) {
        // Throws ClassCastException when given anything other than a ConnectionEntry.
        ConnectionEntry compared = (ConnectionEntry) another;
        return name.compareToIgnoreCase(compared.name);
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final int getSessionIconRes() {
        return sessionIconRes;
    }

    public final int getId() {
        return id;
    }

    public final int getSessionMask() {
        return sessionMask;
    }

    public final String getAlias() {
        return alias;
    }

    public final String getProtocol() {
        return protocol;
    }
}
