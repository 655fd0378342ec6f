/*
 * Starts remote desktop connections and tracks the active ones. Static starters wrap connection
 * parameters in an intent with an action type and a session type. onStartCommand, whether called
 * by the system or directly on a running instance, posts that intent to the DesktopMessageHandler,
 * whose dispatch reaches handleMessage through the forwarder it registered. Each started
 * WGuestControl is kept in a static list: the first one puts the service in the foreground, and
 * removing the last one takes it out. The handler, the recorded service thread and the instance
 * exist only between onCreate and onDestroy.
 */
package com.prileza.wsmguest.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.prileza.notification.NotificationBuilder;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.PrileZaGuestApplication;
import com.prileza.wsmguest.ui.ChatActivity;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.HelpInviteInfo;
import com.prileza.wsmguest.wguest.WGuestControl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RemoteDesktopService extends IntentService {
    /**
     * 100 is posted by onStartCommand with the start intent, 103 carries the ending WGuestControl,
     * and 401 carries a control whose chat may need opening.
     */
    private static final int MESSAGE_START_CONNECTION = 100;
    private static final int MESSAGE_CONNECTION_ENDED = 103;
    private static final int MESSAGE_CHAT_REQUEST = 401;

    /**
     * A session type of 0, also the default when the extra is missing, makes a start request do
     * nothing.
     */
    private static final int SESSION_TYPE_NONE = 0;

    // Connection start actions passed in the start intent
    private static final int MESSAGE_CONNECTION_TYPE_ADDRESS = 1;
    /**
     * Read back from the "action" extra in handleMessage to pick how the connection properties are
     * filled.
     */
    private static final int MESSAGE_CONNECTION_TYPE_PROFPATH = 2;
    private static final int MESSAGE_CONNECTION_TYPE_HELPINV = 3;

    /**
     * While false, logDebug prints nothing.
     */
    private static boolean debugLogging = false;
    /**
     * Id of the thread that ran onCreate; 0 before it and after onDestroy.
     */
    private static long threadId = 0;

    static void logDebug(String message) {
        if (debugLogging) { WLog.v("RemoteDesktopService: " + message); }
    }
    
    private static RemoteDesktopService instance = null;
    private static DesktopMessageHandler handler = null;

    /**
     * Raw static list of started WGuestControl objects in start order, shared by all static
     * methods and kept across service instances.
     */
    private static List activeControls = new ArrayList();

    /**
     * Listeners that DesktopMessageHandler copies and notifies for every message. It holds the
     * service's own DesktopEventForwarder and, if it existed at creation, MainActivity.instance.
     */
    Set sessionListeners = new HashSet();

    //-------------------------------------------------------------------------------------------

    public static List getActiveControls() {
        logDebug("getActiveWguestControls");
        // Callers get a new list holding only connected controls and may change it freely;
        // disconnected controls stay in activeControls until onConnectionEnded removes them.
        List result = new LinkedList();

        for (Iterator iter = activeControls.iterator(); iter.hasNext(); ) {
            WGuestControl control = (WGuestControl) iter.next();
            if (!control.isDisconnected()) { result.add(control); }
        }

        return result;
    }

    public static void onConnectionEnded(WGuestControl control) {
        logDebug("onConnectionEnded");
        // Throws a RuntimeException when not on the thread recorded in onCreate, the thread on
        // which handleMessage adds controls.
        ensureServiceThread();
        activeControls.remove(control);

        RemoteDesktopService serviceInstance = getCurrentService();
        // Example: with two connections, ending the first keeps the notification; ending the
        // second empties the list and removes it.
        if ((serviceInstance != null) && activeControls.isEmpty()) {
            logDebug("onNoConnection - stop fg notification");
            serviceInstance.stopForeground(true);
        }

        // Carries the control, so the dialogs of that connection close; the handler must still
        // exist when this runs.
        handler.obtainMessage(MESSAGE_CONNECTION_ENDED, control).sendToTarget();
    }

    /**
     * Help-invite fields travel in the extras the other starters use: the session identifier as
     * address and the session code as pwd.
     */
    public static void startHelpInviteSession(HelpInviteInfo info, int sessionType) {
        Context ctx = PrileZaGuestApplication.getAppContext();
        Intent intent = new Intent(ctx, RemoteDesktopService.class);
        intent.putExtra("action", MESSAGE_CONNECTION_TYPE_HELPINV);
        intent.putExtra("connectionManagerUrl", info.connectionManagerUrl);
        intent.putExtra("authToken", info.authToken);
        intent.putExtra("address", info.address);
        intent.putExtra("pwd", info.password);
        intent.putExtra("sessionType", sessionType);

        // A running instance gets the intent by a direct call; otherwise the system starts the
        // service, whose onCreate creates the handler before onStartCommand posts to it.
        if (instance == null) {
            ctx.startService(intent);
        } else {
            instance.onStartCommand(intent, 0, 0);
        }
    }

    /**
     * handleMessage loads the profile file at this path and falls back to default properties when
     * loading fails.
     */
    public static void startProfileSession(String profilePath, int sessionType) {
        Context ctx = PrileZaGuestApplication.getAppContext();
        Intent intent = new Intent(ctx, RemoteDesktopService.class);
        intent.putExtra("action", MESSAGE_CONNECTION_TYPE_PROFPATH);
        intent.putExtra("profile_path", profilePath);
        intent.putExtra("sessionType", sessionType);
        WLog.i("StartNewSession @ PP: " + profilePath + ", T: " + sessionType);

        if (instance == null) {
            ctx.startService(intent);
        } else {
            instance.onStartCommand(intent, 0, 0);
        }
    }

    public static void startNewSession(String address, String profile, int sessionType) {
        Context ctx = PrileZaGuestApplication.getAppContext();
        Intent intent = new Intent(ctx, RemoteDesktopService.class);
        intent.putExtra("action", MESSAGE_CONNECTION_TYPE_ADDRESS);
        intent.putExtra("address", address);
        intent.putExtra("profile", profile);
        intent.putExtra("sessionType", sessionType);
        WLog.i("StartNewSession @ A: " + address + ", P: " + profile + ", T: " + sessionType);

        if (instance == null) {
            ctx.startService(intent);
        } else {
            instance.onStartCommand(intent, 0, 0);
        }
    }

    /**
     * Reached only after startNewConnection succeeds. Only the step to exactly one tracked control
     * creates the foreground notification.
     */
    private static void onConnectionStarted(WGuestControl control) {
        activeControls.add(control);

        RemoteDesktopService serviceInstance = getCurrentService();
        if ((serviceInstance != null) && (activeControls.size() == 1)) {
            logDebug("onFirstConnection - create fg notification");

            // add foreground notification
            Intent intent = MainActivity.createConnectionTabIntent();
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
            // notification opens the connection-tab intent built now.
            PendingIntent pi = PendingIntent.getActivity(serviceInstance, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            Notification fgndNotify = new NotificationBuilder(serviceInstance).applyDefaults().applyServiceStyle()
                    .setContentIntent(pi)
                    .setContentTitle(serviceInstance.getString(R.string.foreground_service_notify_title))
                    .setContentText(serviceInstance.getString(R.string.foreground_service_notify_descr))
                    .setChannelId("channel.service").build();

            // The service stays in the foreground with notification id 4 until stopForeground runs
            // in onConnectionEnded or onDestroy.
            serviceInstance.startForeground(4, fgndNotify);
        }
    }

    public static void checkConnectionProgress() {
        logDebug("checkConnectionProgress");

        for (Iterator iter = activeControls.iterator(); iter.hasNext(); ) {
            WGuestControl control = (WGuestControl) iter.next();

            // Stops at the first control that reports it resent a connection-start event; later
            // controls are not asked.
            if (control.resendConnectionStartEvent()) {
                logDebug("connectingInProgress: yes");
                return;
            }
        }
        logDebug("connectingInProgress: no");
    }

    public static void checkLoginProgress() {
        logDebug("checkLoginProgress");

        for (Iterator iter = activeControls.iterator(); iter.hasNext(); ) {
            WGuestControl control = (WGuestControl) iter.next();
            logDebug("checkLoginProgress, loginInProgress = " + control.credentialsRequired);
            // Unlike checkConnectionProgress, every control still waiting for credentials is
            // asked.
            if (control.credentialsRequired) {
              control.askCredentials();
            }
        }
    }

    public static void ensureServiceThread() {
        logDebug("ensureServiceThread");
        // A threadId of 0 after onDestroy matches no thread, since Java thread ids are positive.
        if (threadId != Thread.currentThread().getId()) {
            throw new RuntimeException("Wrong thread");
        }
    }

    public static RemoteDesktopService getCurrentService() {
        logDebug("getCurrentService");
        return instance;
    }

    public static Handler getMessageHandler() {
        logDebug("getMessageHandler");
        return handler;
    }

    //-------------------------------------------------------------------------------------------

    final public void handleMessage(Message msg) {
        // Runs on the handler's thread for every dispatched message, because the service's own
        // DesktopEventForwarder is among the session listeners.
        switch(msg.what) {
        case MESSAGE_START_CONNECTION:
            // Only intents posted by onStartCommand are handled; a null intent from a sticky
            // restart fails instanceof and is ignored.
            if (msg.obj instanceof Intent) {
                Intent intent = (Intent) msg.obj;

                int sessionType = intent.getIntExtra("sessionType", 0);
                if (sessionType != SESSION_TYPE_NONE) {
                    switch(intent.getIntExtra("action", 0)) {
                    case MESSAGE_CONNECTION_TYPE_ADDRESS:
                        String address = intent.getStringExtra("address");
                        String profile = intent.getStringExtra("profile");

                        logDebug("startNewConnection(" + address + ", " + profile + ", " + sessionType +")");
                        ensureServiceThread();
                        // newInstance may return null, in which case nothing starts and nothing is
                        // tracked.
                        WGuestControl control = WGuestControl.newInstance();

                        if (control != null) {
                            // The control is tracked only when the start is accepted, so a refused
                            // start leaves no foreground notification behind.
                            if (control.startNewConnection(address, profile, sessionType)) {
                                onConnectionStarted(control);
                            }
                        }

                        break;
                    case MESSAGE_CONNECTION_TYPE_PROFPATH:
                        String profilePath = intent.getStringExtra("profile_path");

                        logDebug("startNewConnection(" + profilePath + ", " + sessionType + ")");
                        
                        control = WGuestControl.newInstance();
                        if (control != null) {
                            // A nonzero code from loading the profile file switches to default
                            // properties, and the connection is still attempted.
                            int errorCode = control.connectionProps().loadFile(profilePath);
                            if (errorCode != 0) {
                                control.connectionProps().loadDefault();
                            }

                            if (control.startNewConnection(sessionType)) {
                                onConnectionStarted(control);
                            }
                        }

                        break;
                    case MESSAGE_CONNECTION_TYPE_HELPINV:
                        String connectionManagerUrl = intent.getStringExtra("connectionManagerUrl");
                        String authToken = intent.getStringExtra("authToken");
                        String sessionIdentifier = intent.getStringExtra("address");
                        String sessionCode = intent.getStringExtra("pwd");

                        logDebug("startNewConnection(" + connectionManagerUrl + ", " + sessionIdentifier + ", " + sessionType +")");

                        control = WGuestControl.newInstance();
                        if (control != null) {
                            // The help-invite connection uses the fixed profile name plus the
                            // connection manager url, token, session identifier and code from the
                            // intent.
                            control.connectionProps().setProfile("HelpInvite");
                            control.connectionProps().setMyCloudAuthURL(connectionManagerUrl);
                            control.connectionProps().setMyCloudAuthToken(authToken);
                            control.connectionProps().setAddress(sessionIdentifier);
                            control.connectionProps().setPassword(sessionCode);
                            if (control.startNewConnection(sessionType))
                                onConnectionStarted(control);
                        }

                        break;
               default:
                   break;
                    }
                }
            }
            break;

        case MESSAGE_CHAT_REQUEST:
            if (msg.obj instanceof WGuestControl) {
                // The chat activity starts only when the control reports view 4 as not visible;
                // the intent carries the control's key, not the control.
                if (!((WGuestControl) msg.obj).isVisible(4)) {

                    Intent chatIntent = new Intent(this, ChatActivity.class);
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chatIntent.putExtra("ConnectionControl", ((WGuestControl) msg.obj).getKey());

                    startActivity(chatIntent);
                }
            }
            break;

        default:
          break;
        }
    }

    public final void addSessionListener(DesktopSessionListener listener) {
        logDebug("addSessionListener");
        // A listener added repeatedly is kept once, so it is notified once per message.
        sessionListeners.add(listener);
    }

    public final void removeSessionListener(DesktopSessionListener listener) {
        logDebug("removeSessionListener");
        sessionListeners.remove(listener);
    }

    //-------------------------------------------------------------------------------------------

    public RemoteDesktopService() {
        // Names the IntentService worker thread.
        super("RemoteDesktopServicePrileZa");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        // Records the creating thread, which is also the looper thread of the handler built below,
        // for ensureServiceThread.
        threadId = Thread.currentThread().getId();
        WLog.i("RDS service created " + RemoteDesktopService.threadId);

        instance = this;
        // Creating the handler registers the service's forwarder in sessionListeners, so its own
        // handleMessage receives every message.
        handler = new DesktopMessageHandler(this);

        // MainActivity is added only if it already exists at this point.
        if (MainActivity.instance != null) {
            addSessionListener(MainActivity.instance);
        }
    }

    @Override
    public void onDestroy() {
        // With the statics cleared, later starters use startService and getMessageHandler returns
        // null.
        instance = null;
        handler = null;

        // remove foreground notification
        stopForeground(true);
        super.onDestroy();

        WLog.i("RDS service stoped " + RemoteDesktopService.threadId);
        // Resetting to 0 makes ensureServiceThread throw until the next onCreate.
        RemoteDesktopService.threadId = 0;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      // Overrides IntentService's start handling, so the intent goes to the handler as
      // MESSAGE_START_CONNECTION rather than to onHandleIntent. Connections therefore start on the
      // thread recorded in onCreate, even when a starter calls this directly from another thread.
      handler.obtainMessage(MESSAGE_START_CONNECTION, intent).sendToTarget();

      // START_STICKY lets the system restart the service with a null intent, which handleMessage
      // ignores.
      return START_STICKY;
    }
}
