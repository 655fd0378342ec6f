package com.prileza.wsmguest.ui.views;

import android.graphics.Point;

/**
 * Sends the cursor's current desktop position to the input listener
 * as a mouse move, then lets the view update itself.
 */
final class CursorUpdateTask implements Runnable {

    final RemoteDesktopImageView view;

    CursorUpdateTask(RemoteDesktopImageView imageView) {
        view = imageView;
    }

    @Override
    public final void run() {
        // The view's matrix maps desktop to view coordinates; the overlay's view-space position is
        // mapped back here before being sent.
        Point p = view.cursorController.toDesktopPoint();
        view.listener.onCursorMove(p.x, p.y);
        // Runs after the move is reported, so the adjustment is reset only once the listener has
        // the new position.
        view.resetAdjustment();
    }

}
