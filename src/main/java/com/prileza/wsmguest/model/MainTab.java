/*
 * Lists the app's five main tabs. Each ties a title string resource, a selector drawable for its
 * icon, the fragment class that fills the tab, and a string resource used as its tag. All values
 * are fixed when the constant is built and are only read back through getters.
 */
package com.prileza.wsmguest.model;

import com.prileza.wsmguest.ui.fragments.ConnectionsDynamicDoubleListFragment;
import com.prileza.wsmguest.ui.fragments.MyCloudDynamicDoubleListFragment;
import com.prileza.wsmguest.ui.fragments.OptionsDoubleListFragment;
import com.prileza.wsmguest.ui.fragments.PhonebookDoubleListFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.QuickConnectRootFragment;
import com.prileza.wsmguest.v18.R;

public enum MainTab {

    /**
     * Each constant gives title, icon selector, fragment class, then tag resource, in the
     * constructor's parameter order.
     */
    MY_CLOUD(R.string.title_tab_mycloud, R.drawable.tab_mycloud_selector, MyCloudDynamicDoubleListFragment.class,
            R.string.cloud_tag),
    QUICK_CONNECTION(R.string.title_tab_quick_connect, R.drawable.tab_quick_connect_selector, QuickConnectRootFragment.class,
            R.string.qc_tag),
    PHONEBOOK(R.string.title_tab_phonebook, R.drawable.tab_phonebook_selector, PhonebookDoubleListFragment.class,
            R.string.phonebook_tag),
    CONNECTIONS(R.string.title_tab_connections, R.drawable.tab_connections_selector,
            ConnectionsDynamicDoubleListFragment.class, R.string.connections_tag),
    OPTIONS(R.string.title_tab_options, R.drawable.tab_options_selector, OptionsDoubleListFragment.class,
            R.string.pref_tag);

    private int titleRes;
    private int iconRes;
    private Class fragmentClass;
    /**
     * tagRes holds the resource id of the tag string, not the tag text itself.
     */
    private int tagRes, flag;

    MainTab(final int titleRes, final int iconRes, final Class fragmentClass, final int tagRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.fragmentClass = fragmentClass;
        this.tagRes = tagRes;
        flag = 1;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final Class getFragmentClass() {
        return fragmentClass;
    }

    public final int getTagRes() {
        return tagRes;
    }
}
