/*
 * A placeholder details pane that only inflates an empty layout. It inherits all phonebook and
 * check handling from OptionsDetailsFragment without overriding any of it, and unlike its sibling
 * panes it is not final, so it can be subclassed.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prileza.wsmguest.ui.fragments.DetailsReceiver;
import com.prileza.wsmguest.v18.R;

public class EmptyFragment extends OptionsDetailsFragment implements DetailsReceiver
{

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.nav_options_details_empty, container, false );
    }

}
