/*
 * Lists the entries of the options screen, pairing each with a title string resource and the
 * canonical name of the fragment that shows it. getFragmentClass turns that stored name back into
 * a Class on each call. When loading fails it logs and returns null, so callers must handle null.
 */
package com.prileza.wsmguest.model;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.ui.fragments.nestedFragments.AboutFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.CommunicationProfileFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.CompressionFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.ConnectionPropertiesFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.DesktopOptimizationFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.DisplayFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.EmptyFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.EncryptionPreferenceFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.KeyboardMouseFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.LicenseFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.LogOnCredentialsFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.MouseGestureInstructionsFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.MyCloudAccountFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.StartupActionsFragment;
import com.prileza.wsmguest.v18.R;

public enum OptionType {

    /**
     * Constant order matters. OptionsDetails writes the ordinal into a Parcel and reads it back by
     * index into values(). Reordering, inserting or removing constants changes which option a
     * parceled value maps to.
     */
    NONE(R.string.none_option, EmptyFragment.class.getCanonicalName()),
    LOG_ON(R.string.log_on_credentials_header, LogOnCredentialsFragment.class.getCanonicalName()),
    DISPLAY(R.string.display_header, DisplayFragment.class.getCanonicalName()),
    DESKTOP_OPTIMIZATION(R.string.desktop_optimization_header, DesktopOptimizationFragment.class.getCanonicalName()),
    KEYBOARD_MOUSE(R.string.keyboard_and_mouse_header, KeyboardMouseFragment.class.getCanonicalName()),
    COMPRESSION(R.string.compression_header, CompressionFragment.class.getCanonicalName()),
    ENCRYPTION_PREFERRED(R.string.encryption_preferred_header, EncryptionPreferenceFragment.class.getCanonicalName()),
    /**
     * This constant, SAVE_LOGS, IMPORT_SETTINGS and SUPPORT all resolve to EmptyFragment, like
     * NONE.
     */
    ENCRYPTION_MODES(R.string.encryption_mode_header, EmptyFragment.class.getCanonicalName()),
    STARTUP_ACTIONS(R.string.startup_actions_header, StartupActionsFragment.class.getCanonicalName()),
    MY_CLOUD(R.string.mycloud_acc_header, MyCloudAccountFragment.class.getCanonicalName()),
    ABOUT(R.string.about_header, AboutFragment.class.getCanonicalName()),
    MOUSE_GESTURE_INSTRUCTIONS(R.string.mouse_gestures_header, MouseGestureInstructionsFragment.class.getCanonicalName()),
    SAVE_LOGS(R.string.save_logs_header, EmptyFragment.class.getCanonicalName()),
    IMPORT_SETTINGS(R.string.save_logs_header, EmptyFragment.class.getCanonicalName()),
    SUPPORT(R.string.support_header, EmptyFragment.class.getCanonicalName()),
    COMMUNICATION_PROFILE(R.string.communication_profile_header, CommunicationProfileFragment.class.getCanonicalName()),
    CONNECTION_PROPERTIES(R.string.command_type_connection_properties, ConnectionPropertiesFragment.class.getCanonicalName()),
    /**
     * Shares ConnectionPropertiesFragment with CONNECTION_PROPERTIES and differs only in title.
     * Code that must tell them apart has to check the enum value, not the fragment class.
     */
    NEW_PHONEBOOK(R.string.command_type_new_phonebook, ConnectionPropertiesFragment.class.getCanonicalName()),
    LICENSE(R.string.license_header, LicenseFragment.class.getCanonicalName());

    private int titleRes;
    /**
     * Kept as a name rather than a Class. A fresh lookup happens on each call to getFragmentClass.
     */
    private String fragmentClassName;

    OptionType(final int titleRes, final String fragmentClassName) {

        this.titleRes = titleRes;
        this.fragmentClassName = fragmentClassName;
    }

    public final Class getFragmentClass() {
        Class result;

        try {
            // Because the catch takes any Exception, an unresolvable name or any other load error
            // ends as null rather than propagating.
            result = Class.forName(fragmentClassName);
        } catch (Exception e) {
            WLog.w("OptionType: error " + e.getMessage());
            result = null;
        }

        return result;
    }
}
