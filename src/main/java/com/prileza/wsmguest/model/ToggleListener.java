/*
 * Callback that receives the new state when something is toggled.
 */
package com.prileza.wsmguest.model;

public interface ToggleListener {

    public void onToggled(final boolean toggled);
}
