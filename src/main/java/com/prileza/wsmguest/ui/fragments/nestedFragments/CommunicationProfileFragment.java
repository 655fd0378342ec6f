/*
 * Lets the user pick a communication profile by tapping one of two rows. The tapped row's label
 * text becomes the profile name, which is written to the phonebook and saved at once. The screen
 * then closes through the host activity's back handling. The two click listener classes only
 * forward to selectProfile, each passing its own label view.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.ui.fragments.DetailsReceiver;
import com.prileza.wsmguest.v18.R;

public final class CommunicationProfileFragment extends OptionsDetailsFragment implements DetailsReceiver
{

    /**
     * Label views whose visible text is the value stored as the profile; they are set in
     * onCreateView, before any row can be clicked.
     */
    TextView myCloudText, tcpText;
    String   profile;

    /**
     * The saved value is the label's displayed text, so changing that string resource changes what
     * gets stored. The host activity must be a MainActivity, or the cast throws after the save has
     * already happened.
     */
    protected final void selectProfile( final TextView selectedText )
    {
        profile = selectedText.getText().toString();
        phonebook.setProfile( profile );
        phonebook.save();
        ( (MainActivity) getActivity() ).onBackPressed();
    }

    @Override
    public final View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        final View content = inflater.inflate( R.layout.nav_options_details_communication_profile, container, false );

        myCloudText = (TextView) content.findViewById( R.id.options_communication_profile_mycloud_tv );
        tcpText = (TextView) content.findViewById( R.id.options_communication_profile_tcp_tv );

        ( (LinearLayout) content.findViewById( R.id.communication_profile_layout_myCloud ) ).setOnClickListener( new MyCloudProfileClickListener( this ) );
        ( (LinearLayout) content.findViewById( R.id.communication_profile_layout_tcp ) ).setOnClickListener( new TcpProfileClickListener( this ) );

        // This view is looked up by an id from another screen's naming and is null-checked, so the
        // layout may omit it; when it is present, the brand name fills the placeholder in the
        // example string.
        final TextView exampleTextView = (TextView) content.findViewById( R.id.options_mouse_gesture_instructions_tv_pan_screen_ex );
        if ( exampleTextView != null )
            exampleTextView.setText( String.format( getString( R.string.options_communication_profile_mycloud_ex ),
                                                    getString( R.string.brand_mycloud_name ) ) );
        return content;
    }
}
