/*
 * Shows the command rows for one connection entry and carries out the chosen command. showDetails
 * stores the CommandDetails, finds the matching WGuestControl and builds sectioned rows whose
 * overlays follow its session mask. onItemClick maps a row back to a CommandType and then opens
 * connection properties, disconnects, or calls startSession. For the WGuest profile without a
 * configured cloud service, startSession logs in first and keeps the requested mask in sessionArgs
 * until onMessage sees a successful authorize message. Session and cloud listeners are added with
 * the view or the login and removed in onDestroyView.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.prileza.utils.XmlConfigGuest;
import com.prileza.utils.XmlConfigPhbook;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.AppFlavor;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.model.CommandDetails;
import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.model.FragmentInfo;
import com.prileza.wsmguest.model.OptionType;
import com.prileza.wsmguest.model.OptionsDetails;
import com.prileza.wsmguest.service.CloudMessageListener;
import com.prileza.wsmguest.service.DesktopSessionListener;
import com.prileza.wsmguest.service.MyCloudService;
import com.prileza.wsmguest.service.RemoteDesktopService;
import com.prileza.wsmguest.ui.adapters.SeparatedListAdapter;
import com.prileza.wsmguest.ui.fragments.DetailsReceiver;
import com.prileza.wsmguest.ui.fragments.PhonebookDoubleListFragment;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuest;
import com.prileza.wsmguest.wguest.WGuestControl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

@SuppressWarnings({"unused", "rawtypes"})
public class CommandDetailsListFragment extends BaseDetailsFragment
        implements AdapterView.OnItemClickListener, CloudMessageListener, DesktopSessionListener, DetailsReceiver {

    // Gates logDebug output; because it is static it applies to every instance.
    private static boolean DEBUG = true;
    // view
    private ListView listView;
    // Current entry; only a non-null argument to showDetails replaces it, so a null call
    // re-renders the previous entry.
    protected CommandDetails details = null;
    // data holder
    private SeparatedListAdapter adapter;
    // autologin task
    private Bundle sessionArgs;

    public CommandDetailsListFragment() {
        logDebug("NavCommandsDetailsListFragment");
    }

    // Builds one row map in which every value is a String. The details_type value is the enum
    // name, e.g. DISCONNECT becomes "DISCONNECT", which onItemClick turns back with
    // CommandType.valueOf; the overlay marks the row active or inactive.
    private Map createItem(int title, String caption, int image, boolean enabled, CommandType type) {
        logDebug("createItem");
        Map item = new HashMap();
        item.put("title", getString(title));
        item.put("caption", caption);
        item.put("image", String.valueOf(image));
        item.put("image_overlay", String.valueOf(enabled ? R.drawable.command_active : R.drawable.command_inactive));
        item.put("details_type", String.valueOf(type));
        return item;
    }

    // Runs or resumes the sessions in sessionMask, which onItemClick passes as 1 for remote
    // control or 4 for chat. A running WGuestControl is resumed; otherwise the profile decides
    // between a login round trip, a phonebook profile session, or a new session by name and
    // protocol.
    private void startSession(int sessionMask) {
        logDebug("onSessionControlClick");
        WGuestControl wguestControl = getWguestControl();
        if (wguestControl != null) {
            wguestControl.resumeSession(sessionMask);
        } else {
            logDebug("WGuestControl is null, start new session");
            String commProfile = details.getProtocol();
            logDebug("commProfile = " + commProfile);
            // A phonebook entry replaces the protocol with the profile from its file; when
            // loadFile returns non-zero the defaults are loaded, so a profile is still read.
            if (details.hasPhonebook()) {
                XmlConfigPhbook pb = new XmlConfigPhbook();
                if (pb.loadFile(details.getPhonebookPath()) != 0) {
                    pb.loadDefault();
                }
                commProfile = pb.getProfile();
            }

            logDebug("commProfile = " + commProfile);

            // Only the WGuest profile without a configured cloud service logs in first; the
            // session is then started from onMessage once the authorize reply arrives.
            if (commProfile.equals(WGuest.profileName) && !MyCloudService.isConfigured()) {
                // The flavor picks the stored credentials: four webconnect fields here, three
                // cloud web fields in the else branch. Any empty field skips the login and opens
                // the setup wizard instead.
                if (AppFlavor.isNetopGuest()) {

                    XmlConfigGuest config = XmlConfigGuest.getPreparedInstance();
                    String url = config.getWebconnectURL();
                    String user = config.getWebconnectUsr();
                    String password = config.getWebconnectPas();
                    String domain = config.getWebconnectDom();

                    // sessionArgs carries the requested mask across the asynchronous login, so
                    // onMessage can call this method again with it.
                    sessionArgs = new Bundle();
                    sessionArgs.putInt("sessionType", sessionMask);
                    // The listener is added before the credentials are checked, so it stays
                    // registered even when the wizard is shown. A cancel message (1007 or 1008)
                    // or the end of the view removes it.
                    MyCloudService.addListener(this);
                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(user) || TextUtils.isEmpty(password) || TextUtils.isEmpty(domain)) {
                        showConnectionFailure();
                    } else {
                        logDebug("Start authorize connmgr");
                        getMainActivity().showDialog(8);
                        MyCloudService.startLoginWithDomain(url, user, password, domain);
                    }
                } else {
                    XmlConfigGuest config = XmlConfigGuest.getPreparedInstance();
                    String username = config.getMyCloudWebAccount();
                    String password = config.getMyCloudWebPassword();
                    String connectionName = config.getMyCloudWebUrl();

                    sessionArgs = new Bundle();
                    sessionArgs.putInt("sessionType", sessionMask);
                    MyCloudService.addListener(this);
                    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(connectionName)) {
                        showConnectionFailure();
                    } else {
                        logDebug("Start authorize webmodule");
                        MainActivity activity = getMainActivity();
                        activity.showDialog(8);
                        MyCloudService.startLogin(username, password, connectionName);
                    }
                }
            } else if (details.hasPhonebook()) {
                RemoteDesktopService.startProfileSession(details.getPhonebookPath(), sessionMask);
            } else {
                RemoteDesktopService.startNewSession(details.getName(), details.getProtocol(), sessionMask);
            }
        }
    }

    // Prefixes each message with the class tag; nothing is logged while DEBUG is false.
    private static void logDebug(String msg) {
        if (DEBUG) {
            WLog.v("NavCommandDetailsListFragment: " + msg);
        }
    }

    /**
     * Notifies the main activity that the subtitle has changed
     */
    private void notifySubtitleUpdate()
    {
        logDebug("notifySubTitleUpdater");
        // Notifies only when there is a description and the fragment is attached.
        if (details != null && details.getDescription() != null && getActivity() != null)
        {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.updateSubtitle();

        }
    }

    // Finds the running control for the current entry with up to three lookups, in this order: a
    // positive numeric address as the key, then the phonebook path, then name plus protocol as the
    // last fallback. Example: address "12" gives key 12, while an empty address leaves key 0 and
    // skips the key lookup. The address must be empty or a decimal integer, because parseInt
    // throws otherwise. Returns null when details is null or no lookup matches.
    private WGuestControl getWguestControl() {
        logDebug("getWguestControl");
        WGuestControl guest = null;
        if (details != null) {
            String addressKey = details.getAddress();
            int key = 0;
            if (!TextUtils.isEmpty(addressKey)) {
                key = Integer.parseInt(addressKey);
            }

            if (key > 0) {
                guest = WGuestControl.getControlByKey(key);
            } else if (details.hasPhonebook()) {
                guest = WGuestControl.getByProfilePath(details.getPhonebookPath());
            }

            if (guest == null) {
                guest = WGuestControl.getByAddressAndProfile(details.getName(), details.getProtocol());
            }
        }
        return guest;
    }

    // Opens the setup wizard with a failure title and a message naming the webconnect profile;
    // does nothing when detached.
    private void showConnectionFailure() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            String title = activity.getString(R.string.connection_failed_title);
            String message = activity.getString(R.string.connection_mycloud_failed_message, activity.getString(R.string.webconnect_profile_name));
            activity.showSetupWizard(title, message);
        }
    }

    // Re-renders the stored entry so the overlays pick up the current session mask; onResume calls
    // this.
    @Override
    public final void onReset() {
        logDebug("update");
        if (details != null) {
            showDetails(details);
        }
    }

    @Override
    public final void onRestoreState(Bundle state) {
    }

    /*
         * Cloud Message listener
         *
         */
    @Override
    public final void onMessage(android.os.Message msg) {

        logDebug("handleMessage");

        // Only messages 501, 1002, 1007 and 1008 are handled; any other message is ignored.
        switch (msg.what) {
            // Message 501 carries a WGuestControl; the list is redrawn only when its key matches
            // this entry's control, so changes to other sessions leave it alone.
            case 501:
                if (msg.obj instanceof WGuestControl) {
                    WGuestControl wgControl = ((WGuestControl) msg.obj);
                    WGuestControl myControl = getWguestControl();
                    if (myControl != null && wgControl.getKey() == myControl.getKey())
                    {
                        showDetails(details);
                    }
                }
                break;
            case 1002:
                int httpCode = msg.arg1;
                int errCode = msg.arg2;

                logDebug("MyCloudService.MESSAGE_AUTHORIZE httpCode:" + httpCode + " cmCode:" + errCode);

                // An HTTP error takes precedence over the service code. Example: 200 with cmCode 0
                // gives 0 and starts the session, 200 with cmCode 5 gives 5, and 401 gives 401
                // whatever cmCode is. On a non-zero result nothing happens here and the listener
                // stays registered.
                int errorCode = (httpCode == HttpsURLConnection.HTTP_OK) ? errCode : httpCode;
                if (errorCode == 0) {
                    // The pending mask is used once. The listener is removed before startSession,
                    // and sessionArgs is then replaced by an empty Bundle, so a later authorize
                    // message finds no sessionType and starts nothing.
                    if (sessionArgs != null && sessionArgs.containsKey("sessionType")) {
                        MyCloudService.removeListener(this);
                        startSession(sessionArgs.getInt("sessionType"));
                        sessionArgs = new Bundle();
                    }
                }
                break;
            case 1007:
            case 1008:
                logDebug("MESSAGE_2FA_UI_CANCEL or MESSAGE_WIZARD_CANCEL");
                MyCloudService.removeListener(this);
                // With the pending mask dropped, a later successful authorize message starts no
                // session.
                sessionArgs = new Bundle();
                break;

        }
    }

    @Override
    public final void showDetails(Details details) {
        // Rebuilds the whole adapter on each call; nothing is built while detached. The first
        // section lists remote control and chat, each with an active overlay when bit 1 or bit 4
        // of the control's mask is set, e.g. mask 5 marks both active. A disconnect section
        // follows only for a non-zero mask, and a connection properties section only for phonebook
        // entries.
        logDebug("setDetails");
        Log.d("Guest", String.valueOf(details != null));
        if (details != null) {
            this.details = (CommandDetails) details;
            notifySubtitleUpdate();
        }

        Activity activity = getActivity();
        if (activity != null) {
            adapter = new SeparatedListAdapter(activity);

            WGuestControl wguestControl = getWguestControl();
            // Without a running control the mask stays 0, so both commands show as inactive and no
            // disconnect row appears.
            int sessionMask = 0;
            if (wguestControl != null) {
                sessionMask = wguestControl.getSessionMask();
            }

            List feats = new LinkedList();

            feats.add(createItem(R.string.command_type_remote_control, "", R.drawable.session_rc, (sessionMask & 1) != 0, CommandType.REMOTE_CONTROL));
            feats.add(createItem(R.string.command_type_chat, "", R.drawable.session_chat, (sessionMask & 4) != 0, CommandType.CHAT));

            // The section header is the entry's description, or "Commands" when no entry has been
            // set.
            String name = this.details != null ? this.details.getDescription() : "Commands";
            adapter.addSection(name, new SimpleAdapter(getActivity(), feats, R.layout.list_section_item_image, new String[]{"title", "image", "image_overlay"}, new int[]{R.id.list_image_title, R.id.list_image, R.id.list_image_overlay}));

            if (sessionMask != 0) {
                feats = new LinkedList();
                feats.add(createItem(R.string.command_type_disconnect, "", R.drawable.session_disconnect, false, CommandType.DISCONNECT));
                adapter.addSection(" ", new SimpleAdapter(getActivity(), feats, R.layout.list_section_item_image, new String[]{"title", "image"}, new int[]{R.id.list_image_title, R.id.list_image}));
            }

            // Requires this.details to have been set by this call or an earlier one.
            if (this.details.hasPhonebook()) {
                feats = new LinkedList();
                feats.add(createItem(R.string.command_type_connection_properties, "", R.drawable.session_prop_edit, false, CommandType.CONNECTION_PROPERTIES));
                adapter.addSection("  ", new SimpleAdapter(getActivity(), feats, R.layout.list_section_item_image, new String[]{"title", "image"}, new int[]{R.id.list_image_title, R.id.list_image}));
            }
            // listView is assigned in onViewCreated, so this needs the view to exist.
            listView.setAdapter(adapter);
        }
    }

    /*
         * Event listener implementation
         *
         */
    @Override
    public final void onRefresh() {
        // Clears the list by installing an empty adapter; the empty view is looked up through the
        // activity, not the fragment's view.
        logDebug("clear");
        MainActivity activity = getMainActivity();
        if (activity != null) {
            adapter = new SeparatedListAdapter(activity);
            listView.setAdapter(adapter);
            listView.setEmptyView(getActivity().findViewById(R.id.empty_text));
        }
    }

    // Position -1 deselects every row; nothing happens before the first adapter exists.
    public final void clearSelection() {
        if (adapter != null) {
            adapter.setSelectedPosition(-1);
        }
    }


    // fragment life cycle + fragment click listener

    @Override
    public void onAttach(Activity activity) {
        logDebug("onAttach");
        super.onAttach(activity);
        try {
            // When details were set before attaching, the subtitle is refreshed now that an
            // activity exists.
            if (details != null) {
                notifySubtitleUpdate();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ActivityCallBacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logDebug("onCreateView");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.nav_list_detail_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        logDebug("onDestroyView");
        if (RemoteDesktopService.getCurrentService() != null) {
            RemoteDesktopService.getCurrentService().removeSessionListener(this);
        }
        // Also drops a login listener left by startSession when neither an authorize success nor a
        // cancel message arrived.
        MyCloudService.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        logDebug("onItemClick");

        // The clicked row is marked selected before its type is read.
        adapter.setSelectedPosition(position);

        Object item = adapter.getItem(position);
        Log.d("Guest", "onListItemClick: " + "ViewType:" + adapter.getItemViewType(position) + " " + item.getClass().getName());

        CommandType listItemType = CommandType.REMOTE_CONTROL;
        String title;

        // Items are either header strings or row maps. A String keeps the REMOTE_CONTROL default
        // and is handled like the remote-control row, while any other item type ends the click.
        if (item instanceof String) {
            title = (String) item;
        } else if (item instanceof HashMap) {
            Map<String, String> map = (Map) item;
            title = map.get("title");
            String detailsType = map.get("details_type");
            // Reverses the String.valueOf(type) stored by createItem.
            listItemType = CommandType.valueOf(detailsType);
            String image = map.get("image");
            Log.d("Guest", "Detail type: " + listItemType + " Image: " + image);
        } else {
            return;
        }
        Log.d("Guest", title);
        // showDetails creates only connection properties, disconnect, remote control and chat
        // rows; any other type falls through with no action.
        if (listItemType == CommandType.CONNECTION_PROPERTIES) {
            logDebug("onConnectionPropertiesClick");

            // Opens ConnectionPropertiesFragment with OptionsDetails holding the title and the
            // entry's phonebook path; skipped when no click listener is set.
            if (fragmentClickListener != null) {
                fragmentClickListener.createFragment(new FragmentInfo(ConnectionPropertiesFragment.class, new OptionsDetails(OptionType.CONNECTION_PROPERTIES, getMainActivity().getString(R.string.command_type_connection_properties), details.getPhonebookPath())));
            }
        } else if (listItemType == CommandType.DISCONNECT) {
            logDebug("onDisconnectClick");
            WGuestControl wguestControl = getWguestControl();
            // Disconnect does nothing when no control is running for this entry.
            if (wguestControl == null) {
                logDebug("WGuestControl is null, do nothing");
            } else {
                wguestControl.disconnect();
            }
        } else if (listItemType == CommandType.REMOTE_CONTROL) {
            logDebug("onRemoteControlClick");
            // Mask 1 is the remote-control bit tested in showDetails; chat below uses 4.
            startSession(1);
        } else if (listItemType == CommandType.CHAT) {
            logDebug("onChatClick");
            startSession(4);
        }
    }

    @Override
    public void onResume() {
        logDebug("onResume");
        super.onResume();
        // Redraws the entry so the overlays reflect sessions that changed while the fragment was
        // paused.
        onReset();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logDebug("onSaveInstanceState");
        // clear the target fragment before the state is saved
        setTargetFragment(null, -1);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logDebug("onViewCreated");

        MainActivity activity = getMainActivity();

        // Tells a PhonebookDoubleListFragment host that its details pane is now active.
        Fragment fragment = activity == null ? null : activity.getLastFragment();
        if (fragment instanceof PhonebookDoubleListFragment) {
            ((PhonebookDoubleListFragment) fragment).markDetailsActive();
        }


        super.onViewCreated(view, savedInstanceState);
        // onDestroyView removes this same session listener.
        if (RemoteDesktopService.getCurrentService() != null) {
            RemoteDesktopService.getCurrentService().addSessionListener(this);
        }
        // listView must be assigned before showDetails below, because showDetails sets its
        // adapter.
        listView = (ListView) view.findViewById(R.id.command_details_list);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(view.findViewById(R.id.empty_text));

        // An entry passed as a Parcelable argument is shown at once; otherwise the list stays
        // empty until showDetails is called.
        if (getArguments() != null && getArguments().getParcelable("details_command_class_bundle") != null) {
            showDetails((Details) getArguments().getParcelable("details_command_class_bundle"));
        }
    }
}
