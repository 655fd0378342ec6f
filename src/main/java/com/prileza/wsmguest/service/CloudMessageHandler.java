/*
 * Android Handler that hands each MyCloudService message to every registered CloudMessageListener.
 * Its constructor also registers a CloudEventForwarder, so MyCloudService sees every message too.
 */
package com.prileza.wsmguest.service;

import android.os.Handler;
import android.os.Message;

final class CloudMessageHandler extends Handler {
  final MyCloudService service;
  final CloudEventForwarder forwarder;

  CloudMessageHandler(MyCloudService service) {
    this.service = service;

    forwarder = new CloudEventForwarder(this, service);
    MyCloudService.addListener(forwarder);
  }

  @Override
  final public void handleMessage(Message msg) {
    int count = MyCloudService.listeners.size();

    if (count > 0) {
      CloudMessageListener[] listeners = new CloudMessageListener[count];
      // Copying to an array first lets a listener add or remove listeners inside onMessage without
      // disturbing this loop.
      MyCloudService.listeners.toArray(listeners);

      for (int i = 0; i < count; i++) {
        CloudMessageListener listener = listeners[i];

        listener.onMessage(msg);
      }
    }
  }
}
