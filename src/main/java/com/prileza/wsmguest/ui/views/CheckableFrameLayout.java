/*
 * A FrameLayout that keeps a checked flag so code that works with Checkable views can read, set or
 * toggle it; setting it only stores the value, with no redraw or drawable state update here.
 */
package com.prileza.wsmguest.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

	private boolean checked;

	public CheckableFrameLayout(Context context) {
		super(context);
	}

	public CheckableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public void toggle() {
		// toggle goes through setChecked, so a subclass override of setChecked also sees toggles.
		setChecked(!checked);
	}
}
