/*
 * Shows the about screen by inflating a fixed layout and wiring its two legal rows to one shared
 * AboutClickListener. It then fills app and device facts from DeviceInfo into labelled text views.
 * All of this happens in onViewCreated, once the layout exists. The DetailsReceiver callbacks are
 * empty, so details pushed to this screen and saved state have no effect on it.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prileza.wsmguest.utils.DeviceInfo;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.ui.fragments.DetailsReceiver;
import com.prileza.wsmguest.v18.R;

public final class AboutFragment extends BaseDetailsFragment implements DetailsReceiver
{

    @Override
    public final View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.nav_options_details_about, container, false );
    }

    @Override
    public final void onViewCreated( final View view, final Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        // Unlike the info text views below, these two rows are not null-checked, so the layout
        // must contain both ids or setOnClickListener throws.
        final View eula = view.findViewById( R.id.item_eula );
        final View copyrights = view.findViewById( R.id.item_copyrights );

        // One listener instance serves both rows and tells them apart by view id.
        final AboutClickListener listener = new AboutClickListener( this );
        eula.setOnClickListener( listener );
        copyrights.setOnClickListener( listener );

        final TextView tvProgramVersion = (TextView) view.findViewById( R.id.options_about_tv_program_version );
        // Each info field is null-checked, so a layout variant that leaves out a row just skips
        // that value.
        if ( tvProgramVersion != null )
            tvProgramVersion.setText( getString( R.string.misc_version ) + ": " + DeviceInfo.getAppVersion( getActivity() ) );

        final TextView tvPlatform = (TextView) view.findViewById( R.id.options_about_info_platform_val );
        if ( tvPlatform != null )
            tvPlatform.setText( getString( DeviceInfo.isLargeScreen( getActivity() ) ? R.string.misc_platform_tablet : R.string.misc_platform_phone ) );

        final TextView tvOsVersion = (TextView) view.findViewById( R.id.options_about_info_os_version_val );
        if ( tvOsVersion != null )
            tvOsVersion.setText( DeviceInfo.getOsVersion() + " (API: " + String.valueOf( DeviceInfo.getSdkVersion() ) + ")" );

        final TextView tvOsCodename = (TextView) view.findViewById( R.id.options_about_info_os_codename_val );
        if ( tvOsCodename != null )
            tvOsCodename.setText( DeviceInfo.getAndroidCodename() );

        final TextView tvManufacturer = (TextView) view.findViewById( R.id.options_about_info_manufacturer_val );
        if ( tvManufacturer != null )
            tvManufacturer.setText( DeviceInfo.getManufacturer() );

        final TextView tvModelId = (TextView) view.findViewById( R.id.options_about_info_model_id_val );
        if ( tvModelId != null )
            tvModelId.setText( DeviceInfo.getDeviceModel() );

        final TextView tvUserMemory = (TextView) view.findViewById( R.id.options_about_info_user_memory_val );
        if ( tvUserMemory != null )
            tvUserMemory.setText( DeviceInfo.getAvailableMemory( getActivity() ) );

        final TextView tvFreeDiskSpace = (TextView) view.findViewById( R.id.options_about_info_free_disk_space_val );
        if ( tvFreeDiskSpace != null )
            tvFreeDiskSpace.setText( DeviceInfo.getAvailableStorage( getActivity() ) );

        final TextView tvIPAddress = (TextView) view.findViewById( R.id.options_about_info_ip_address_val );
        if ( tvIPAddress != null )
            tvIPAddress.setText( DeviceInfo.getIpAddress( getActivity() ) );

        final TextView tvMacAddress = (TextView) view.findViewById( R.id.options_about_info_mac_address_val );
        // The MAC address is looked up only for the interface named "wlan0".
        if ( tvMacAddress != null )
            tvMacAddress.setText( DeviceInfo.getMacAddress( "wlan0" ) );
    }

    /**
     * Intentionally empty; incoming details do not change what this screen shows.
     */
    @Override
    public final void showDetails( final Details details )
    {
    }

    /**
     * Nothing is read back here; every value is recomputed each time onViewCreated runs.
     */
    @Override
    public final void onRestoreState( final Bundle savedState )
    {
    }

}
