/*
 * Click handler for one profile row: any click passes the fragment's myCloudText label to
 * selectProfile, which stores that label's text as the profile, saves and closes the screen.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.view.View;

final class MyCloudProfileClickListener implements View.OnClickListener
{

    final CommunicationProfileFragment fragment;


    MyCloudProfileClickListener( final CommunicationProfileFragment communicationProfileFragment )
    {
        this.fragment = communicationProfileFragment;
    }

    @Override
    public final void onClick( final View v )
    {
        fragment.selectProfile( fragment.myCloudText );
    }
}
