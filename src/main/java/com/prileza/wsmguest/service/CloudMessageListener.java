/*
 * Callback through which CloudMessageHandler delivers each MyCloudService message.
 */
package com.prileza.wsmguest.service;

import android.os.Message;

public interface CloudMessageListener {
    void onMessage(Message msg);
}
