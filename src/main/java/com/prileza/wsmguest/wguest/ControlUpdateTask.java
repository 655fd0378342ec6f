/*
 * Runnable that ends a connection on its control. It removes the session, notifies the remote
 * desktop, tells the service, then clears the connection, in that order.
 */
package com.prileza.wsmguest.wguest;

import com.prileza.wsmguest.service.RemoteDesktopService;

final class ControlUpdateTask implements Runnable {

    final WGuestControl control;

    ControlUpdateTask(WGuestControl guestControl) {
        control = guestControl;
    }

    @Override
    public final void run() {
        control.removeSession();
        control.notifyRemoteDesktop();
        RemoteDesktopService.onConnectionEnded(control);
        control.clearConnection();
    }
}
