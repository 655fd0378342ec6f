package com.prileza.wsmguest.ui.views;

/**
 * Receives the input actions produced by the remote desktop view.
 */
public interface InputEventListener {

    /**
     * All coordinates are in remote desktop pixels unless a method says otherwise.
     */
    void onMouseDown(int mouseX, int mouseY);

    void onMouseUp(int mouseX, int mouseY);

    void onRightClick(int mouseX, int mouseY);

    void onDoubleClick(int mouseX, int mouseY);

    void onMouseMove(int x, int y);

    void onDrag(int x, int y);

    void onScaleStart(int focusX, int focusY);

    void onScaleChange(int focusX, int focusY);

    void onScroll(int mouseX, int mouseY, int distance);

    /**
     * Key events carry a key code and flags rather than a position.
     */
    void onKeyDown(int vk, int flags);

    void onKeyUp2(int vk, int flags);

    void onHold(int holdX, int holdY);
}
