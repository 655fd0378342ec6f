package com.prileza.wsmguest.model;

/**
 * One row of the options list: a title string, an icon and the option page it opens.
 */
public final class ResourceItem {

    /**
     * Both are resource ids. With no setters, an item never changes after construction.
     */
    private int titleRes, iconRes;
    private OptionType optionType;

    public ResourceItem(final int titleRes, final int iconRes, final OptionType optionType) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.optionType = optionType;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final OptionType getOptionType() {
        return optionType;
    }
}
