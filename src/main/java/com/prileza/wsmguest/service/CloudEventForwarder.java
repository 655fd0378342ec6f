/*
 * Listener that CloudMessageHandler registers in MyCloudService's static listener set, so each
 * dispatched message also reaches MyCloudService.handleMessage.
 */
package com.prileza.wsmguest.service;

import android.os.Message;

final class CloudEventForwarder implements CloudMessageListener {
  final CloudMessageHandler handler;
  final MyCloudService service;

  CloudEventForwarder(CloudMessageHandler handler, MyCloudService service) {
    this.handler = handler;
    this.service = service;
  }

  @Override
  public final void onMessage(Message msg) { MyCloudService.handleMessage(msg); }
}
