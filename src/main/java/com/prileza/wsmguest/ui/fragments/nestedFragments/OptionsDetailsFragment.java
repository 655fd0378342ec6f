/*
 * Base details pane for phonebook options. On attach it takes the phonebook config from the
 * activity's last fragment when that fragment is a PhonebookOptionsDoubleListFragment. Once the
 * view exists, it reads details from the fragment arguments and, if a phonebook was found, passes
 * it to onPhonebookLoaded. Subclasses react through the empty hooks onPhonebookLoaded,
 * onCheckChanged and onTextValueChanged, and can attach the shared focus and checked listeners to
 * their own views.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.prileza.utils.TextChangeListener;
import com.prileza.utils.XmlConfigPhbook;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.model.OptionsDetails;
import com.prileza.wsmguest.ui.fragments.DetailsReceiver;
import com.prileza.wsmguest.ui.fragments.PhonebookOptionsDoubleListFragment;

public class OptionsDetailsFragment extends BaseDetailsFragment implements
        TextChangeListener, DetailsReceiver {

    private static boolean debugEnabled = false;

    protected OptionsDetails details;

    /**
     * Empties an EditText each time it gains focus.
     */
    protected View.OnFocusChangeListener focusListener = new ClearOnFocusListener(this);

    /**
     * Forwards each toggle to onCheckChanged.
     */
    protected CompoundButton.OnCheckedChangeListener checkedListener = new ForwardingCheckedChangeListener(this);

    protected XmlConfigPhbook phonebook;

    private static void logDebug(String msg) {
        if (debugEnabled)
            WLog.v("NavOptionsDetails: " + msg);
    }

    protected void onCheckChanged(View view, boolean isChecked) {}

    @Override
    public final void onRestoreState(Bundle state) {
        logDebug("setDetails(Bundle details)");
        // A null bundle, or a bundle with no parcelable under this key, leaves details unchanged.
        if (state != null)
            showDetails((Details) state.getParcelable("details_option_class_bundle"));
    }

    @Override
    public void onTextValueChanged(View view, String str) {
    }

    protected void onPhonebookLoaded(XmlConfigPhbook phonebook) {}

    @Override
    public final void showDetails(Details details) {
        logDebug("setDetails(Details details)");

        if (details != null) {
            // The cast throws ClassCastException for any Details that is not an OptionsDetails.
            this.details = (OptionsDetails) details;
            Log.d("WsmGuest", "NavOptionsDetails filename: " + ((OptionsDetails) details).getValue());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        logDebug("onAttach");
        super.onAttach(activity);

        // The cast assumes the host activity is a MainActivity; when the last fragment is not the
        // options list, phonebook is not assigned.
        Fragment fragment = ((MainActivity) activity).getLastFragment();
        if (fragment instanceof PhonebookOptionsDoubleListFragment) {
            phonebook = ((PhonebookOptionsDoubleListFragment) fragment).getPhonebookConfig();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logDebug("onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Arguments are applied before the phonebook hook, so details is already set when
        // onPhonebookLoaded runs.
        onRestoreState(getArguments());
        if (phonebook == null) {
            WLog.w("Options: Can't load data from phonebook, it is null");
        } else {
            onPhonebookLoaded(phonebook);
        }
    }
}
