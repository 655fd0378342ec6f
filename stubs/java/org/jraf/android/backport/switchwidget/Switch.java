/*
 * Stand-in for the backport switch widget library, which no package registry serves: the
 * platform Switch does the same work on every Android version this app supports.
 */
package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {
    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
