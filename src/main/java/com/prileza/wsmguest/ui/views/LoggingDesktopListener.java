/*
 * The default InputEventListener that RemoteDesktopImageView holds until setListener replaces it.
 * Each callback only logs the event name and its desktop coordinates at verbose level through
 * WLog.
 */
package com.prileza.wsmguest.ui.views;

import com.prileza.utils.common.WLog;

final class LoggingDesktopListener implements InputEventListener {
	final RemoteDesktopImageView view;

	LoggingDesktopListener(RemoteDesktopImageView r) {
		view = r;
	}

	@Override
	public final void onLeftClick(int x, int y) {
		// Coordinates come from the cursor's desktop point, not from the touch position.
		WLog.v("onLeftClick # " + x + ":" + y);
	}

	@Override
	public final void onScroll(int x, int y, int dir) {
		// dir is the signed step count from a two-finger vertical move, so any nonzero move gives
		// at least one step.
		WLog.v("onScroll # " + x + ":" + y + " " + dir);
	}

	@Override
	public final void onLeftDoubleClick(int x, int y) {
		WLog.v("onLeftDoubleClick # " + x + ":" + y);
	}

	@Override
	public final void onRightClick(int x, int y) {
		WLog.v("onRightClick # " + x + ":" + y);
	}

	@Override
	public final void onRightDoubleClick(int x, int y) {
		WLog.v("onRightDoubleClick # " + x + ":" + y);
	}

	@Override
	public final void onCursorMove(int x, int y) {
		WLog.v("onCursorMove # " + x + ":" + y);
	}

	@Override
	public final void onPositionCursor(int x, int y) {
		// Sent when a double tap drags past the touch slop. onHoldAndMove follows on each move,
		// and onDepositionCursor follows on release.
		WLog.v("onPositionCursor # " + x + ":" + y);
	}

	@Override
	public final void onDepositionCursor(int x, int y) {
		WLog.v("onDepositionCursor # " + x + ":" + y);
	}

	@Override
	public final void onHoldAndMove(int x, int y) {
		WLog.v("onHoldAndMove # " + x + ":" + y);
	}

	@Override
	public final void onPositionCursorRight(int x, int y) {
		// The same drag sequence, started by a double tap with two fingers down.
		WLog.v("onPositionCursorRight # " + x + ":" + y);
	}

	@Override
	public final void onDepositionCursorRight(int x, int y) {
		WLog.v("onDepositionCursorRight # " + x + ":" + y);
	}

	@Override
	public final void onHoldAndMoveRight(int x, int y) {
		WLog.v("onHoldAndMoveRight # " + x + ":" + y);
	}
}
