/*
 * Runs as the pending action once the click timeout passes. It sends a left or right click at the
 * cursor only while the mode is still a single click, and then resets the mode.
 */
package com.prileza.wsmguest.ui.views;

import android.graphics.Point;

final class SingleTapRunnable implements Runnable {
	final RemoteDesktopImageView view;

	SingleTapRunnable(RemoteDesktopImageView r) {
		view = r;
	}

	@Override
	public final void run() {
		Point p;
		switch (view.mode) {
			case ACTION_MODE_CLICK:
				p = view.cursorController.toDesktopPoint();
				view.listener.onLeftClick(p.x, p.y);
				break;
			case ACTION_MODE_RCLICK:
				p = view.cursorController.toDesktopPoint();
				view.listener.onRightClick(p.x, p.y);
				break;
			default:
				// A second tap has already changed the mode, so that gesture's own handling resets
				// it.
				return;
		}
		view.mode = ActionMode.ACTION_MODE_NONE;
	}
}
