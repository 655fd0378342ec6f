/*
 * Posted with a delay after a tap. It runs the view's pending action and then clears it, so a
 * later tap can replace that action before it fires.
 */
package com.prileza.wsmguest.ui.views;

final class PendingActionRunnable implements Runnable {
	final RemoteDesktopImageView view;

	PendingActionRunnable(RemoteDesktopImageView r) {
		view = r;
	}

	@Override
	public final void run() {
		if (view.pendingRunnable != null) {
			view.pendingRunnable.run();
			view.pendingRunnable = null;
		}
	}
}
