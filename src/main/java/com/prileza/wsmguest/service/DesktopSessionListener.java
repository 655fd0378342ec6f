/*
 * Callback through which DesktopMessageHandler delivers each RemoteDesktopService message.
 */
package com.prileza.wsmguest.service;

import android.os.Message;

public interface DesktopSessionListener {
    void onMessage(Message msg);
}
