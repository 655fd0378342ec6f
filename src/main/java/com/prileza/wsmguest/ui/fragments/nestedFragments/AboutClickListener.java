/*
 * Turns a tap on one of the about screen's two legal rows into a request to open a bundled HTML
 * page. It picks the asset URL and title from the tapped view's id and hands them to the owning
 * fragment's fragmentClickListener. That listener is asked to create a NavOptionsDetailsHtmlViewer
 * fragment.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.text.TextUtils;
import android.view.View;

import com.prileza.wsmguest.AppFlavor;
import com.prileza.wsmguest.model.FragmentInfo;
import com.prileza.wsmguest.v18.R;

final class AboutClickListener implements View.OnClickListener
{

    /**
     * Host fragment; its fragmentClickListener is read on every click, not captured when this
     * listener is built.
     */
    final AboutFragment fragment;


    AboutClickListener( final AboutFragment aboutFragment )
    {
        this.fragment = aboutFragment;
    }

    @Override
    public final void onClick( final View v )
    {
        String url = null;
        String title = null;

        switch ( v.getId() )
        {
            case R.id.item_eula:
                // The app flavor decides which bundled license page opens; the title is the same
                // for both.
                url = AppFlavor.isWsmGuest()
                      ? "file:///android_asset/PrileZa_End_User_License_Agreement.htm"
                      : "file:///android_asset/Netop_Eula.htm";
                title = "End User License Agreement";
                break;

            case R.id.item_copyrights:
                url = "file:///android_asset/ThirdPartyCopyrights.htm";
                title = "Third Party Copyrights";
                break;
        }

        // A view with any other id leaves url null, which TextUtils.isEmpty treats as empty, so
        // nothing opens; nothing opens either while the fragment has no click listener.
        if ( !TextUtils.isEmpty( url ) && fragment.fragmentClickListener != null )
            fragment.fragmentClickListener.createFragment( new FragmentInfo( NavOptionsDetailsHtmlViewer.class,
                                                                           new NavOptionsDetailsHtmlViewer.HtmlViewerDetails( url, title ) ) );
    }
}
