/*
 * Runs the guest's main screen: an action-bar tab strip where each selected tab swaps a single
 * fresh fragment into the root container, per-tab back stacks of FragmentInfo kept in TreeMaps
 * ordered by level, and numbered managed dialogs built in onCreateDialog and filled in
 * onPrepareDialog from the Bundle given to showDialog. Session and cloud services send
 * integer-coded messages to onMessage only while the activity is resumed, because onResume
 * registers it as a listener and onPause removes it. onCreate builds or restores the tab state and
 * adds the tabs, and onResume then runs startup wizards or intent-driven work. Dialog references
 * sit in static fields so handlers and prepare code reach the latest instance.
 */
package com.prileza.wsmguest;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileza.app.CurrentApplication;
import com.prileza.utils.GuestWebConfigManager;
import com.prileza.utils.NativeGuest;
import com.prileza.utils.XmlConfigGuest;
import com.prileza.utils.common.WLog;
import com.prileza.utils.webconfig.WebConfigService;
import com.prileza.wsmguest.model.FragmentInfo;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.model.ToggleListener;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.service.CloudMessageListener;
import com.prileza.wsmguest.service.DesktopSessionListener;
import com.prileza.wsmguest.service.MyCloudService;
import com.prileza.wsmguest.service.RemoteDesktopService;
import com.prileza.wsmguest.ui.RemoteDesktopActivity;
import com.prileza.wsmguest.ui.SetupWizardActivity;
import com.prileza.wsmguest.ui.adapters.TabAdapter;
import com.prileza.wsmguest.ui.dialog.AuthCodeDialog;
import com.prileza.wsmguest.ui.dialog.ConnectingProgressDialog;
import com.prileza.wsmguest.ui.dialog.CredentialsDialog;
import com.prileza.wsmguest.ui.dialog.DisconnectDialog;
import com.prileza.wsmguest.ui.dialog.ImportSettingsDialog;
import com.prileza.wsmguest.ui.dialog.MyCloudAuthDialog;
import com.prileza.wsmguest.ui.dialog.UninstallOldGuest;
import com.prileza.wsmguest.ui.fragments.AbstractDynamicDoubleListFragment;
import com.prileza.wsmguest.ui.fragments.OptionsDoubleListFragment;
import com.prileza.wsmguest.ui.fragments.PhonebookDoubleListFragment;
import com.prileza.wsmguest.ui.fragments.nestedFragments.BaseListFragment;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MainActivity extends Activity implements ActionBar.TabListener, CloudMessageListener, DesktopSessionListener {
    /**
     * Intent extra key whose Bundle value holds disconnect data; handlePendingIntent reads it,
     * removes it and passes it to showDisconnectDialog.
     */
    public static String disconnectReasonKey = "intent_disconnect_reason";
    /**
     * Static, so the value outlives a single activity instance in the process; it is also written
     * to and read back from saved instance state in onSaveInstanceState and onCreate.
     */
    public static boolean showWizard = true;
    public static boolean showLoginWizard = true;
    /**
     * Handed to WebConfigService.requestStatusInfo in onCreate, whose boolean result decides
     * whether the wizard and trial-license setup are skipped.
     */
    public static GuestWebConfigManager webConfigManager = new GuestWebConfigManager();
    /**
     * Set in onCreate and onResume and cleared in onPause, so it is non-null only from creation or
     * resume until the next pause.
     */
    public static MainActivity instance;
    /**
     * Gates every log() call and the back-stack dump in onBackPressed; while false those produce
     * no output.
     */
    private static boolean debugEnabled = false;
    static AlertDialog phonebookDeleteDialog;
    /**
     * Assigned when dialog id 2 is first created; messages 102 and 111 dismiss it, and
     * handlePendingIntent skips the connection-progress check while it is showing.
     */
    private static ConnectingProgressDialog connectingDialog;
    private static ProgressDialog verifyProgressDialog;
    private static ProgressDialog progressDialog;
    private static CredentialsDialog passwordLoginDialog;
    private static CredentialsDialog prilezaLoginDialog;
    private static CredentialsDialog windowsLoginDialog;
    private static CredentialsDialog ldapLoginDialog;
    private static AuthCodeDialog authCodeDialog;
    private static AlertDialog messageDialog;
    private static ProgressDialog authProgressDialog;
    private static MyCloudAuthDialog myCloudAuthDialog;
    private static ProgressDialog downloadProgressDialog;
    private static AlertDialog downloadRetryDialog;
    private static ProgressDialog connectionProgressDialog;
    static AlertDialog discardDialog;
    /**
     * Runnable handed in through showMessageDialog for the message dialog (id 10); onPrepareDialog
     * clears it when the shown message did not ask to keep one.
     */
    static Runnable messageDismissHandler;
    /**
     * Holds one Bundle per list fragment under a fragment-chosen key; saved under "state_of_lists"
     * and restored in onCreate.
     */
    private Bundle listsState = new Bundle();
    /**
     * Maps each MainTab to a TreeMap from level number to FragmentInfo; the TreeMap keeps
     * iteration and lastKey in level order, which updateSubtitle and onBackPressed rely on.
     */
    private HashMap backStacks;
    /**
     * Per-tab selected list item; onCreate fills every tab with "" until saved state replaces the
     * whole map.
     */
    private HashMap selectedItems;
    /**
     * Per-tab selected list position; onCreate fills every tab with -1 until saved state replaces
     * the whole map.
     */
    private HashMap selectedPositions;
    private TabAdapter tabAdapter;
    boolean destroyed = false;
    /**
     * Read back from the discard dialog's args in onPrepareDialog; defaults to true when no args
     * or no "backOnDiscard" entry is given.
     */
    boolean backOnDiscard = true;
    private Toast exitToast;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * lets the activity close.
     */
    private long lastBackPressTime = 0;
    /**
     * Ordinal of the tab added as selected in initializeTabs; restored from
     * "selected_navigation_item", otherwise 0.
     */
    private int initialNavIndex = 0;
    /**
     * Phonebook entry index waiting for the delete confirmation; 0 means nothing pending, since
     * removePhonebookEntry acts only on positive values.
     */
    int positionToRemove = 0;
    /**
     * When true, showDiscardDialogWithData shows nothing, and onBackPressed on the phonebook tab
     * goes on even if the fragment's handleBack returns false.
     */
    private boolean discardDisabled = false;
    /**
     * Null until the first selectTab and again after onDestroy; getBackStack and updateSubtitle
     * then see no back stack.
     */
    private MainTab currentTab = null;
    boolean landscape = false;
    /**
     * In split view the back-stack depth thresholds rise by one (3 instead of 2 for "at top", 2
     * instead of 1 for a pop), and level 2 is left out of the subtitle except on QUICK_CONNECTION.
     */
    boolean splitViewMode = false;
    /**
     * The fragment most recently instantiated by selectTab; all the delegate methods cast it after
     * an instanceof check.
     */
    Fragment currentFragment;

    public MainActivity() {
    }

    /**
     * Builds an intent that brings the existing MainActivity to the front instead of stacking a
     * new one, carrying "open_connection_tab"; onResume removes that extra, selects navigation
     * item 3 and switches to the CONNECTIONS tab.
     */
    public static Intent createConnectionTabIntent() {
        Intent result = new Intent(Intent.ACTION_MAIN, null);
        result.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle extras = new Bundle();
        extras.putBoolean("open_connection_tab", true);
        result.putExtras(extras);
        result.setClassName(CurrentApplication.getAppContext().getPackageName(), MainActivity.class.getName());
        return result;
    }

    /**
     * Null-tolerant dismiss for dialogs that may never have been created, as onConfigStatus and
     * onPause call it before the dialog was ever shown.
     */
    private static void dismissDialog(Dialog dialog) {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Returns the saved per-tab back stacks, converting them when needed. Only the first value is
     * inspected: if it is already a TreeMap the map is returned unchanged, otherwise every inner
     * HashMap is copied into a TreeMap so later lastKey and ordered iteration work. For example
     * {PHONEBOOK: {2: b, 1: a}} becomes {PHONEBOOK: TreeMap{1: a, 2: b}}. It relies on the saved
     * map having at least one value and on all values sharing one type.
     */
    private static HashMap deserializeBackStack(Bundle savedInstanceState) {
        log("deserializeBackStack");
        HashMap result = (HashMap) savedInstanceState.getSerializable("backstack_saving_extra");
        if (result.values().iterator().next() instanceof TreeMap)
            return result;

        // older saved states hold HashMaps, convert them to TreeMaps
        @SuppressWarnings("unchecked") HashMap<MainTab, HashMap<Integer, FragmentInfo>> st =
                (HashMap<MainTab, HashMap<Integer, FragmentInfo>>) savedInstanceState.getSerializable("backstack_saving_extra");
        result = new HashMap();
        for (Map.Entry<MainTab, HashMap<Integer, FragmentInfo>> entry : st.entrySet()) {
            HashMap<Integer, FragmentInfo> s = entry.getValue();
            TreeMap<Integer, FragmentInfo> treeMap = new TreeMap<>();
            for (Map.Entry<Integer, FragmentInfo> e : s.entrySet()) {
                treeMap.put(e.getKey(), e.getValue());
            }
            result.put(entry.getKey(), treeMap);
        }
        return result;
    }

    /**
     * Shows DisconnectDialog (id 1) only for a real reason: null extras, a missing
     * "disconnectReason" (read as -1) or reason 1 show nothing. With reason 3, for example, the
     * dialog is shown and onPrepareDialog hands the same extras to showReason.
     */
    private void showDisconnectDialog(Bundle extras) {
        if (extras == null) return;
        log("showDisconnectDialog");
        int reason = extras.getInt("disconnectReason", -1);
        log("showDisconnectDialog, reason = " + reason);
        if (reason == -1 || 1 == reason)
            return;

        showDialog(1, extras);
    }

    /**
     * The managed dialog id 13 is reused between calls, so the message travels in the Bundle and
     * onPrepareDialog applies it on each show.
     */
    private void showDownloadingDialog(String message) {
        log("showDownloadingDialog");
        Bundle data = new Bundle();
        data.putString("message", message);
        showDialog(13, data);
    }

    /**
     * Tells a ToggleListener fragment it is hidden before the switch and the new one that it is
     * shown after. When mainTab is already current, selectTab returns early and currentFragment
     * stays the same, so that one fragment gets onToggled(false) then onToggled(true).
     */
    private void switchTab(MainTab mainTab) {
        if (currentFragment instanceof ToggleListener) {
            log("Tab fragment hidden: " + currentFragment);
            ((ToggleListener) currentFragment).onToggled(false);
        }
        selectTab(mainTab);
        log("Tab fragment shown: " + currentFragment);
        if (currentFragment instanceof ToggleListener) {
            ((ToggleListener) currentFragment).onToggled(true);
        }
    }

    /**
     * Shows the retry dialog (id 14); its message is applied in onPrepareDialog from the Bundle.
     */
    private void showDownloadingRetryDialog(String message) {
        log("showDownloadingRetryDialog");
        Bundle data = new Bundle();
        data.putString("message", message);
        showDialog(14, data);
    }

    @SuppressLint("CommitTransaction")
    private void selectTab(MainTab mainTab) {
        log("selectTab");
        if (currentTab == mainTab)
            return;

        FragmentManager fm = getFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        for (int i = backStackEntryCount; i > 0; i--) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fm.beginTransaction();

        // a new instance of the fragment is created and added
        Fragment targetFragment = Fragment.instantiate(this, mainTab.getFragmentClass().getCanonicalName());
        currentFragment = targetFragment;
        targetFragment.setHasOptionsMenu(true);
        transaction.replace(R.id.root, targetFragment, getString(mainTab.getTagRes()));
        transaction.commit();
        currentTab = mainTab;
        updateSubtitle();
        invalidateOptionsMenu();
        updateActionBarUpNavigation();
        // Before Android O the committed transaction is run at once, so on those versions the new
        // fragment is attached by the time selectTab returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            fm.executePendingTransactions();
        }
    }

    /**
     * Prefixes the class name and writes verbose output only while debugEnabled is true.
     */
    static void log(String logString) {
        if (debugEnabled)
            WLog.v("MainActivity: " + logString);
    }

    /**
     * Dismisses the dialog with id 15, so showProgressDialog must have created it before this is
     * called.
     */
    public static void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Starts SetupWizardActivity with an empty title and message; showSetupWizard also finishes
     * this activity.
     */
    private void showDefaultSetupWizard() {
        showSetupWizard("", "");
    }

    /**
     * True while any of the four credential dialogs (ids 4 to 7) or the auth-code dialog (id 17)
     * is showing; onMessage uses it to avoid a second login prompt, and handlePendingIntent uses
     * it to skip checkLoginProgress.
     */
    private static boolean isLoginDialogShowing() {
        boolean result = passwordLoginDialog != null && passwordLoginDialog.isShowing()
                || prilezaLoginDialog != null && prilezaLoginDialog.isShowing()
                || windowsLoginDialog != null && windowsLoginDialog.isShowing()
                || ldapLoginDialog != null && ldapLoginDialog.isShowing()
                || authCodeDialog != null && authCodeDialog.isShowing();
        log("isLoginDialogShowing result = " + result);
        return result;
    }

    /**
     * Adds one action-bar tab per MainTab in declaration order, with a custom icon-and-title view
     * and the MainTab stored as the tag that onTabSelected reads back. The tab whose ordinal
     * equals initialNavIndex is added as selected. Two reflective adjustments follow: the platform
     * tab container's content height is set, and on platforms before JellyBean embedded tabs are
     * turned on or off by orientation. Each reflective step only logs on failure, so the tabs
     * still work with default layout.
     */
    private void initializeTabs() {
        log("initializeTabs");
        ActionBar actionBar = getActionBar();

        LayoutInflater inflater = LayoutInflater.from(this);
        tabAdapter = new TabAdapter(this);
        for (MainTab tab : MainTab.values()) {
            ActionBar.Tab actionBarTab = actionBar.newTab();
            actionBarTab.setTag(tab);
            actionBarTab.setTabListener(this);

            View customTabView = inflater.inflate(R.layout.tab_layout, null);
            ((ImageView) customTabView.findViewById(R.id.title_tab_image)).setImageResource(tab.getIconRes());
            ((TextView) customTabView.findViewById(R.id.tab_title)).setText(tab.getTitleRes());
            actionBarTab.setCustomView(customTabView);
            // Adding a tab as selected goes through onTabSelected, which is how the first fragment
            // reaches the screen.
            actionBar.addTab(actionBarTab, initialNavIndex == tab.ordinal());
        }

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        View tabContainer = null;
        // finding ActionBar container view on JellyBean
        View v = getWindow().getDecorView();
        // getIdentifier returns 0 when the platform has no such id, and the container search is
        // then skipped.
        int actionBarContainerId = this.getResources().getIdentifier("action_bar_container", "id", "android");
        if (actionBarContainerId != 0) {
            FrameLayout actionBarContainer = (FrameLayout) v.findViewById(actionBarContainerId);
            for (int j = 0; j < actionBarContainer.getChildCount(); j++) {
                View actionBarChild = actionBarContainer.getChildAt(j);
                // The tab container is matched by simple class name among the container's direct
                // children; the first match wins.
                if (actionBarChild.getClass().getSimpleName().equals("ScrollingTabContainerView")) {
                    tabContainer = actionBarChild;
                    break;
                }
            }
        } else {
            log("Action bar container for JellyBean action bar height policy not found");
        }
        // hack for setting the tab container height
        if (tabContainer != null) {
            try {
                int baseActionBarSp = this.getResources().getDimensionPixelSize(R.dimen.guest_action_bar_height_sp);
                int baseActionBarDp = this.getResources().getDimensionPixelSize(R.dimen.guest_action_bar_height_dp);
                Object[] baseActionBar = new Object[1];
                // The height passed is the sum of two dimension sizes in pixels, for example 20 px
                // and 28 px give 48 px.
                baseActionBar[0] = baseActionBarSp + baseActionBarDp;
                Method m = tabContainer.getClass().getDeclaredMethod("setContentHeight", int.class);
                m.invoke(tabContainer, baseActionBar);
            } catch (Exception e) {
                WLog.v("MainActivity: " + "JB action bar height policy hack failed: " + e.getMessage());
            }
        }
        // embedded tabs hack for old platform versions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            boolean hasEmbeddedTabs = this.landscape;
            Object mActionBarObject = actionBar;
            Class mActionBarClass = actionBar.getClass();
            // For this class name the field is declared on the superclass, and getDeclaredField
            // only sees fields declared on the exact class asked.
            if("android.support.v7.app.ActionBarImplJB".equals(mActionBarClass.getName())) {
                mActionBarClass = mActionBarClass.getSuperclass();
            }
            try {
                Field fMhasEmbeddedTabs = mActionBarClass.getDeclaredField("mActionBar");
                fMhasEmbeddedTabs.setAccessible(true);
                // If the field lookup fails, mActionBarObject and mActionBarClass still point at
                // the action bar itself, so the next block tries setHasEmbeddedTabs directly on
                // it.
                mActionBarObject = fMhasEmbeddedTabs.get(actionBar);
                mActionBarClass = mActionBarObject.getClass();
            } catch (Exception e) {
                WLog.v("MainActivity: " + "hackSetHasEmbeddedTabs: mActionBar not found, try direct class " + e.getMessage());
            }
            try {
                Method setHasEmbeddedTabsMethod = mActionBarClass.getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
                setHasEmbeddedTabsMethod.setAccessible(true);
                // Embedded tabs follow orientation: on in landscape, off in portrait, as read in
                // onCreate.
                setHasEmbeddedTabsMethod.invoke(mActionBarObject, hasEmbeddedTabs);
            } catch (Exception e) {
                WLog.v("MainActivity: " + "hackSetHasEmbeddedTabs: setHasEmbeddedTabs failed " + e.getMessage());
            }
        }
    }

    /**
     * Only dynamic double-list fragments get an update call; other tab fragments are left alone.
     */
    private void updateLists() {
        log("updateLists");
        if (currentFragment instanceof AbstractDynamicDoubleListFragment) {
            ((AbstractDynamicDoubleListFragment) currentFragment).update();
        }
    }

    /**
     * Rewrites the title of the tab at index 3, the same index onResume selects for the
     * CONNECTIONS tab. With 0 connections the plain title is used; with 2 the active-connections
     * format string is filled with 2.
     */
    private void updateConnectionsTabTitle() {
        log("updateConnectionsTabTitle");
        ActionBar actionBar = getActionBar();
        View selectedTabView = actionBar.getTabAt(3).getCustomView();
        TextView titleTextView = (TextView) selectedTabView.findViewById(R.id.tab_title);
        int numConn = WGuestControl.getActiveConnectionsCount();
        log("getConnectionsTabtitle");
        String tabTitle = numConn == 0 ? getString(R.string.title_tab_connections)
                : String.format(getString(R.string.title_tab_active_connections), Integer.valueOf(numConn));
        titleTextView.setText(tabTitle);
    }

    /**
     * Returns null when no Bundle was stored under that name.
     */
    public final Bundle getListState(String fragname) {
        return listsState.getBundle(fragname);
    }

    @SuppressWarnings("unchecked")
    public final TreeMap getBackStack(MainTab tab) {
        log("getBackStack");
        TreeMap result = (TreeMap) this.backStacks.get(tab);
        return null == result ? new TreeMap() : result;
    }

    /**
     * Shows the message dialog with a caller-chosen message resource under the connection-progress
     * title and no dismiss handler.
     */
    public final void showConnectionProgressDialog(int message) {
        showMessageDialogById(message, R.string.conprogress_dialog_title, null);
    }

    public final void showMessageDialogById(int message, int title, Runnable runnable) {
        showMessageDialog(getString(message), getString(title), runnable);
    }

    /**
     * Records the index for removePhonebookEntry and passes the host text, which onPrepareDialog
     * formats into the delete dialog's message.
     */
    public final void showPhonebookDeleteDialog(int index, String entryInfo) {
        log("showPhonebookDeleteDialog");
        this.positionToRemove = index;
        Bundle args = new Bundle();
        args.putString("host", entryInfo);
        showDialog(3, args);
    }

    /**
     * args may be null; onPrepareDialog then leaves backOnDiscard at true.
     */
    public final void showDiscardDialogWithData(Bundle args) {
        log("showDiscardDialog, data = " + args);
        if (!this.discardDisabled)
            showDialog(11, args);
    }

    @Override
    public final void onMessage(Message msg) {
        log("handleMessage, msg.what = " + msg.what);
        switch (msg.what) {
            case 102: { // session connection failed
                // The failing address is formatted into the message, and an open connecting dialog
                // is closed since the attempt is over.
                String address = msg.getData().getString("address");
                String message = String.format(getString(R.string.connection_failed_message), address);
                String title = getString(R.string.connection_failed_title);
                showMessageDialog(message, title, null);
                if (connectingDialog != null) {
                    connectingDialog.dismiss();
                }
                break;
            }
            case 103: // update number of connections tab title
                // Same refresh sequence as 104: tab title count, list contents, up-navigation
                // state, then closing the "disconnecting" progress dialog.
                updateConnectionsTabTitle();
                updateLists();
                updateActionBarUpNavigation();
                if (connectionProgressDialog != null) {
                    connectionProgressDialog.dismiss();
                }
                break;
            case 104:
                // The disconnect dialog appears only when the message comes from a WGuestControl;
                // the refresh below runs either way.
                if (msg.obj instanceof WGuestControl) {
                    Bundle data = msg.getData();
                    showDisconnectDialog(data);
                }
                updateConnectionsTabTitle();
                updateLists();
                updateActionBarUpNavigation();
                if (connectionProgressDialog != null) {
                    connectionProgressDialog.dismiss();
                }
                break;
            case 107:
                // Shows the connecting dialog (id 2) for that connection; only its key is passed,
                // and ConnectingProgressDialog.prepare receives the Bundle in onPrepareDialog.
                if (msg.obj instanceof WGuestControl) {
                    final WGuestControl control = (WGuestControl) msg.obj;
                    Bundle data = new Bundle();
                    data.putInt("control_key", control.getKey());
                    showDialog(2, data);
                }
                updateConnectionsTabTitle();
                break;
            case 108:
                // Shows the non-cancellable progress dialog id 12, whose message onPrepareDialog
                // sets to the disconnecting text.
                showDialog(12);
                break;
            case 109:
                // arg1 values 1 to 4 pick the remote desktop, file transfer, remote management or
                // chat "not available" text; arg1 0 shows nothing.
                if (msg.arg1 != 0) {
                    int msgId;
                    switch (msg.arg1) {
                        case 1:
                            msgId = R.string.rd_session_not_available;
                            break;
                        case 2:
                            msgId = R.string.ft_session_not_available;
                            break;
                        case 3:
                            msgId = R.string.rm_session_not_available;
                            break;
                        case 4:
                            msgId = R.string.chat_session_not_available;
                            break;
                        default:
                            msgId = 0;
                            break;
                    }
                    Bundle data = new Bundle();
                    data.putString("message", getString(msgId));
                    showDialog(10, data);
                }
                break;
            case 111:
                showMessageDialog(getString(R.string.dlg_license_connection_fail_text),
                        getString(R.string.dlg_license_connection_fail_title), null);
                if (connectingDialog != null) {
                    connectingDialog.dismiss();
                }
                break;
            case 201: { // login dialog
                // Ignored while another login prompt is showing or when the sender is not a
                // WGuestControl.
                if (isLoginDialogShowing() || !(msg.obj instanceof WGuestControl)) {
                    break;
                }
                // The data is copied so adding the control key does not alter the message's own
                // Bundle.
                Bundle data = new Bundle(msg.getData());
                data.putInt("wguestControlKey", ((WGuestControl) msg.obj).getKey());
                // arg1 1 to 4 map to dialog ids 4 to 7, each a CredentialsDialog built with the
                // matching type 1 to 4; other values show nothing.
                switch (msg.arg1) {
                    case 1:
                        showDialog(4, data);
                        break;
                    case 2:
                        showDialog(5, data);
                        break;
                    case 3:
                        showDialog(6, data);
                        break;
                    case 4:
                        showDialog(7, data);
                        break;
                }
                break;
            }
            case 203:
                // Auth-code prompt (id 17), subject to the same guards as 201 and keyed by the
                // control's key.
                if (!isLoginDialogShowing() && (msg.obj instanceof WGuestControl)) {
                    Bundle data = new Bundle(msg.getData());
                    data.putInt("wguestControlKey", ((WGuestControl) msg.obj).getKey());
                    showDialog(17, data);
                }
                break;
            case 301: // viewer started
                if (msg.obj instanceof WGuestControl) {
                    log("WIN_STARTRC");
                    final WGuestControl control = (WGuestControl) msg.obj;
                    Intent intent = new Intent(this, RemoteDesktopActivity.class);
                    // RemoteDesktopActivity receives only the control key and looks the connection
                    // up itself.
                    intent.putExtra("ConnectionControl", control.getKey());
                    startActivity(intent);
                }
                break;
            case 1002: { // user authorize
                final int httpCode = msg.arg1;
                final int cmCode = msg.arg2;
                final Object obj = msg.obj;
                log("MESSAGE_AUTHORIZE httpCode:" + httpCode + " cmCode:" + cmCode);
                // The application code counts only when HTTP succeeded: 200/0 gives 0 (no action),
                // 200/32 gives 32, and 500/any gives 500.
                int result = httpCode == 200 ? cmCode : httpCode;
                if (authProgressDialog != null) {
                    authProgressDialog.dismiss();
                }
                if (verifyProgressDialog != null) {
                    verifyProgressDialog.dismiss();
                }
                // Any nonzero result except 31 shows a toast and then leaves for the setup wizard,
                // which finishes this activity. For example 32 gives the locked-out text and 500
                // the generic verification-failed text.
                if (result != 0) {
                    if (result == 31) {
                        // 31 opens MyCloudAuthDialog (id 18) with a copy of msg.obj, so here obj
                        // must be a Bundle.
                        showDialog(18, new Bundle((Bundle) obj));
                        break;
                    }
                    int msgId = R.string.verification_failed;
                    switch (result) {
                        case 32:
                            msgId = R.string.mycloud_account_locked_out;
                            break;
                        case 33:
                            msgId = R.string.mycloud_account_disabled;
                            break;
                    }
                    String product = getString(R.string.webconnect_profile_name);
                    String verificationErrorString = getString(msgId, product);
                    Toast.makeText(this, verificationErrorString, Toast.LENGTH_SHORT).show();
                    showDefaultSetupWizard();
                }
                break;
            }
            case 1004: { // user verify
                final int httpCode = msg.arg1;
                final int cmCode = msg.arg2;
                final Object obj = msg.obj;
                log("MESSAGE_VERIFY httpCode:" + httpCode + " cmCode:" + cmCode);
                if (verifyProgressDialog != null) {
                    verifyProgressDialog.dismiss();
                }
                // HTTP code is used unless HTTP is 200 with a nonzero app code: 200/0 gives 200
                // (success toast), 200/33 gives 33 (account disabled), 404/any gives 404
                // (verification failed).
                int result = (httpCode != 200 || cmCode == 0) ? httpCode : cmCode;
                if (result == 31) {
                    showDialog(18, new Bundle((Bundle) obj));
                    break;
                }
                int msgId;
                switch (result) {
                    case 32:
                        msgId = R.string.mycloud_account_locked_out;
                        break;
                    case 33:
                        msgId = R.string.mycloud_account_disabled;
                        break;
                    case 200:
                        msgId = R.string.verification_successful;
                        break;
                    default:
                        msgId = R.string.verification_failed;
                        break;
                }
                String product = getString(R.string.webconnect_profile_name);
                Toast.makeText(this, getString(msgId, product), Toast.LENGTH_SHORT).show();
                break;
            }
            case 1006:
                showDefaultSetupWizard();
                break;
            case 1005: // no saved credentials
                // Shows the verify progress dialog (id 9) and starts the cloud request with the
                // message's data; the 1002 and 1004 handlers later dismiss that dialog.
                showDialog(9);
                MyCloudService.startRequest(msg.getData());
                break;
        }
    }

    public final void setSelectedListItemPosition(MainTab tab, int selectedListItemPosition) {
        log("setSelectedListItemPosition");
        this.selectedPositions.put(tab, selectedListItemPosition);
    }

    public final void setSelectedListItem(MainTab tab, String selectedListItem) {
        log("setSelectedListItem: tab: " + tab + " item:'" + selectedListItem + "'");
        this.selectedItems.put(tab, selectedListItem);
    }

    /**
     * The Bundle is stored under the caller's key and written out with the activity state under
     * "state_of_lists".
     */
    public final void putListState(String createString, Bundle savedListState) {
        this.listsState.putBundle(createString, savedListState);
    }

    /**
     * Starts SetupWizardActivity with the login-wizard flag, title and message, then finishes this
     * activity, so callers should not rely on this screen afterwards.
     */
    public final void showSetupWizard(String title, String message) {
        log("showSetupWizard");
        Intent wizardIntent = new Intent(this, SetupWizardActivity.class);
        wizardIntent.putExtra("show_login_wizard", true);
        wizardIntent.putExtra("dialog_title", title);
        wizardIntent.putExtra("dialog_message", message);
        startActivity(wizardIntent);
        finish();
    }

    public final void showMessageDialog(String message, String title, Runnable onCancel) {
        log("showMessageDialog");
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("header", title);
        // The static handler is overwritten on every call. The "dismissHandler" flag tells
        // onPrepareDialog to keep it; without the flag, prepare clears it, so a handler from an
        // earlier message is not run for a later one.
        messageDismissHandler = onCancel;
        if (null != onCancel)
            args.putBoolean("dismissHandler", true);
        showDialog(10, args);
    }

    /**
     * Changing the mode changes the depth thresholds, so up navigation, menu and subtitle are
     * refreshed at once.
     */
    public final void setSplitViewMode(boolean splitViewMode) {
        log("setSplitViewMode");
        this.splitViewMode = splitViewMode;
        updateActionBarUpNavigation();
    }

    public final String getSelectedListItem(MainTab tab) {
        // Returns "" as set in onCreate for an unselected tab, or null for a tab missing from a
        // restored map.
        String result = (String) this.selectedItems.get(tab);
        log("getSelectedListItem: tab: " + tab + " item:'" + result + "'");
        return result;
    }

    /**
     * Acts only when the options fragment is current, removing its import-settings item.
     */
    public final void refreshFragment() {
        if (currentFragment instanceof OptionsDoubleListFragment)
            ((OptionsDoubleListFragment) currentFragment).removeImportSettingsItem();
    }

    /**
     * Statuses 2 and 3 keep the download spinner and 4 and 5 keep the retry dialog; every other
     * status closes that dialog first. For example status 5 closes the spinner and shows the retry
     * dialog with the download-failed text, and status 7 closes both and shows a completion toast.
     * Statuses outside 2 to 7 only close both.
     */
    public final void onConfigStatus(int status) {
        String downloadingMessage;
        log("onConfigStatus = " + status);
        if (status != 2 && status != 3)
            dismissDialog(downloadProgressDialog);
        if (status != 4 && status != 5)
            dismissDialog(downloadRetryDialog);
        switch (status) {
            case 2: // downloading
                downloadingMessage = getString(R.string.web_config_start_download);
                showDownloadingDialog(downloadingMessage);
                break;
            case 3: // cancelling
                downloadingMessage = getString(R.string.web_config_cancel);
                showDownloadingDialog(downloadingMessage);
                break;
            case 4: // save error
                downloadingMessage = getString(R.string.web_config_save_failed);
                showDownloadingRetryDialog(downloadingMessage);
                break;
            case 5: // download failed
                downloadingMessage = getString(R.string.web_config_download_failed);
                showDownloadingRetryDialog(downloadingMessage);
                break;
            case 6: // download aborted
                Toast.makeText(this, getString(R.string.web_config_download_aborted), Toast.LENGTH_SHORT).show();
                break;
            case 7: // download complete
                Toast.makeText(this, R.string.web_config_download_completed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public final void showMessage(String someInfo, String whatHappened) {
        showMessageDialog(someInfo, whatHappened, null);
    }

    public final void setDiscardDisabled(boolean aDiscardDisabled) {
        this.discardDisabled = aDiscardDisabled;
    }

    /**
     * Unboxes the stored Integer; an untouched tab gives -1, set in onCreate.
     */
    public final int getSelectedListItemPosition(MainTab tab) {
        log("getSelectedListItemPosition");
        return (Integer) this.selectedPositions.get(tab);
    }

    /**
     * Returns true when it started something the caller must wait for. If cloud configuration is
     * pending and the wizard flag is set, both flags are cleared and the wizard replaces this
     * activity. If login at startup is on and the cloud service is not yet configured, the auth
     * progress dialog (id 8) is shown while the session is restored. In that branch neither flag
     * is cleared, so a later resume can take it again.
     */
    public final boolean showStartupWizardsIfNeeded() {
        if (AppPrefs.isMyCloudConfigure(this) && showWizard) {
            showLoginWizard = false;
            showWizard = false; // no need to show wizard second time
            Intent wizardIntent = new Intent(this, SetupWizardActivity.class);
            startActivity(wizardIntent);
            finish();
        } else if (AppPrefs.isLoginAtStartup(this) && showLoginWizard) {
            if (!MyCloudService.isConfigured()) {
                showDialog(8);
                MyCloudService.restoreSession();
            } else {
                return false;
            }
        } else {
            showWizard = false;
            showLoginWizard = false;
            return false;
        }
        return true;
    }

    public final MainTab getLastTab() {
        log("getLastTab");
        return currentTab;
    }

    public final void handlePendingIntent() {
        // Runs only when no startup wizard or session restore was started.
        if (!showStartupWizardsIfNeeded()) {
            // Asks the service to report connection and login progress again only when no matching
            // dialog is already showing, so a prompt is not opened twice.
            if (connectingDialog == null || !connectingDialog.isShowing()) {
                RemoteDesktopService.checkConnectionProgress();
            }
            if (!isLoginDialogShowing()) {
                RemoteDesktopService.checkLoginProgress();
            }
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.getBooleanExtra("SHOW_LICENSE_EDIT", false)) {
                    // Each extra is removed once handled because getIntent keeps returning the
                    // same intent on later resumes.
                    intent.removeExtra("SHOW_LICENSE_EDIT");
                    log("showLicenseEditFragment");
                    selectTab(MainTab.OPTIONS);
                    getActionBar().setSelectedNavigationItem(4);
                    final Handler handler = new Handler();
                    // ShowLicenseRunnable runs 500 ms later on this thread's looper, after the
                    // OPTIONS tab has been set up.
                    handler.postDelayed(new ShowLicenseRunnable(this), 500);
                }
                Bundle disconnectData = intent.getBundleExtra(disconnectReasonKey);
                log("disconnectData = " + disconnectData);
                if (disconnectData != null) {
                    intent.removeExtra(disconnectReasonKey);
                    showDisconnectDialog(disconnectData);
                }
            }
        }
    }

    /**
     * Builds a breadcrumb from the current tab's back stack in level order, appending each entry's
     * description with " > ". Level 1 is skipped on QUICK_CONNECTION, and in split view level 2 is
     * skipped on every other tab. The trailing " > " is cut off, so "Group > Host > " becomes
     * "Group > Host". A null currentTab finds no back stack and clears the subtitle.
     */
    public final void updateSubtitle() {
        String subtitle = null;
        @SuppressWarnings("unchecked")
        Map<Integer, FragmentInfo> details = (Map<Integer, FragmentInfo>) this.backStacks.get(currentTab);
        if (null != details) {
            StringBuilder actionBarTitle = new StringBuilder();
            for (Map.Entry<Integer, FragmentInfo> entry : details.entrySet()) {
                if (null != entry.getValue().getDetails() &&
                        !(MainTab.QUICK_CONNECTION.equals(currentTab) && entry.getKey().equals(1)) &&
                        ((!splitViewMode || !entry.getKey().equals(2))
                                || MainTab.QUICK_CONNECTION.equals(currentTab))) {
                    actionBarTitle.append(entry.getValue().getDetails().getDescription()).append(" > ");
                }
            }
            if (!TextUtils.isEmpty(actionBarTitle.toString())) {
                subtitle = actionBarTitle.substring(0, actionBarTitle.length() - 3);
                PhonebookDoubleListFragment phonebookFragment = (currentFragment instanceof PhonebookDoubleListFragment ? (PhonebookDoubleListFragment) currentFragment : null);
                if (phonebookFragment != null && MainTab.PHONEBOOK.equals(currentTab)
                        && !splitViewMode && phonebookFragment.hasPendingEdits()) {
                    // With pending phonebook edits outside split view the first crumb is dropped:
                    // in "Group > Host" the ">" is at index 6, so substring(8) leaves "Host"; with
                    // no ">" indexOf returns -1 and the subtitle is kept.
                    int i = subtitle.indexOf(">");
                    if (i > 0) {
                        subtitle = subtitle.substring(i + 2);
                    }
                }
            }
        }
        log("onUpdateSubtitle: " + subtitle);

        ActionBar actionBar = getActionBar();

        // Subtitle will be set only if it is not empty
        if (subtitle != null && subtitle.length() > 0) {
            actionBar.setSubtitle(subtitle);
        } else {
            actionBar.setSubtitle(null);
        }
    }

    public final void updateMainPane() {
        log("updateMainPane");
        if (this.currentFragment instanceof AbstractDynamicDoubleListFragment) {
            ((AbstractDynamicDoubleListFragment) this.currentFragment).updateMainPane();
        }
    }

    /**
     * Despite the name, the only effect is that a dynamic double-list fragment saves its list
     * scroll position.
     */
    public final void refreshDetailsPane() {
        if (this.currentFragment instanceof AbstractDynamicDoubleListFragment) {
            ((AbstractDynamicDoubleListFragment) this.currentFragment).saveListScrollPosition();
        }
    }

    public final void clearDetailsPane() {
        log("clearDetailsPane on fragment: " + this.currentFragment);
        if (this.currentFragment instanceof AbstractDynamicDoubleListFragment) {
            ((AbstractDynamicDoubleListFragment) this.currentFragment).clearDetailsPane();
        }
    }

    /**
     * Up is enabled when the back stack is deeper than the top level, or on QUICK_CONNECTION with
     * more than one entry. For example QUICK_CONNECTION in split view with 2 entries counts as top
     * (2 < 3) yet still enables up. The menu and subtitle are refreshed afterwards.
     */
    public final void updateActionBarUpNavigation() {
        log("updateActionBarUpNavigation");
        boolean upEnabled;
        if (!isActionBarUpNavigationAtTop() || (MainTab.QUICK_CONNECTION.equals(currentTab) && getBackStack(MainTab.QUICK_CONNECTION).size() > 1)) {
            upEnabled = true;
        } else {
            upEnabled = false;
        }
        getActionBar().setDisplayHomeAsUpEnabled(upEnabled);
        invalidateOptionsMenu();
        updateSubtitle();
    }

    /**
     * Unlike isActionBarUpNavigationAtTop, split view always counts as top here; otherwise fewer
     * than 2 entries counts as top. A null tab gives true.
     */
    public final boolean isActionBarUpNavigationAtTopExcludeTablet() {
        log("isActionBarUpNavigationAtTopExcludeTablet");
        boolean result = true;
        if (null != this.currentTab) {
            Map backStack = (Map) this.backStacks.get(currentTab);
            if (this.splitViewMode || backStack.size() < 2)
                result = true;
            else
                result = false;
        }
        return result;
    }

    public final boolean isActionBarUpNavigationAtTop() {
        log("isActionBarUpNavigationAtTop");
        boolean result = true;
        if (null != this.currentTab) {
            Map backStack = (Map) this.backStacks.get(currentTab);
            // Top means fewer than 3 entries in split view, fewer than 2 otherwise; 2 entries in
            // split view gives true.
            result = backStack.size() < (this.splitViewMode ? 3 : 2);
        }
        return result;
    }

    public final Fragment getLastFragment() {
        log("getLastFragment");
        return this.currentFragment;
    }

    /**
     * Message and header both use the connection-progress title string; dismissProgressDialog
     * closes the dialog.
     */
    public final void showProgressDialog() {
        String message = getString(R.string.conprogress_dialog_title);
        String header = getString(R.string.conprogress_dialog_title);
        log("showProgressDialog");
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("header", header);
        showDialog(15, args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one that clears the awaiting-result state in UninstallOldGuest;
        // other results are only forwarded to super.
        if (requestCode == 1) {
            UninstallOldGuest.clearAwaitingResult();
        }
    }

    @Override
    public void onBackPressed() {
        log("onBackPressed");
        if (debugEnabled) {
            FragmentManager fm = this.getFragmentManager();
            for (int idx = 0; idx < fm.getBackStackEntryCount(); ++idx) {
                WLog.v("Fragment Manager entry : " + fm.getBackStackEntryAt(idx).getName() + " ^ " + fm.getBackStackEntryAt(idx).toString());
            }
            @SuppressWarnings("unchecked")
            TreeMap<Integer, FragmentInfo> b = (TreeMap<Integer, FragmentInfo>) backStacks.get(currentTab);
            for (Map.Entry<Integer, FragmentInfo> e : b.entrySet()) {
                WLog.v("spin up entry at " + e.getKey() + " with fragment " + e.getValue().getFragmentClassName() + " with details " + e.getValue().getDetails());
            }
        }
        if (currentTab.equals(MainTab.PHONEBOOK)) {
            PhonebookDoubleListFragment phonebook = (PhonebookDoubleListFragment) getLastFragment();
            // On the phonebook tab the fragment may veto back (handleBack false) unless discarding
            // is disabled.
            if (!phonebook.handleBack() && !discardDisabled)
                return;
        }
        log("cleanBackStack");
        @SuppressWarnings("unchecked")
        TreeMap<Integer, FragmentInfo> backStack = (TreeMap<Integer, FragmentInfo>) this.backStacks.get(currentTab);
        FragmentManager fm = this.getFragmentManager();
        // A pop needs a back stack deeper than the top level (more than 2 entries in split view,
        // more than 1 otherwise) and at least one FragmentManager entry, which super.onBackPressed
        // then pops too, keeping both stacks in step.
        boolean popable = backStack.size() > (this.splitViewMode ? 2 : 1) && fm.getBackStackEntryCount() > 0;
        if (popable) {
            log("cleanBackStack clean is required");
            // Removes the highest level, then unselects the latest list if the new top entry is a
            // BaseListFragment subclass.
            backStack.remove(backStack.lastKey());
            if (this.currentFragment instanceof AbstractDynamicDoubleListFragment) {
                @SuppressWarnings("unchecked")
                TreeMap<Integer, FragmentInfo> topBackStack = (TreeMap<Integer, FragmentInfo>) this.backStacks.get(currentTab);
                if (topBackStack.size() != 0) {
                    FragmentInfo info = topBackStack.get(topBackStack.lastKey());
                    if (info != null) {
                        if (BaseListFragment.class.isAssignableFrom(info.getFragmentClass())) {
                            log("unselectListInTopFragment  unselect " + info.getFragmentClass().getCanonicalName());
                            ((AbstractDynamicDoubleListFragment) this.currentFragment).unselectLatestList();
                        } else {
                            log("unselectListInTopFragment n/a");
                        }
                    }
                }
            }
            this.updateActionBarUpNavigation();
            this.updateSubtitle();
        } else {
            log("cleanBackStack clean is not required");
        }
        if (!popable){
            // a second back press within two seconds leaves the app
            if (lastBackPressTime < System.currentTimeMillis() - 2000) {
                exitToast = Toast.makeText(MainActivity.this, R.string.exit_app_question, Toast.LENGTH_SHORT);
                exitToast.show();
                lastBackPressTime = System.currentTimeMillis();
                return;
            }
            if (null != exitToast)
                exitToast.cancel();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate");
        // Passing null to super keeps the framework from restoring saved fragments; the tab
        // fragment is rebuilt by tab selection from this activity's own saved extras instead.
        super.onCreate(null);
        instance = this;
        this.destroyed = false;
        NativeGuest.ensureInitialized();
        this.landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.splitViewMode = false;
        setContentView(R.layout.activity_main);

        this.backStacks = new HashMap();

        this.selectedItems = new HashMap(6, 1);
        this.selectedPositions = new HashMap(6, 1); //Using float 1 to prevent HashMap from resizing

        // Every tab starts with an empty back stack, "" and -1; a restored map below replaces the
        // whole map, not single entries.
        for (MainTab tab : MainTab.values()) {
            backStacks.put(tab, new TreeMap());
            selectedItems.put(tab, "");
            selectedPositions.put(tab, -1);
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("extrA_is_need_to_show_wizard")) {
                showWizard = savedInstanceState.getBoolean("extrA_is_need_to_show_wizard");
            }
            if (savedInstanceState.containsKey("extrA_is_need_to_show_login_wizard")) {
                showLoginWizard = savedInstanceState.getBoolean("extrA_is_need_to_show_login_wizard");
            }
            if (savedInstanceState.containsKey("backstack_saving_extra")) {
                this.backStacks = deserializeBackStack(savedInstanceState);
            }
            if (savedInstanceState.containsKey("selected_item_extra")) {
                this.selectedItems = (HashMap) savedInstanceState.getSerializable("selected_item_extra");
            }
            if (savedInstanceState.containsKey("selected_item_position_extra")) {
                this.selectedPositions = (HashMap) savedInstanceState.getSerializable("selected_item_position_extra");
            }
            if (savedInstanceState.containsKey("selected_navigation_item")) {
                this.initialNavIndex = savedInstanceState.getInt("selected_navigation_item", 0);
            }
            if (savedInstanceState.containsKey("position_to_remove")) {
                this.positionToRemove = savedInstanceState.getInt("position_to_remove");
            }
            if (savedInstanceState.containsKey("state_of_lists")) {
                // The lists Bundle is restored whole, replacing the empty one set at field
                // initialization.
                this.listsState = savedInstanceState.getBundle("state_of_lists");
            }
            UninstallOldGuest.restoreState(savedInstanceState);
        }
        Context context = getApplicationContext();
        WLog.i(context.getFilesDir().toString());

        // The setup wizard stays enabled only when the brand name equals the value compared here.
        if (showWizard && !context.getString(R.string.brand_name).equals("ExampleBrand")) {
            showWizard = false;
        }
        // Tabs are added only after saved state is read, so initialNavIndex already holds the
        // restored tab.
        initializeTabs();
        GuestWebConfigManager.setActivity(this);
        // A true result from requestStatusInfo turns the wizard off; otherwise, for the one flavor
        // checked and no license key, a trial license is stored, the trial is started and a
        // notification is posted.
        if (WebConfigService.requestStatusInfo(this, webConfigManager)) {
            showWizard = false;
        } else {
            if (AppFlavor.isNetopGuestAlt() && AppPrefs.getLicenseKey(context) == null) {
                AppPrefs.setLicenseKey(context, XmlConfigGuest.getTrialLicense());
                AppPrefs.startLicenseTrial(context);
                // show notification.
                Context applicationContext = this.getApplicationContext();
                NotificationManager notificationManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(this);
                // From Android 8 a notification without a channel is not shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId("channel.service");
                }
                builder.setSmallIcon(R.drawable.ic_notification_trial);
                builder.setContentTitle(applicationContext.getString(R.string.notification_license_trial_begin_title, applicationContext.getString(R.string.brand_name)));
                builder.setContentText(applicationContext.getString(R.string.notification_license_trial_begin_content));
                builder.setAutoCancel(true);
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Tapping the notification opens this activity with SHOW_LICENSE_EDIT, which
                // onNewIntent and handlePendingIntent turn into the OPTIONS tab and the license
                // runnable.
                notificationIntent.putExtra("SHOW_LICENSE_EDIT", true);

                // FLAG_ONE_SHOT lets the pending intent be sent only once.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                builder.setContentIntent(contentIntent);

                Notification notification = builder.getNotification();
                final int LICENSE_TRIAL_NOTIFICATION = 0;
                // Posted under id 0, so a later notify with id 0 from this app replaces it.
                notificationManager.notify(LICENSE_TRIAL_NOTIFICATION, notification);
            }
        }

    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        log("onCreateDialog, id = " + id);
        switch (id) {
            case 1:
                return new DisconnectDialog(this);
            case 2:
                connectingDialog = new ConnectingProgressDialog(this);
                return connectingDialog;
            case 3:
                // The message starts empty and onPrepareDialog fills in the host on each show.
                phonebookDeleteDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.TransparentAlertDialogStyle))
                        .setTitle(R.string.phonebook_remove_alert_title)
                        .setMessage("")
                        .setNegativeButton(R.string.button_cancel, new DismissAndResetClickListener(this))
                        .setPositiveButton(R.string.button_delete, new ActivityActionClickListener(this))
                        .create();
                return phonebookDeleteDialog;
            case 4:
                passwordLoginDialog = new CredentialsDialog(1, this);
                return passwordLoginDialog;
            case 5:
                prilezaLoginDialog = new CredentialsDialog(2, this);
                return prilezaLoginDialog;
            case 6:
                windowsLoginDialog = new CredentialsDialog(3, this);
                return windowsLoginDialog;
            case 7:
                ldapLoginDialog = new CredentialsDialog(4, this);
                return ldapLoginDialog;
            case 8:
                authProgressDialog = new ProgressDialog(this, R.style.TransparentTheme);
                authProgressDialog.setCancelable(false);
                return authProgressDialog;
            case 9:
                verifyProgressDialog = new ProgressDialog(this);
                verifyProgressDialog.setTitle(R.string.progress_dialog_title);
                verifyProgressDialog.setMessage(getString(R.string.progress_dialog_text, getString(R.string.webconnect_profile_name)));
                return verifyProgressDialog;
            case 10:
                // The title and message are placeholders; onPrepareDialog sets both from each
                // call's Bundle.
                messageDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.TransparentAlertDialogStyle))
                        .setTitle(R.string.guest)
                        .setMessage("")
                        .setNegativeButton(R.string.button_ok, new PendingActionClickListener(this))
                        .setOnCancelListener(new PendingActionCancelListener(this))
                        .create();
                return messageDialog;
            case 11:
                discardDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.TransparentAlertDialogStyle))
                        .setTitle(R.string.guest)
                        .setMessage(R.string.phonebook_empty_host_id)
                        .setNegativeButton(R.string.phonebook_discard, new DiscardNegativeClickListener(this))
                        .setPositiveButton(R.string.phonebook_continue, new FragmentResetClickListener(this))
                        .create();
                // Registered after create() because the listener is set on the built dialog, not
                // on the builder.
                discardDialog.setOnDismissListener(new FragmentRefreshDismissListener(this));
                return discardDialog;
            case 12:
                connectionProgressDialog = new ProgressDialog(this);
                connectionProgressDialog.setCancelable(false);
                return connectionProgressDialog;
            case 13:
                downloadProgressDialog = new ProgressDialog(this);
                downloadProgressDialog.setTitle(getString(R.string.app_name));
                downloadProgressDialog.setMessage("");
                downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                downloadProgressDialog.setIndeterminate(true);
                // The spinner is indeterminate, and cancelling it goes to SubmitCancelListener.
                downloadProgressDialog.setOnCancelListener(new SubmitCancelListener(this));
                return downloadProgressDialog;
            case 14:
                downloadRetryDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setPositiveButton(R.string.web_config_try_again, new RetryPositiveClickListener(this))
                        .setNegativeButton(R.string.web_config_cancel, new RetryCancelClickListener(this))
                        .setOnCancelListener(new RetryCancelListener(this))
                        .setMessage("")
                        .create();
                return downloadRetryDialog;
            case 15:
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(R.string.guest);
                progressDialog.setMessage("");
                return progressDialog;
            case 16:
                return UninstallOldGuest.createDialog(this);
            case 17:
                authCodeDialog = new AuthCodeDialog(this);
                return authCodeDialog;
            case 18:
                myCloudAuthDialog = new MyCloudAuthDialog(this);
                return myCloudAuthDialog;
            case 19:
            case 20:
                // Ids 19 and 20 both come from ImportSettingsDialog, which chooses by id.
                return ImportSettingsDialog.createDialog(this, id);
            default:
                return null;
        }
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        // Clearing currentTab makes getLastTab return null and getBackStack return an empty map
        // after destruction.
        currentTab = null;
        this.destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets onResume and handlePendingIntent see the new extras, such as
        // SHOW_LICENSE_EDIT from the trial notification.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        log("onPause");
        // The retry dialog is closed on pause, and listener removal stops service messages until
        // onResume registers again.
        dismissDialog(downloadRetryDialog);
        super.onPause();
        if (RemoteDesktopService.getCurrentService() != null) {
            RemoteDesktopService.getCurrentService().removeSessionListener(this);
        }
        MyCloudService.removeListener(this);
        instance = null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        log("onPrepareDialog");
        String header, message;
        switch (id) {
            case 1:
                ((DisconnectDialog) dialog).showReason(args);
                break;
            case 2:
                ((ConnectingProgressDialog) dialog).prepare(args);
                break;
            case 3:
                String host = args.getString("host");
                phonebookDeleteDialog.setMessage(String.format(getString(R.string.phonebook_remove_alert_message), host));
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                WGuestControl control = WGuestControl.getControlByKey(args.getInt("wguestControlKey"));
                CredentialsDialog credentialsDialog = (CredentialsDialog) dialog;
                credentialsDialog.prepare(this, control, args);
                break;
            case 10:
                message = args.getString("message");
                header = args.getString("header");
                // Keeps the handler only when showMessageDialog set the flag; otherwise a stale
                // handler is cleared.
                if (!args.getBoolean("dismissHandler", false))
                    messageDismissHandler = null;
                // An empty header leaves the title as it was from the last show, or the default
                // guest title.
                if (!TextUtils.isEmpty(header)) {
                    messageDialog.setTitle(header);
                }
                messageDialog.setMessage(message);
                break;
            case 11:
                log("prepare discard dialog, args = " + args);
                // Reset to true first so a value from an earlier show does not carry over when
                // args is null or lacks the key.
                this.backOnDiscard = true;
                if (args != null) {
                    this.backOnDiscard = args.getBoolean("backOnDiscard", true);
                    log("prepare discard dialog, backOnDiscard = " + this.backOnDiscard);
                }
                break;
            case 12:
                connectionProgressDialog.setMessage(getString(R.string.disconnecting));
                break;
            case 13:
                message = args.getString("message");
                downloadProgressDialog.setMessage(message);
                break;
            case 14:
                message = args.getString("message");
                downloadRetryDialog.setMessage(message);
                break;
            case 15:
                message = args.getString("message");
                header = args.getString("header");
                if (!TextUtils.isEmpty(header)) {
                    progressDialog.setTitle(header);
                }
                progressDialog.setMessage(message);
                break;
            case 17:
                WGuestControl connectionControl = WGuestControl.getControlByKey(args.getInt("wguestControlKey"));
                ((AuthCodeDialog) dialog).prepare(this, connectionControl, args);
                break;
            case 18:
                ((MyCloudAuthDialog) dialog).prepare(this, args);
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permission results go only to the import-settings flow; requestCode is passed on for it
        // to match.
        ImportSettingsDialog.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        log("onResume");
        super.onResume();

        RemoteDesktopService service = RemoteDesktopService.getCurrentService();
        if (service != null) {
            service.addSessionListener(this);
        }
        instance = this;
        MyCloudService.addListener(this);
        // getLastTab may still be null here; getBackStack then returns an empty map, so this logs
        // 0.
        log("onResume, backStack.size = " + getBackStack(getLastTab()).size());
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("open_connection_tab", false)) {
            getIntent().removeExtra("open_connection_tab");
            getActionBar().setSelectedNavigationItem(3);
            switchTab(MainTab.CONNECTIONS);
        }
        this.updateSubtitle();
        this.updateConnectionsTabTitle();
        boolean uninstallAlertShowed = false;
        if (AppFlavor.isWsmGuest()) {
            uninstallAlertShowed = UninstallOldGuest.checkUninstallAlert(this);
        }
        if (!uninstallAlertShowed && !ImportSettingsDialog.checkImportOnResume(this))
            handlePendingIntent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        WLog.i("MainActivity @ onSaveInstanceState()");
        // Saved from the action bar and restored into initialNavIndex, so recreation reopens the
        // same tab.
        outState.putInt("selected_navigation_item", this.getActionBar().getSelectedNavigationIndex());
        outState.putInt("position_to_remove", this.positionToRemove);
        outState.putSerializable("backstack_saving_extra", this.backStacks);
        outState.putSerializable("selected_item_extra", this.selectedItems);
        outState.putSerializable("selected_item_position_extra", this.selectedPositions);
        outState.putBoolean("extrA_is_need_to_show_wizard", showWizard);
        outState.putBoolean("extrA_is_need_to_show_login_wizard", showLoginWizard);
        UninstallOldGuest.saveState(outState);
        super.onSaveInstanceState(outState);
        // Written after super returns into the same outState Bundle, so it is saved together with
        // the rest.
        outState.putBundle("state_of_lists", this.listsState);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        log("onTabReselected " + tab.getText());
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // The tag is the MainTab stored in initializeTabs.
        switchTab((MainTab) tab.getTag());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        log("onTabUnselected " + tab.getText());
    }

    protected final void removePhonebookEntry() {
        log("removePhonebookEntry");
        // 0 is the "nothing pending" value, so only positive indexes on the phonebook tab are
        // removed, and the pending index is reset afterwards.
        if (positionToRemove > 0 && currentTab.equals(MainTab.PHONEBOOK)) {
            ((PhonebookDoubleListFragment) currentFragment).removeEntry(positionToRemove);
            positionToRemove = 0;
        }
    }

    /**
     * Leaves the activity as it was before a phonebook delete was asked for.
     */
    static void resetActivity(MainActivity activity) {
        // Clearing the pending index makes a later removePhonebookEntry do nothing.
        activity.positionToRemove = 0;
    }

    public final void showDiscardDialog() {
        // With null args the discard dialog keeps backOnDiscard at true.
        showDiscardDialogWithData((Bundle) null);
    }
}
