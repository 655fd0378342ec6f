/*
 * Edits display settings through fit-to-screen and progressive checkboxes, plus a five-position
 * picture quality seek bar with a text description. The phonebook stores quality as a number:
 * onPhonebookLoaded folds that number into a seek bar position, and qualityFromLevel turns a
 * position back into a number. PictureQualityListener writes seek bar changes. The position also
 * decides whether the progressive box is editable and which description is shown.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prileza.utils.XmlConfigPhbook;
import com.prileza.wsmguest.ui.fragments.DetailsReceiver;
import com.prileza.wsmguest.v18.R;

public final class DisplayFragment extends OptionsDetailsFragment implements DetailsReceiver
{

    protected CheckBox                        fitToScreenBox;
    protected CheckBox                        progressiveBox;
    protected SeekBar                         qualitySeekBar;
    /**
     * Built when the field is initialized with this fragment; it reads qualitySeekBar,
     * progressiveBox and phonebook, so those must be set before the bar can fire.
     */
    protected SeekBar.OnSeekBarChangeListener qualityListener = new PictureQualityListener( this );
    protected TextView                        qualityDescription;

    @Override
    public final View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        final View view = inflater.inflate( R.layout.nav_options_details_display, container, false );

        fitToScreenBox = (CheckBox) view.findViewById( R.id.display_size_to_full_screen );
        fitToScreenBox.setOnCheckedChangeListener( checkedListener );

        progressiveBox = (CheckBox) view.findViewById( R.id.display_progressive_quality );
        progressiveBox.setOnCheckedChangeListener( checkedListener );

        qualitySeekBar = (SeekBar) view.findViewById( R.id.picture_quality );
        qualitySeekBar.setOnSeekBarChangeListener( qualityListener );

        qualityDescription = (TextView) view.findViewById( R.id.picture_quality_description );

        return view;
    }

    @Override
    protected final void onPhonebookLoaded( final XmlConfigPhbook phonebook )
    {
        // Code 41 shows checked; onCheckChanged writes 41 or 42.
        fitToScreenBox.setChecked( phonebook.getWindowFit() == 41 );

        progressiveBox.setChecked( phonebook.getRCPictureProgressive() );

        final int quality = phonebook.getRCPictureQuality();

        // Stored values fold into ranges, so the mapping is lossy. Example: a stored 75 falls in
        // the up-to-90 branch and becomes position 1, and writing back from there stores 90, not
        // 75. Values 91 to 99 and anything above 101 land on position 4.
        int qualityLevel;

        // map the stored quality value back to a seek bar position
        if ( quality == 101 )
            qualityLevel = 4;
        else if ( quality == 100 )
            // full quality
            qualityLevel = 0;
        else if ( quality <= 40 )
            // high loss
            qualityLevel = 3;
        else if ( quality <= 50 )
            // middle loss
            qualityLevel = 2;
        else if ( quality <= 90 )
            // low loss
            qualityLevel = 1;
        else
            qualityLevel = 4;

        // Android only notifies qualityListener when the position actually changes, so the two
        // calls below refresh the description and the progressive box even when the loaded
        // position equals the current one.
        qualitySeekBar.setProgress( qualityLevel );
        showQualityDescription( qualityLevel );
        setProgressiveEnabled( qualityLevel );
    }

    @Override
    protected final void onCheckChanged( final View view, final boolean isChecked )
    {
        switch ( view.getId() )
        {
            case R.id.display_size_to_full_screen:
                phonebook.setWindowFit( isChecked ? 41 : 42 );
                phonebook.save();
                break;

            case R.id.display_progressive_quality:
                phonebook.setRCPictureProgressive( isChecked );
                phonebook.save();
                break;
        }
    }

    /**
     * Inverse of the load mapping for positions 0 to 3; every other position, including 4, gives
     * 101. Round trips: 0 to 100 to 0, 3 to 40 to 3, 4 to 101 to 4.
     */
    protected static int qualityFromLevel( final int level )
    {
        if ( level == 0 )
            return 100;
        else if ( level == 1 )
            return 90;
        else if ( level == 2 )
            return 50;
        else if ( level == 3 )
            return 40;
        else
            return 101;
    }

    /**
     * Progressive can only be edited at positions 1 to 3; positions 0 and 4 disable it.
     */
    final void setProgressiveEnabled( final int qualityLevel )
    {
        final boolean enabled = qualityLevel != 0 && qualityLevel != 4 ;

        progressiveBox.setEnabled( enabled );
    }

    /**
     * Position 4 shows the color-reduction text; any value outside 1 to 4 falls through to the
     * full-quality text.
     */
    protected final void showQualityDescription( final int qualityLevel )
    {
        final int descriptionId;

        if ( qualityLevel == 4 )
            descriptionId = R.string.options_display_text_color_reduction;
        else if (qualityLevel == 3)
            descriptionId = R.string.options_display_text_lossy_compression_high;
        else if (qualityLevel == 2)
            descriptionId = R.string.options_display_text_lossy_compression_medium;
        else if (qualityLevel == 1)
            descriptionId = R.string.options_display_text_lossy_compression_low;
        else
            descriptionId = R.string.options_display_text_full_quality;

        qualityDescription.setText( getString( descriptionId ) );
    }
}
