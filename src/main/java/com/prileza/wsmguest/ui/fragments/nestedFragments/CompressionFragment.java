/*
 * Shows the compression level as four radio buttons and keeps them in step with the phonebook's
 * integer compression code. onPhonebookLoaded maps the stored code to a checked button.
 * onCheckChanged maps a newly checked button back to a code and saves it. The two switches must
 * stay mirror images: 11 automatic, 12 none, 13 low, 14 high.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.prileza.utils.XmlConfigPhbook;
import com.prileza.wsmguest.ui.fragments.DetailsReceiver;
import com.prileza.wsmguest.v18.R;

public final class CompressionFragment extends OptionsDetailsFragment implements DetailsReceiver
{

    /**
     * Assigned in onCreateView; onPhonebookLoaded dereferences them, so it depends on the view
     * having been created first.
     */
    private RadioButton automaticButton, highButton, lowButton, noneButton;

    @Override
    public final View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        final View view = inflater.inflate( R.layout.nav_options_details_compression, container, false );

        automaticButton = (RadioButton) view.findViewById( R.id.compression_automatic );
        automaticButton.setOnCheckedChangeListener( checkedListener );

        highButton = (RadioButton) view.findViewById( R.id.compression_high );
        highButton.setOnCheckedChangeListener( checkedListener );

        lowButton = (RadioButton) view.findViewById( R.id.compression_low );
        lowButton.setOnCheckedChangeListener( checkedListener );

        noneButton = (RadioButton) view.findViewById( R.id.compression_none );
        noneButton.setOnCheckedChangeListener( checkedListener );

        return view;
    }

    @Override
    protected final void onPhonebookLoaded( final XmlConfigPhbook phonebook )
    {
        // A stored code outside 11 to 14 checks no button and leaves the phonebook value as it
        // was.
        switch ( phonebook.getCompressionLevel() )
        {
            case 11:
                automaticButton.setChecked( true );
                break;
            case 12:
                noneButton.setChecked( true );
                break;
            case 13:
                lowButton.setChecked( true );
                break;
            case 14:
                highButton.setChecked( true );
                break;
        }
    }

    @Override
    protected final void onCheckChanged( final View view, final boolean isChecked )
    {
        // Only a button turning on is written; events for a button turning off are ignored, so
        // each selection produces one write.
        if ( isChecked )
        {
            // Stays 0 if the view id matches none of the cases, and 0 is then stored.
            int compressionLevel = 0;

            switch ( view.getId() )
            {
                case R.id.compression_automatic:
                    compressionLevel = 11;
                    break;
                case R.id.compression_high:
                    compressionLevel = 14;
                    break;
                case R.id.compression_low:
                    compressionLevel = 13;
                    break;
                case R.id.compression_none:
                    compressionLevel = 12;
                    break;
            }

            // Example: tapping high stores 14, which a later load maps back to highButton.
            phonebook.setCompressionLevel( compressionLevel );
            phonebook.save();
        }
    }

}
