/*
 * Master list of myCloud hosts that reacts to messages from MyCloudService. It registers as a
 * listener and starts periodic host refreshes only while the fragment is attached, resumed and
 * shown in its tab. onPause, onDetach and hiding call updateSubscription, which undoes both as
 * soon as any of those three flags is false. onMessage receives the service's results and rebuilds
 * the list, shows the loading indicator or toasts an error. newAdapter builds from the service's
 * cached hosts, or requests a refresh and shows an empty list when there is no cache or a reload
 * was forced.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.AppFlavor;
import com.prileza.wsmguest.model.ConnectionEntry;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.model.ToggleListener;
import com.prileza.wsmguest.service.CloudMessageListener;
import com.prileza.wsmguest.service.MyCloudService;
import com.prileza.wsmguest.ui.adapters.SeparatedListAdapter;
import com.prileza.wsmguest.ui.fragments.MyCloudDynamicDoubleListFragment;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.HostEntry;
import com.prileza.wsmguest.wguest.WGuest;
import com.prileza.wsmguest.wguest.WGuestControl;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCloudFragment extends MasterListFragment implements ToggleListener, CloudMessageListener {

    /**
     * Auto-refresh is enabled only in the WsmGuest flavor; in other flavors startAutoUpdates and
     * stopAutoUpdates do nothing.
     */
    private static final boolean autoUpdatesEnabled = AppFlavor.isWsmGuest();

    private static boolean debugLogging = false;

    private View loadingView;

    /**
     * Set by refresh so that the next loadHostsList asks the service for fresh hosts even when a
     * cached list exists; loadHostsList clears it again.
     */
    private boolean forceReload = false;

    /**
     * Mirrors the loading indicator; while true, refreshList does not replace the empty-list text.
     */
    private boolean loading = false;

    /**
     * Package-visible so that AutoUpdateRunnable can repost itself here; stopAutoUpdates clears
     * everything queued on this handler.
     */
    Handler handler = new Handler();

    private AutoUpdateRunnable autoUpdateRunnable = new AutoUpdateRunnable(this);

    /**
     * resumed, attached and visible gate both the service subscription and auto-updates; all three
     * must be true to start either.
     */
    private boolean resumed = false;

    private boolean attached = false;

    private boolean visible = false;

    /**
     * Prevents registering with MyCloudService twice.
     */
    private boolean subscribed = false;

    /**
     * Prevents posting a second copy of the runnable, which would double the refresh rate.
     */
    private boolean autoUpdating = false;

    /**
     * Registered in onAttach and unregistered in onDetach.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    public MyCloudFragment() {
        log("NavmyCloudFragment");
        anchor = MainTab.MY_CLOUD;
        setListKey("myCloud");
    }

    private void setLoadingState(boolean loading) {
        log("setLoadingState, loading: " + loading);
        this.loading = loading;
        // Before onCreateView the views are null, so only the flag changes.
        if (emptyView != null && loadingView != null) {
            if (loading) {
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void showDetails(Details details) {}

    private void log(String msg) {
        if (debugLogging)
            WLog.v("NavmyCloudFragment [" + System.identityHashCode(this) + "] " + msg);
    }

    @Override
    public final void onToggled(boolean shownNow) {
        super.onToggled(shownNow);

        if (shownNow) {
            log("onTabVisiblity: visible");
            visible = true;
            // visible was just set to true, so in effect this checks attached and resumed.
            if (attached && resumed && visible) {
                log("subscribed to myCloud service");
                if (!subscribed) {
                    MyCloudService.addListener(this);
                    subscribed = true;
                }
                startAutoUpdates();
            }
        } else {
            log("onTabVisiblity: hidden");
            visible = false;
            updateSubscription();
        }
    }

    private void updateSubscription() {
        // Any single false flag is enough to unsubscribe and stop auto-updates; when all three are
        // true nothing happens.
        if (!attached || !resumed || !visible) {
            if (subscribed) {
                log("unsubscribe from myCloud service");
                MyCloudService.removeListener(this);
                subscribed = false;
            }
            stopAutoUpdates();
        }
    }

    final void startAutoUpdates() {
        // Starts only when not already running and the service has a configured session. post runs
        // the first refresh immediately, and AutoUpdateRunnable then reposts itself every 3500 ms.
        if (autoUpdatesEnabled && !autoUpdating && attached && resumed && visible && MyCloudService.isConfigured()) {
            log("subscribed to myCloud autoupdates");
            handler.post(autoUpdateRunnable);
            autoUpdating = true;
        }
    }

    private void stopAutoUpdates() {
        if (autoUpdatesEnabled && autoUpdating) {
            log("unsubscribe from myCloud autoupdates");
            // Removes every callback and message queued on this handler, not only the runnable.
            handler.removeCallbacksAndMessages(null);
            autoUpdating = false;
        }
    }

    private void updateEmptyListText() {
        log("updateEmptyListText");
        if (MyCloudService.isConfigured())
            emptyView.setText(R.string.empty_list_msg);
        else
            emptyView.setText(R.string.logged_off_msg);
    }

    @Override
    public final void refreshList() {
        log("update");
        emptyView.setText(R.string.empty_list_msg);
        super.refreshList();
        // refreshList first sets the generic empty text. If the list is still empty and nothing is
        // loading, updateEmptyListText shows the logged-off text instead when the service has no
        // configured session.
        if ((adapter == null || adapter.getCount() <= 0) && !loading)
            updateEmptyListText();
    }

    @Override
    public final void clearAdapter() {
        log("clear");
        super.clearAdapter();
        updateEmptyListText();
    }

    @Override
    public final void onMessage(Message message) {
        log("handleMessage " + message.what);

        switch (message.what) {
            // Message 1001 carries the host request's status in obj. 200 rebuilds the list, 304
            // rebuilds it only when the list is empty, 4104 just hides the loader, and any other
            // code stops auto-updates and shows a toast.
            case 1001: {
                setLoadingState(false);
                int httpStatus = (Integer) message.obj;
                if (httpStatus != 200) {
                    if (httpStatus == 304) {
                        if (adapter.getCount() == 0)
                            refreshList();
                        startAutoUpdates();
                    } else if (httpStatus != 4104) {
                        stopAutoUpdates();
                        int errorRes = R.string.msg_myCloud_error_unknown;
                        // For example, 403 selects the authentication message and 500 the content
                        // message; unmapped codes such as 502 keep the unknown-error text.
                        switch (httpStatus) {
                            case 401:
                            case 403:
                                errorRes = R.string.msg_myCloud_error_authentication;
                                break;
                            case 404:
                            case 500:
                                errorRes = R.string.msg_myCloud_error_content;
                                break;
                            case 408:
                            case 14002:
                                errorRes = R.string.msg_myCloud_error_request_timeout;
                                break;
                            default:
                                break;
                        }
                        // The chosen message is formatted with the profile name as its argument.
                        String msg = getString(errorRes, getActivity().getString(R.string.webconnect_profile_name));
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        // When the list is empty after an error the selection anchor is cleared,
                        // and the details pane is cleared too, but only while the fragment is
                        // resumed and visible.
                        if (adapter != null && adapter.getCount() == 0) {
                            if (!TextUtils.isEmpty(getSelectionAnchor())) {
                                setSelectionAnchor("");
                                if (resumed && visible) {
                                    getMainActivity().clearDetailsPane();
                                }
                            }
                        }
                    }
                } else {
                    // The scroll position is saved only when there are rows to return to.
                    if (adapter.getCount() != 0) {
                        log("Save scroll position before update");
                        saveScrollState();
                    }
                    refreshList();
                    setLoadingState(false);
                    startAutoUpdates();
                }
                break;
            }
            // Message 1002 carries an HTTP code in arg1 and a service code in arg2; only 200
            // together with 0 counts as success.
            case 1002: {
                int httpCode = message.arg1;
                int cloudMsg = message.arg2;
                log("MyCloudService.MESSAGE_AUTHORIZE http:" + httpCode + " cm: " + cloudMsg);

                if (httpCode == 200 && cloudMsg == 0) {
                    Fragment fragment = getVisibleFragment();
                    if (fragment instanceof MyCloudDynamicDoubleListFragment)
                        ((MyCloudDynamicDoubleListFragment) fragment).setLogoutIconVisible(true);
                    // Without a configured session one is restored; otherwise hosts are fetched
                    // directly. startAutoUpdates is then attempted, but it only starts once
                    // isConfigured is true.
                    if (!MyCloudService.isConfigured()) {
                        emptyView.setText(R.string.empty_list_msg);
                        MyCloudService.restoreSession();
                    } else
                        MyCloudService.refreshHosts();
                    startAutoUpdates();
                } else {
                    setLoadingState(false);
                    updateEmptyListText();
                }

                break;
            }
            // Message 1003 hides the logout icon and stops polling, but leaves the listener
            // subscription in place.
            case 1003: {
                Fragment fragment = getVisibleFragment();
                if (fragment instanceof MyCloudDynamicDoubleListFragment)
                    ((MyCloudDynamicDoubleListFragment) fragment).setLogoutIconVisible(false);
                stopAutoUpdates();
                break;
            }
            // Message 1005 only turns the loading indicator on; the list is not touched.
            case 1005:
                setLoadingState(true);
                break;
            default:
                break;
        }
    }

    @Override
    public final String getTitle() {
        return getActivity().getString(R.string.title_tab_mycloud);
    }

    /**
     * Shows the loader, then either restores the session when none is configured, or clears the
     * list and sets forceReload so that the rebuild requests hosts from the service instead of
     * reusing its cache.
     */
    public final void refresh() {
        setLoadingState(true);
        log("refresh(false)");
        saveScrollState();
        if (!MyCloudService.isConfigured()) {
            emptyView.setText(R.string.empty_list_msg);
            MyCloudService.restoreSession();
        } else {
            clearAdapter();
            forceReload = true;
            refreshList();
        }
    }

    @Override
    protected final SeparatedListAdapter newAdapter() {
        log("updateListView");
        SeparatedListAdapter adapter;

        // Without a configured session the adapter is empty; refreshList then shows the logged-off
        // text.
        if (!MyCloudService.isConfigured()) {
            adapter = createAdapter(new LinkedList());
        } else {
            adapter = loadHostsList();
        }
        return adapter;
    }

    @Override
    public void onResume() {
        resumed = true;
        log("onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cleared before updateSubscription runs so that the call unsubscribes and stops polling.
        resumed = false;
        log("onPause");
        super.onPause();
        updateSubscription();
    }

    private SeparatedListAdapter buildHostsAdapter(HostEntry[] hosts) {
        log("createAdapter");

        String anchor = getSelectionAnchor();
        boolean anchorFound = false;
        List items = new LinkedList();
        for (HostEntry entry : hosts) {
            int key = 0;
            // A host that already has a control under the myCloud profile takes that control's
            // key; otherwise the key stays 0.
            WGuestControl control = WGuestControl.getByAddressAndProfile(entry.hostName, WGuest.profileName);
            if (control != null)
                key = control.getKey();
            ConnectionEntry item = createDetailedItem(entry.hostName, entry.displayName,
                    WGuest.profileName, key, getHostIcon(entry.hostInfo));
            // Records whether the selected entry survived the rebuild; if it did not, the anchor
            // is cleared below.
            anchorFound = anchorFound || anchor.equals(item.getDisplayName());
            items.add(item);
        }
        if (!anchorFound && !TextUtils.isEmpty(anchor)) {
            setSelectionAnchor("");
            if (resumed && visible) {
                getMainActivity().clearDetailsPane();
            }
        }
        // Sorted by ConnectionEntry's natural order, so the order in which the service returns
        // hosts does not matter.
        Collections.sort(items);
        return createAdapter(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log("onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Null when the layout has no R.id.loading view; setLoadingState then only updates the
        // flag.
        loadingView = view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        log("onAttach");
        // Registered before attached is set and unregistered in onDetach, so the receiver lives
        // exactly as long as the attachment.
        activity.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        attached = true;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        log("onDetach");
        // attached is cleared before updateSubscription runs so that the call unsubscribes and
        // stops polling before super.onDetach.
        getActivity().unregisterReceiver(connectivityReceiver);
        attached = false;
        updateSubscription();
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Without a session the list is emptied and labelled as logged off.
        if (!MyCloudService.isConfigured()) {
            clearAdapter();
            emptyView.setText(R.string.logged_off_msg);
        }
    }

    private SeparatedListAdapter loadHostsList() {
        log("loadHostsList");
        HostEntry[] hosts = MyCloudService.getHosts();
        // When there is no cache or a reload was forced, hosts are requested from the service and
        // an empty list is shown for now; the loading state is left as it is.
        if (hosts == null || forceReload) {
            forceReload = false;
            MyCloudService.refreshHosts();
            return createAdapter(new LinkedList());
        } else {
            // Cached hosts are shown directly, and the loading state ends.
            setLoadingState(false);
            return buildHostsAdapter(hosts);
        }
    }

    /**
     * Maps the host info JSON's dev-type to an icon: for example, {"dev-type":"laptop"} gives
     * device_laptop. Unknown types, a missing key or invalid JSON keep pc_available.
     */
    private int getHostIcon(String jsonDescription) {
        log("getHostIcon");
        int icon = R.drawable.pc_available;
        try {
            JSONObject values = new JSONObject(jsonDescription);
            String type = values.getString("dev-type");
            if (type.equals("pc"))
                icon = R.drawable.device_pc;
            else if (type.equals("laptop"))
                icon = R.drawable.device_laptop;
            else if (type.equals("phone") || type.equals("handheld"))
                icon = R.drawable.device_phone;
            else if (type.equals("tablet") || type.equals("car") || type.equals("embedded"))
                icon = R.drawable.device_tablet;
            else if (type.equals("server"))
                icon = R.drawable.device_server;
        } catch (JSONException exception) {
            WLog.e("Error while parce JSON: " + exception.toString());
        }
        return icon;
    }

}
