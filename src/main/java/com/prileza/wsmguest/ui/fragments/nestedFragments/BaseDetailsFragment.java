/*
 * Abstract base for the detail-pane fragments. Subclasses must render a Details object and restore
 * their state, and may override the empty reset and refresh hooks. Every subclass receives its
 * FragmentFactory through onSettingsChanged, which it cannot override because the method is final.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.model.SettingsListener;

public abstract class BaseDetailsFragment extends Fragment implements SettingsListener {

    /**
     * This is static and false, so logDebug prints nothing unless this value is changed in code.
     */
    private static boolean loggingEnabled = false;
    protected FragmentFactory fragmentClickListener;

    private static void logDebug(String msg) {
        if (BaseDetailsFragment.loggingEnabled) {
            WLog.v("GuestDetailsFragment: " + msg);
        }
    }

    public abstract void showDetails(Details details);

    public abstract void onRestoreState(Bundle savedInstanceState);

    public void onReset() {
    }

    @Override
    public final void onSettingsChanged(FragmentFactory factory) {
        logDebug("setOnFragmentClickListener");
        this.fragmentClickListener = factory;
    }

    public void onRefresh() {
    }

    /**
     * Returns null when the fragment is not attached; a host activity of any other type makes the
     * cast throw ClassCastException.
     */
    public final MainActivity getMainActivity() {
        logDebug("getMainActivity");
        Activity activity = this.getActivity();
        return activity == null ? null : (MainActivity) activity;
    }
}
