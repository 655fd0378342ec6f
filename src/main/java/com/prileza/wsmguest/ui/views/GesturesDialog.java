/*
 * A dialog that picks its theme and layout with DeviceInfo.isLargeScreen. Large screens get a
 * translucent fullscreen theme and a gesture list filled by GestureAdapter, while others get a
 * black no-title theme and a message layout. In both cases the continue button gets a
 * ContinueClickListener, and because back cannot cancel the dialog, that button saves the choice
 * before it closes.
 */
package com.prileza.wsmguest.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.prileza.wsmguest.utils.DeviceInfo;
import com.prileza.wsmguest.ui.adapters.GestureAdapter;
import com.prileza.wsmguest.v18.R;

public final class GesturesDialog extends Dialog {

	public GesturesDialog(Context ctx) {
		// This screen check must agree with the one in onCreate so that the theme matches the
		// layout.
		super(ctx, DeviceInfo.isLargeScreen(ctx) ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (DeviceInfo.isLargeScreen(getContext())) {
			setContentView(R.layout.gestures_dialog);
			ListView list = (ListView) findViewById(R.id.gestures_list);
			list.setAdapter(new GestureAdapter(getContext()));
		} else {
			setContentView(R.layout.gestures_message);
		}

		setCancelable(false);
		findViewById(R.id.continue_button)
				.setOnClickListener(new ContinueClickListener(this));
	}
}
