/*
 * Click handler for the other profile row: any click passes the fragment's tcpText label to
 * selectProfile, which stores that text as the profile, saves and closes the screen.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.view.View;

final class TcpProfileClickListener implements View.OnClickListener
{

    final CommunicationProfileFragment fragment;


    TcpProfileClickListener( final CommunicationProfileFragment communicationProfileFragment )
    {
        this.fragment = communicationProfileFragment;
    }

    @Override
    public final void onClick( final View v )
    {
        fragment.selectProfile( fragment.tcpText );
    }
}
