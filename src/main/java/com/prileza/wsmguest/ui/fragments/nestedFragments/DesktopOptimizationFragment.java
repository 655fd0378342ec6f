/*
 * Edits remote desktop optimization settings through a master optimize box, an all-features box
 * and six per-feature disable boxes, each bound to one phonebook field. Loading sets every box
 * from the phonebook and then recomputes which boxes are enabled. Each check change writes its own
 * field and saves. updateDependentOptions holds the dependency rule: the all-features box needs
 * optimize on, and the six individual boxes need optimize on with all features off.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.prileza.utils.XmlConfigPhbook;
import com.prileza.wsmguest.ui.fragments.DetailsReceiver;
import com.prileza.wsmguest.v18.R;

public final class DesktopOptimizationFragment extends OptionsDetailsFragment implements DetailsReceiver
{

    /**
     * The two master switches; their checked states drive the enabled state of all the other
     * boxes.
     */
    CheckBox optimizeBox, allFeaturesBox;
    CheckBox wallpaperBox, screenSaverBox, animationBox, fullWindowDragBox, activeDesktopBox, aeroBox;

    /**
     * Only enabled state changes here; checked states are kept, so turning optimize back on
     * restores the earlier per-feature choices. Example: with optimize on and all features on,
     * individual is false and the six boxes grey out; unchecking all features enables them again.
     */
    private void updateDependentOptions()
    {
        final boolean optimize = optimizeBox.isChecked();
        final boolean individual = optimize && !allFeaturesBox.isChecked();
        allFeaturesBox.setEnabled( optimize );
        wallpaperBox.setEnabled( individual );
        screenSaverBox.setEnabled( individual );
        animationBox.setEnabled( individual );
        fullWindowDragBox.setEnabled( individual );
        activeDesktopBox.setEnabled( individual );
        aeroBox.setEnabled( individual );
    }

    @Override
    public final View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        final View view = inflater.inflate( R.layout.nav_options_details_desktop_optimization, container, false );

        optimizeBox = (CheckBox) view.findViewById( R.id.optimize );
        optimizeBox.setOnCheckedChangeListener( checkedListener );

        allFeaturesBox = (CheckBox) view.findViewById( R.id.all_features );
        allFeaturesBox.setOnCheckedChangeListener( checkedListener );

        wallpaperBox = (CheckBox) view.findViewById( R.id.wallpaper );
        wallpaperBox.setOnCheckedChangeListener( checkedListener );

        screenSaverBox = (CheckBox) view.findViewById( R.id.screen_saver );
        screenSaverBox.setOnCheckedChangeListener( checkedListener );

        animationBox = (CheckBox) view.findViewById( R.id.automation_gimmics );
        animationBox.setOnCheckedChangeListener( checkedListener );

        fullWindowDragBox = (CheckBox) view.findViewById( R.id.full_window_drag );
        fullWindowDragBox.setOnCheckedChangeListener( checkedListener );

        activeDesktopBox = (CheckBox) view.findViewById( R.id.active_desktop );
        activeDesktopBox.setOnCheckedChangeListener( checkedListener );

        aeroBox = (CheckBox) view.findViewById( R.id.aero );
        aeroBox.setOnCheckedChangeListener( checkedListener );

        return view;
    }

    @Override
    protected final void onPhonebookLoaded( final XmlConfigPhbook phonebook )
    {
        // Only code 36 counts as on; any other stored value, including the 38 written on uncheck,
        // shows unchecked. The all-features box works the same way with 39 against 40.
        optimizeBox.setChecked( phonebook.getGraphicsOptimizeWhen() == 36 );
        allFeaturesBox.setChecked( phonebook.getGraphicsOptimizeHow() == 39 );

        wallpaperBox.setChecked( phonebook.getDisableWallpaper() );
        screenSaverBox.setChecked( phonebook.getDisableScreensaver() );
        animationBox.setChecked( phonebook.getDisableAnimation() );
        fullWindowDragBox.setChecked( phonebook.getDisableFullWindowDrag() );
        activeDesktopBox.setChecked( phonebook.getDisableActiveDesktop() );
        aeroBox.setChecked( phonebook.getDisableVistaAero() );

        // Runs after every box has been set, so the enabled states match the loaded values rather
        // than the layout defaults.
        updateDependentOptions();
    }

    @Override
    protected final void onCheckChanged( final View view, final boolean isChecked )
    {
        // The 36/38 and 39/40 pairs written here must match the comparisons in onPhonebookLoaded,
        // or a saved state will not load back.
        int optimization = 0, optimizationLevel = 0;

        switch ( view.getId() )
        {
            case R.id.optimize:
                optimization = isChecked ? 36 : 38;
                phonebook.setGraphicsOptimizeWhen( optimization );
                // Re-evaluated right after the write so the dependent boxes enable or disable
                // immediately; the same happens for the all-features case below.
                updateDependentOptions();
                break;
            case R.id.all_features:
                optimizationLevel = isChecked ? 39 : 40;
                phonebook.setGraphicsOptimizeHow( optimizationLevel );
                updateDependentOptions();
                break;
            case R.id.wallpaper:
                phonebook.setDisableWallpaper( isChecked );
                break;
            case R.id.screen_saver:
                phonebook.setDisableScreensaver( isChecked );
                break;
            case R.id.automation_gimmics:
                phonebook.setDisableAnimation( isChecked );
                break;
            case R.id.full_window_drag:
                phonebook.setDisableFullWindowDrag( isChecked );
                break;
            case R.id.active_desktop:
                phonebook.setDisableActiveDesktop( isChecked );
                break;
            case R.id.aero:
                phonebook.setDisableVistaAero( isChecked );
                break;
        }

        // Saves after every change, including for a view id that matched no case.
        phonebook.save();
    }
}
