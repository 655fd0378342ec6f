/*
 * Runs the Phonebook tab as a master/detail pair: a NavPhonebookFragment list, plus a
 * CommandDetailsListFragment for the selected entry. Edits to a new phonebook live in a
 * ConnectionPropertiesFragment, which is found through its static instance list rather than
 * through this fragment manager. While that new phonebook has no address, selecting another entry
 * saves the selection as pending and shows a discard dialog, and restorePendingDetails replays it
 * later. handleBack applies the same check. The add menu item resets the shared phonebookConfig to
 * defaults and opens a properties fragment for a new file named by a UUID.
 */
package com.prileza.wsmguest.ui.fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.prileza.utils.common.AppDirs;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.utils.DeviceInfo;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.model.FragmentInfo;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.model.OptionType;
import com.prileza.wsmguest.model.OptionsDetails;
import com.prileza.wsmguest.ui.fragments.nestedFragments.BaseDetailsFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.BaseListFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.CommandDetailsListFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.ConnectionPropertiesFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.NavPhonebookFragment;
import com.prileza.wsmguest.v18.R;

import java.util.List;

public final class PhonebookDoubleListFragment extends PhonebookOptionsDoubleListFragment
{
    // ===================================================================
    // Static
    // ===================================================================

    private static boolean debugLog = false;

    private static void log(String text)
    {
        if (debugLog)
        {
            WLog.v("PhonebookDynamicDoubleListFragment: " + text);
        }
    }

    // ===================================================================
    // Data
    // ===================================================================

    protected boolean editMode = false;
    /**
     * True once a detail fragment has been created; createMainFragment and clearDetailsActive
     * reset it. onCreateOptionsMenu reads it.
     */
    protected boolean detailsActive = false;

    /**
     * A selection deferred by the discard dialog, and the list anchor needed to reselect it; both
     * are set together in onDetailsSelected and cleared together in restorePendingDetails.
     */
    private Details pendingDetails = null;
    private String pendingStoredState = null;

    // ===================================================================
    // Actions
    // ===================================================================

    private ConnectionPropertiesFragment getPhonebookFragment()
    {
        ConnectionPropertiesFragment props = null;

        MainActivity activity = getMainActivity();
        if (activity != null)
        {
            FragmentManager manager = getFragmentManager();
            List<ConnectionPropertiesFragment> instances = ConnectionPropertiesFragment.getInstances();

            if (instances != null && instances.size() > 0)
            {
                log("Props fragments count:" + instances.size() + ", taken: [" + System.identityHashCode(instances.get(0)) + "]");
                props = instances.get(0);
            }
            else
            {
                log("no nav connection props fragmet found");
            }
        }

        return props;
    }

    /**
     * Treats the connection as ready when the properties fragment has an address, and as not ready
     * when there is no such fragment.
     */
    private boolean isConnectionReady()
    {
        boolean ready = false;

        ConnectionPropertiesFragment phonebook = this.getPhonebookFragment();

        if (phonebook != null)
        {
            ready = phonebook.hasAddress();
        }

        return ready;
    }

    /**
     * Uses Fragment.isAdded, meaning the properties fragment is currently attached to an activity;
     * it is false when no fragment exists.
     */
    private boolean isPhonebookAdded()
    {
        boolean result = false;

        ConnectionPropertiesFragment phonebook = this.getPhonebookFragment();

        if (phonebook != null)
        {
            result = phonebook.isAdded();
        }

        return result;
    }

    @Override
    protected BaseListFragment createMainFragment()
    {
        log("initMainFragment");

        NavPhonebookFragment listFragment = new NavPhonebookFragment();

        listFragment.setListener(this);
        // Lets the list contribute items to the options menu.
        listFragment.setHasOptionsMenu(true);

        masterFragment = listFragment;
        detailsActive = false;

        return listFragment;
    }

    @Override
    protected BaseDetailsFragment createDetailFragment(Details details)
    {
        log("initDetailsFragment");

        CommandDetailsListFragment fragment = new CommandDetailsListFragment();
        Bundle args = new Bundle();
        // The detail list fragment receives the selected details under this arguments key.
        args.putParcelable("details_command_class_bundle", details);
        fragment.setArguments(args);
        detailFragment = fragment;
        detailFragment.onSettingsChanged(this);
        detailsActive = true;

        return detailFragment;
    }

    @Override
    final Class getClassByStackLevel(int level)
    {
        Class result = null;

        switch (level)
        {
            case 1:
                result = NavPhonebookFragment.class;
                break;

            case 2:
                result = CommandDetailsListFragment.class;
                break;
        }

        return result;
    }

    @Override
    protected void updateDetailsFragment(Details details)
    {
        log("updateDetailsFragment");
        detailFragment.showDetails(details);
    }

    public final MainTab getAssociatedTab()
    {
        log("getAssociatedTab");
        return MainTab.PHONEBOOK;
    }

    public final void removeEntry(int id)
    {
        log("removeEntry");

        // Does nothing unless the master list is a phonebook list, and a null masterFragment fails
        // the instanceof check.
        if (masterFragment instanceof NavPhonebookFragment)
        {
            NavPhonebookFragment phonebookFragment = (NavPhonebookFragment)masterFragment;
            phonebookFragment.removeEntry(id);
        }
    }

    // =======================================================================
    // Actions
    // =======================================================================

    protected final void updateDetails(Details details)
    {
        log("updateDetails");
        detailFragment.showDetails(details);
    }

    public final void setEditMode(boolean mode)
    {
        log("setEditMode " + mode);

        this.editMode = mode;
    }

    @Override
    public void onDetailsSelected(Details details)
    {
        // A new phonebook is open but still has no address, so switching entries would lose it and
        // the user must decide first.
        if (hasPendingEdits() && !isConnectionReady())
        {
            // The clicked entry is remembered and the list selection cleared while the dialog is
            // open; restorePendingDetails reselects it by the saved anchor.
            pendingStoredState = this.masterFragment.getSelectionAnchor();
            this.masterFragment.clearSelection();
            pendingDetails = details;

            MainActivity activity = getMainActivity();
            activity.setDiscardDisabled(false);
            final Bundle args = new Bundle();
            // The dialog gets backOnDiscard set to false, whereas handleBack shows the dialog
            // without this data.
            args.putBoolean("backOnDiscard", false);
            activity.showDiscardDialogWithData(args);
        }
        else
        {
            super.onDetailsSelected(details);
        }
    }

    public final void clearDetailsActive()
    {
        detailsActive = false;
    }

    public final void markDetailsActive()
    {
        detailsActive = true;
    }

    public final void storePhonebook()
    {
        log("store");
        // Saves only when a new phonebook is being edited and its fragment is attached;
        // hasPendingEdits being true guarantees getPhonebookFragment is non-null below.
        if (this.hasPendingEdits() && isPhonebookAdded())
        {
            this.getPhonebookFragment().saveChanges();
            this.updateMainPane();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        log("onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);

        // The phonebook menu appears only outside edit mode, and then only if optionsMenu is set
        // or no detail pane is active. For example, with editMode false, detailsActive true and
        // optionsMenu null, nothing is inflated.
        if (!isEditMode() && (this.optionsMenu != null || !detailsActive))
        {
            inflater.inflate(R.menu.tab_phonebook, menu);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        MainActivity mainActivity = getMainActivity();

        switch (item.getItemId())
        {
            case android.R.id.home:
                if (!mainActivity.isActionBarUpNavigationAtTop())
                {
                    mainActivity.onBackPressed();
                }
                break;

            case R.id.menu_phonebook_add:
                log("newPhonebook");

                masterFragment.clearSelection();

                MainActivity activity = this.getMainActivity();
                activity.clearDetailsPane();
                activity.setDiscardDisabled(false);
                // initPanels is not overridden here, so the config first loads the base class's
                // temporary properties file.
                phonebookConfig.load(initPanels());

                String defaultConnPropsPath = AppDirs.getPrivatePath("DefaultConnectionProperties.xml");
                // A non-zero result from reading the default connection properties file means
                // failure, and built-in defaults are loaded instead.
                if (phonebookConfig.loadFile(defaultConnPropsPath) != 0)
                {
                    phonebookConfig.loadDefault();
                }

                // Description and address are blanked so the new entry starts empty, and the
                // result is saved back to the loaded file.
                phonebookConfig.setDescription("");
                phonebookConfig.setAddress("");
                phonebookConfig.save();

                String newPath = DeviceInfo.getPhonebookFolder();
                DeviceInfo.ensureDirectory(newPath);
                // The new phonebook file path is the phonebook folder, then "/", then a fresh UUID
                // and ".xml"; the folder is created first if needed.
                newPath = newPath + "/" + DeviceInfo.generateUuid() + ".xml";

                OptionsDetails optData = new OptionsDetails(OptionType.NEW_PHONEBOOK,
                        getString(R.string.command_type_new_phonebook),
                        newPath);

                FragmentInfo info = new FragmentInfo(ConnectionPropertiesFragment.class, optData);
                createFragment(info);
            break;
        }

        // Every item, including home and add, is also passed to the base class, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pending edits mean exactly that the properties fragment is showing a new phonebook; without
     * such a fragment the result is false.
     */
    public final boolean hasPendingEdits()
    {
        boolean result = false;
        ConnectionPropertiesFragment phonebook = getPhonebookFragment();

        if (phonebook != null)
        {
            result = phonebook.isNewPhonebook();
        }

        return result;
    }

    /**
     * Replays a selection deferred by the discard dialog by reselecting its anchor, then calling
     * the base handler, which skips this class's pending-edit check. Both pending fields are then
     * cleared, and with nothing pending the call does nothing.
     */
    public final void restorePendingDetails()
    {
        if (pendingDetails != null)
        {
            masterFragment.selectByAnchor(pendingStoredState);
            super.onDetailsSelected(pendingDetails);
            pendingDetails = null;
            pendingStoredState = null;
        }
    }

    public final boolean isEditMode()
    {
        log("isEditMode " + editMode);
        return editMode;
    }

    /**
     * Returns true when the caller should go on with the back action. Suppose a new phonebook with
     * no address is still attached: hasPendingEdits is true, isConnectionReady is false and
     * isPhonebookAdded is true, so the discard dialog is shown and false is returned.
     */
    public final boolean handleBack()
    {
        boolean proxyBack = true;

        if (hasPendingEdits())
        {
            // When the fragment is detached, storePhonebook saves nothing, because it checks
            // isPhonebookAdded again, but the main pane is still refreshed.
            if (isConnectionReady() || !isPhonebookAdded())
            {
                this.storePhonebook();
                this.updateMainPane();
            }
            else
            {
                MainActivity activity = getMainActivity();
                activity.showDiscardDialog();
                proxyBack = false;
            }
        }

        return proxyBack;
    }

    /**
     * Asks the properties fragment, if one exists, to clear its cancel-edit state.
     */
    public final void refreshPhonebook()
    {
        ConnectionPropertiesFragment phonebook = getPhonebookFragment();

        if (phonebook != null)
        {
            phonebook.clearCancelEdit();
        }
    }
}
