/*
 * Shows a fixed instructions layout for mouse gestures. It ignores any Details it is given, has no
 * state to restore and reads no settings.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.ui.fragments.DetailsReceiver;
import com.prileza.wsmguest.v18.R;

public final class MouseGestureInstructionsFragment extends BaseDetailsFragment implements DetailsReceiver {
    @Override
    public final void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public final void showDetails(Details details) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container, because the framework adds it.
        View view = inflater.inflate(R.layout.nav_options_details_mouse_gesture_instructions, container, false);
        return view;
    }
}
