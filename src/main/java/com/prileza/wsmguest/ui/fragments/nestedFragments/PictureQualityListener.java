/*
 * Writes the picture quality each time the display seek bar position changes. It refreshes the
 * description and the progressive box, converts the position into a stored quality number and a
 * color code, and saves at once.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.widget.SeekBar;

final class PictureQualityListener implements SeekBar.OnSeekBarChangeListener
{

    final DisplayFragment fragment;

    PictureQualityListener( final DisplayFragment displayFragment )
    {
        this.fragment = displayFragment;
    }

    @Override
    public final void onProgressChanged( final SeekBar seekBar, final int progress, final boolean fromUser )
    {
        // Reads the bar's current progress, which here is the same value passed in as progress.
        fragment.showQualityDescription( fragment.qualitySeekBar.getProgress() );
        fragment.setProgressiveEnabled( fragment.qualitySeekBar.getProgress() );

        final int quality = DisplayFragment.qualityFromLevel( progress );
        fragment.phonebook.setRCPictureQuality( quality );

        // Only position 4 selects 45; every other position selects 44. Example: at position 2 this
        // stores quality 50 and colors 44.
        final int colors = ( progress == 4 ) ? 45 : 44;
        fragment.phonebook.setBitmapColors( colors );

        // Saves on every progress step rather than once at the end of a drag; the touch-tracking
        // callbacks below do nothing.
        fragment.phonebook.save();
    }

    @Override
    public final void onStartTrackingTouch( final SeekBar seekBar )
    {
    }

    @Override
    public final void onStopTrackingTouch( final SeekBar seekBar )
    {
    }
}
