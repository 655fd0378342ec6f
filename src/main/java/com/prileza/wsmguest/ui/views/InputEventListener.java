package com.prileza.wsmguest.ui.views;

/**
 * Receives the input actions produced by the remote desktop view.
 */
public interface InputEventListener {

    /**
     * All coordinates are in remote desktop pixels.
     */
    void onLeftClick(int x, int y);

    void onLeftDoubleClick(int x, int y);

    void onRightClick(int x, int y);

    void onRightDoubleClick(int x, int y);

    void onCursorMove(int x, int y);

    void onPositionCursor(int x, int y);

    void onDepositionCursor(int x, int y);

    void onHoldAndMove(int x, int y);

    void onPositionCursorRight(int x, int y);

    void onDepositionCursorRight(int x, int y);

    void onHoldAndMoveRight(int x, int y);

    void onScroll(int x, int y, int steps);
}
