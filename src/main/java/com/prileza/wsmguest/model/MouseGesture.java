/*
 * Lists nine mouse gestures, each paired with an illustration drawable, a title string and an
 * instructions string. The three resource ids are set once per constant and read back through
 * getters.
 */
package com.prileza.wsmguest.model;

import com.prileza.wsmguest.v18.R;

public enum MouseGesture {

    /**
     * Arguments come in icon, title, instructions order. This differs from MainTab, where the
     * title comes first.
     */
    PAN_SCREEN(R.drawable.gesture_pan_screen, R.string.pan_screen_title,
            R.string.options_mouse_gesture_instructions_ledg_pan_screen_ex),
    ZOOM(R.drawable.gesture_zoom, R.string.zoom_title, R.string.options_mouse_gesture_instructions_ledg_zoom_screen_ex),
    POSITION_MOUSE(R.drawable.gesture_position_mouse, R.string.position_mouse_title,
            R.string.options_mouse_gesture_instructions_ledg_position_mouse_ex),
    MOVE_MOUSE(R.drawable.gesture_move_mouse, R.string.move_mouse_title,
            R.string.options_mouse_gesture_instructions_ledg_move_mouse_ex),
    LEFT_CLICK(R.drawable.gesture_left_click, R.string.left_mouse_title,
            R.string.options_mouse_gesture_instructions_ledg_left_mouse_click_ex),
    RIGHT_CLICK(R.drawable.gesture_right_click, R.string.right_mouse_title,
            R.string.options_mouse_gesture_instructions_ledg_right_mouse_click_ex),
    CLICK_AND_HOLD(R.drawable.gesture_click_and_hold, R.string.click_mouse_hold_title,
            R.string.options_mouse_gesture_instructions_ledg_click_mouse_and_hold_ex),
    VERTICAL_SCROLL(R.drawable.gesture_vertical_scroll, R.string.vertical_scroll_title,
            R.string.options_mouse_gesture_instructions_ledg_vertical_scroll_ex),
    SIZE_MOUSE(R.drawable.gesture_size_mouse, R.string.size_mouse_title,
            R.string.options_mouse_gesture_instructions_ledg_size_mouse_ex);

    /**
     * All three are Android resource ids and must be resolved through resources before display.
     */
    private int iconRes, titleRes, instructionsRes;

    /**
     * Enum constructors run once per constant, when the enum class is first initialised.
     */
    MouseGesture(final int iconRes, final int titleRes, final int instructionsRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.instructionsRes = instructionsRes;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    public final int getInstructionsRes() {
        return instructionsRes;
    }

}
