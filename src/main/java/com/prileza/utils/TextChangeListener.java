/*
 * Callback given a view and its complete current text as a String on each change.
 */
package com.prileza.utils;

import android.view.View;

public interface TextChangeListener {
	
	public abstract void onTextValueChanged( View view, String newValue );	
	
}
