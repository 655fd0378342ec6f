/*
 * Listener registered by DesktopMessageHandler so that every desktop message it dispatches also
 * reaches RemoteDesktopService.handleMessage on the service.
 */
package com.prileza.wsmguest.service;

import android.os.Message;

final class DesktopEventForwarder implements DesktopSessionListener {
  final DesktopMessageHandler handler;
  final RemoteDesktopService service;

  DesktopEventForwarder(DesktopMessageHandler handler, RemoteDesktopService service) {
    this.handler = handler;
    this.service = service;
  }

  @Override
  public final void onMessage(Message msg) { handler.service.handleMessage(msg); }
}
