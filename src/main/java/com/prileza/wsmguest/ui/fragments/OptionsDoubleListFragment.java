/*
 * Runs the Options tab as a master/detail pair: a NavOptionsFragment list, plus a detail fragment
 * picked by the type of the selected OptionsDetails. Selections arrive in onDetailsSelected.
 * SAVE_LOGS and IMPORT_SETTINGS run an action straight away and clear the selection, and every
 * other type goes to the base class, which builds or swaps the detail pane through
 * createDetailFragment or updateDetailsFragment. The optionsDetails field holds the latest
 * selection, and these methods share it with the subtitle refresh.
 */
package com.prileza.wsmguest.ui.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.prileza.utils.common.AppDirs;
import com.prileza.utils.common.LogcatDumper;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.PrileZaGuestApplication;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.model.OptionType;
import com.prileza.wsmguest.model.OptionsDetails;
import com.prileza.wsmguest.ui.dialog.ImportSettingsDialog;
import com.prileza.wsmguest.ui.fragments.nestedFragments.AboutFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.BaseDetailsFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.BaseListFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.CompressionFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.DesktopOptimizationFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.DisplayFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.EmptyFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.EncryptionPreferenceFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.KeyboardMouseFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.LicenseFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.LogOnCredentialsFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.MouseGestureInstructionsFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.MyCloudAccountFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.NavOptionsDetailsHtmlViewer;
import com.prileza.wsmguest.ui.fragments.nestedFragments.NavOptionsFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.StartupActionsFragment;
import com.prileza.wsmguest.v18.R;

public final class OptionsDoubleListFragment extends PhonebookOptionsDoubleListFragment
{
    // =======================================================================
    // Static
    // =======================================================================

    private static boolean debugLog = false;

    /**
     * Output only appears when debugLog is set to true; the tag prefix reads "Dynamic", so logcat
     * searches must use that name rather than the class name.
     */
    private static void log(String text)
    {
        if (debugLog)
        {
            WLog.i("OptionsDynamicDoubleListFragment: " + text);
        }
    }

    // =======================================================================
    // Data
    // =======================================================================

    protected OptionsDetails optionsDetails;

    // =======================================================================
    // Constructor
    // =======================================================================

    public OptionsDoubleListFragment()
    {
        super();

        log("OptionsDynamicDoubleListFragment");
    }

    // =======================================================================
    // Implementation
    // =======================================================================

    private static BaseDetailsFragment getFragmentByType(OptionType optionType)
    {
        BaseDetailsFragment result = null;

        log("getFragmentByType " + optionType);

        switch (optionType)
        {
            case LOG_ON:
                result = new LogOnCredentialsFragment();
                break;

            case DISPLAY:
                result = new DisplayFragment();
                break;

            case DESKTOP_OPTIMIZATION:
                result = new DesktopOptimizationFragment();
                break;

            case KEYBOARD_MOUSE:
                result = new KeyboardMouseFragment();
                break;

            case COMPRESSION:
                result = new CompressionFragment();
                break;

            case ENCRYPTION_PREFERRED:
                result = new EncryptionPreferenceFragment();
                break;

            case STARTUP_ACTIONS:
                result = new StartupActionsFragment();
                break;

            case MY_CLOUD:
                result = new MyCloudAccountFragment();
                break;

            case LICENSE:
                result = new LicenseFragment();
                break;

            case ABOUT:
                result = new AboutFragment();
                break;

            case MOUSE_GESTURE_INSTRUCTIONS:
                result = new MouseGestureInstructionsFragment();
                break;

            default:
                result = new EmptyFragment();
                break;
        }

        return result;
    }

    /**
     * Asks the main activity to recompute its subtitle, but only once an option is selected.
     */
    private void notifySubTitleUpdater()
    {
        log("notifySubTitleUpdater");

        if (optionsDetails != null)
        {
            MainActivity mainActivity = getMainActivity();
            mainActivity.updateSubtitle();
        }
    }

    /**
     * Builds the options list, registers this fragment as its listener and keeps it in
     * masterFragment, which removeImportSettingsItem later reads.
     */
    @Override
    protected BaseListFragment createMainFragment()
    {
        log("initMainFragment");

        NavOptionsFragment listFragment = new NavOptionsFragment();

        listFragment.setListener(this);

        masterFragment = listFragment;

        return listFragment;
    }

    @Override
    protected BaseDetailsFragment createDetailFragment(Details details)
    {
        log("initDetailsFragment");

        // Null details stay null after the cast and are handled on the next line.
        optionsDetails = (OptionsDetails)details;

        // With no selection the type falls back to NONE, so getFragmentByType hands back an
        // EmptyFragment rather than switching on null.
        OptionType type = optionsDetails == null ? OptionType.NONE : optionsDetails.getType();

        detailFragment = getFragmentByType(type);
        // The new fragment gets its content and this host before it is returned to the base class
        // for placement.
        detailFragment.showDetails(details);
        detailFragment.onSettingsChanged(this);

        notifySubTitleUpdater();

        return detailFragment;
    }

    /**
     * Level 1 is the options list and level 2 is EmptyFragment; any other level, for example 0 or
     * 3, returns null.
     */
    @Override
    final Class getClassByStackLevel(int level)
    {
        log("getClassByStackLevel " + level);

        Class result = null;

        switch (level)
        {
            case 1:
                result = NavOptionsFragment.class;
                break;

            case 2:
                result = EmptyFragment.class;
                break;
        }

        return result;
    }

    @Override
    final boolean isDetailClassName(String className)
    {
        // Every class name except the HTML viewer's counts as a detail class, including a null
        // name, because equals(null) is false.
        return !NavOptionsDetailsHtmlViewer.class.getCanonicalName().equals(className);
    }

	@Override
    protected void updateDetailsFragment(Details details)
    {
		log("updateDetailsFragment");

		if (details != null)
		{
            optionsDetails = (OptionsDetails)details;

			if (optionsDetails != null)
			{
				notifySubTitleUpdater();

				FragmentManager fm = getFragmentManager();
				// A fresh fragment of the selected type replaces whatever sits in the detail_list
				// container, tagged with its canonical class name.
				FragmentTransaction transaction = fm.beginTransaction();
				detailFragment = getFragmentByType(optionsDetails.getType());

				transaction.replace(R.id.detail_list,
                        detailFragment,
                        detailFragment.getClass().getCanonicalName());

				detailFragment.onSettingsChanged(this);

				// commit() only schedules the replacement, so showDetails below runs before the
				// fragment is necessarily attached.
				transaction.commit();

				detailFragment.showDetails(details);
			}
		}
    }

	@Override
	public MainTab getAssociatedTab()
    {
        return MainTab.OPTIONS;
    }

    /**
     * Options detail changes go through updateDetailsFragment instead, which swaps the whole
     * fragment.
     */
    @Override
    protected void updateDetails(Details details)
    {
        // do nothing
    }

    @Override
    public void onDetailsSelected(Details details)
    {
        log("onMainListItemClick");

        // The details must be a non-null OptionsDetails, because the cast and getType are used
        // without a check.
        optionsDetails = (OptionsDetails)details;

        if (optionsDetails.getType() == OptionType.SAVE_LOGS)
        {
            String logpath;

            // The log goes to the SD-card config directory when config storage is available, and
            // otherwise to the cache directory; the file name is guest.log either way.
            if (AppDirs.hasConfigStorage(true))
            {
                logpath = AppDirs.getSdcardConfigPath("guest.log");
            }
            else
            {
                logpath = AppDirs.getCachePath("guest.log");
            }

            // The detailed application log and then the logcat dump are both written to the same
            // path.
            PrileZaGuestApplication.saveDetailedLog(logpath);
            LogcatDumper.dump(logpath);
            Toast.makeText(getActivity(), "Log file saved to " + logpath, Toast.LENGTH_SHORT).show();
            // Saving logs opens no detail pane, so the list selection and the detail pane are
            // cleared.
            unselectLatestList();
            resetDetailPane();
        }
        else if (optionsDetails.getType() == OptionType.IMPORT_SETTINGS)
        {
            MainActivity mainActivity = getMainActivity();
            // Importing is handed to a dialog on the main activity, and the list is then cleared
            // just as for SAVE_LOGS.
            ImportSettingsDialog.askImportFromUi(mainActivity);
            unselectLatestList();
            resetDetailPane();
        }
        else
        {
            super.onDetailsSelected(details);
        }
    }

    /**
     * Makes the base class's onAttach load phonebookConfig from the default connection properties
     * file instead of the temporary properties file.
     */
    @Override
    protected String initPanels()
    {
        return AppDirs.getPrivatePath("DefaultConnectionProperties.xml");
    }

    public final void removeImportSettingsItem()
    {
        // Acts only when the master list exists and is an options list; otherwise the call does
        // nothing.
        if (masterFragment != null && masterFragment instanceof NavOptionsFragment)
        {
            log("before removeImportSettingsItem");
            NavOptionsFragment lf = (NavOptionsFragment)masterFragment;

            lf.removeImportSettingsItem();
            // After the item is removed the list selection and the activity's detail pane are
            // cleared.
            lf.clearSelection();

            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null)
            {
                mainActivity.clearDetailsPane();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        log("onCreate");

        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            // Restores the selected option from the arguments bundle key, when arguments exist.
            optionsDetails = getArguments().getParcelable("details_option_class_bundle");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        log("onOptionsItemSelected");

        boolean result = true;

        switch (item.getItemId())
        {
            // Up navigation acts as Back unless the activity reports it is already at the top;
            // either way the item counts as handled and true is returned.
            case android.R.id.home:
                MainActivity mainActivity = getMainActivity();

                if (!mainActivity.isActionBarUpNavigationAtTop())
                {
                    mainActivity.onBackPressed();
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
