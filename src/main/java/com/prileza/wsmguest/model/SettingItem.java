/*
 * Holds one row of a settings list: its label, whether it can be used, and a public selected flag.
 * The flag starts false and, having no setter, is written directly.
 */
package com.prileza.wsmguest.model;

public final class SettingItem {

    String label;
    boolean enabled;
    public boolean selected;

    public SettingItem(final String label, final boolean enabled) {
        this.label = label;
        this.enabled = enabled;
        selected = false;
    }

    public final String getLabel() {
        return label;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
