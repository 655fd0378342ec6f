/*
 * Adapts Android's TextWatcher to TextChangeListener: every onTextChanged call forwards the view
 * fixed at construction and the whole current text, while the before and after hooks do nothing.
 */
package com.prileza.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public final class ViewTextWatcher implements TextWatcher
{
	/* ==========================================================================================
	   FIELDS
	   ========================================================================================== */
	 protected TextChangeListener listener;
	 protected View view;
	
	/* ==========================================================================================
	   CONSTRUCTOR & METHODS
	   ========================================================================================== */
	
	public ViewTextWatcher( View view, TextChangeListener listen ) {
		super();
		this.view = view;
		this.listener = listen;
	}

	public final void afterTextChanged(Editable arg0) {}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	/**
	 * Fires once per edit, so typing three characters gives three callbacks; listener must be
	 * non-null or this throws.
	 */
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		listener.onTextValueChanged( view, s.toString() );
	}

}
