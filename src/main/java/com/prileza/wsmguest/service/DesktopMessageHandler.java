/*
 * Android Handler for RemoteDesktopService that delivers each message to a snapshot of the
 * service's session listeners, logging the code and each listener when debug logging is on. Its
 * constructor adds a DesktopEventForwarder, so the service handles its own messages as one of
 * those listeners.
 */
package com.prileza.wsmguest.service;

import android.os.Handler;
import android.os.Message;

final class DesktopMessageHandler extends Handler {
  final RemoteDesktopService service;

  DesktopMessageHandler(RemoteDesktopService service) {
    this.service = service;

    service.addSessionListener(new DesktopEventForwarder(this, service));
  }

  @Override
  final public void handleMessage(Message msg) {
    RemoteDesktopService.logDebug("RDS: code = " + msg.what);
    int count = service.sessionListeners.size();

    if (count > 0) {
      DesktopSessionListener[] listeners = new DesktopSessionListener[count];
      service.sessionListeners.toArray(listeners);

      for (int i = 0; i < count; i++) {
        DesktopSessionListener listener = listeners[i];
        RemoteDesktopService.logDebug("listener = " + listener);

        listener.onMessage(msg);
      }
    }
  }
}
