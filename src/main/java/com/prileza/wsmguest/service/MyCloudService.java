/*
 * Runs MyCloud and webconnect login, verification and host-list requests and broadcasts their
 * outcome as message codes to registered CloudMessageListeners. Static entry points build an
 * intent with an action code and credentials. They then either start the service or, if an
 * instance already exists, call onStartCommand on it directly. onStartCommand turns the action
 * into a web request whose callback stores the profile or hosts on the instance and posts a result
 * through the static CloudMessageHandler. That handler copies each result to every listener.
 * Results and error replies go through the handler that onCreate creates, so they need a live
 * service.
 */
package com.prileza.wsmguest.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.prileza.utils.NativeGuest;
import com.prileza.utils.XmlConfigGuest;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.AppFlavor;
import com.prileza.wsmguest.PrileZaGuestApplication;
import com.prileza.wsmguest.wguest.HelpInviteInfo;
import com.prileza.wsmguest.wguest.HostEntry;
import com.prileza.wsmguest.wguest.MyCloudProfile;
import com.prileza.wsmguest.wguest.WGuestWebRequest;
import com.prileza.wsmguest.wguest.WebRequestListener;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;

public class MyCloudService extends Service {
    // Request actions passed in the start intent
    static final int MESSAGE_VERIFY_PROFILE = 1;
    /**
     * Action 0, the default when the extra is missing, matches no case in onStartCommand and is
     * ignored.
     */
    static final int MESSAGE_GET_HOSTS = 2;
    static final int MESSAGE_GET_PROFILE = 3;
    static final int MESSAGE_VERIFY_WEBCONNECT = 4;

    // Message codes delivered to the listeners
    static final int MESSAGE_PROFILE_VERIFIED = 1000;
    /**
     * Each code arrives as msg.what; what arg1, arg2 and obj hold depends on which path posted it,
     * CloudRequestCallback, onHostsList or onStartCommand.
     */
    static final int MESSAGE_HOSTS_RETRIEVED = 1001;
    static final int MESSAGE_PROFILE_RETRIEVED = 1002;
    static final int MESSAGE_PROFILE_RECONNECT = 1003;
    static final int MESSAGE_WEBCONNECT_VERIFIED = 1004;
    static final int MESSAGE_MISSING_CREDENTIALS = 1006;
    static final int MESSAGE_REQUEST_CANCELED = 1008;

    /**
     * Set in onCreate and cleared in onDestroy. Static helpers use it to choose between
     * startService and a direct onStartCommand call, and read profile and hosts through it,
     * getting null when the service is not running.
     */
    private static MyCloudService instance = null;

    /**
     * Created in onCreate with the looper of the thread running it, so posted messages are
     * dispatched there; null outside the service's lifetime.
     */
    static CloudMessageHandler handler = null;
    public static Handler getHandler() { return handler; }

    /**
     * Raw static set of CloudMessageListener objects shared with CloudMessageHandler; adding a
     * listener already present has no effect, and removing an absent one does nothing.
     */
    public static Set listeners = new HashSet();

    private WGuestWebRequest webRequest = null;

    /**
     * Kept only when a help-invite response is 200, otherwise null.
     */
    HelpInviteInfo connectionInfo = null;
    /**
     * Last hosts list from a 200 or 304 response; null after a failed response or a reconnect.
     */
    HostEntry[] hosts = null;
    MyCloudProfile profile = null;
    /**
     * Used in the Netop flavor only: the login fields of a GET_PROFILE request, held until its
     * hosts-list reply arrives and onHostsList makes them the profile.
     */
    MyCloudProfile pendingProfile = null;

    // WebRequest callback
    private WebRequestListener callback = new CloudHostsListener(this);

    //-------------------------------------------------------------------------------------------

    public static void startRequest(Bundle bundle) {
        // Missing keys become null, and a missing action becomes 0, which onStartCommand ignores;
        // no domain is read, so profile-type actions go out as profile requests.
        sendStartIntent(bundle.getString("account", null), bundle.getString("password", null),
                bundle.getString("authCode", null), bundle.getString("url", null), bundle.getInt("action", 0));
    }

    public static void handleMessage(Message msg) {
        switch (msg.what) {
        default:
            break;
        }
    }

    /**
     * Stores the received hosts list and notifies the listeners with the given message code.
     */
    static void onHostsList(MyCloudService service, int responseCode, int messageId, HostEntry[] hosts) {

        // Example: 304 counts as success and keeps the new array; 404 stores null.
        boolean success = (responseCode == HttpURLConnection.HTTP_OK)
            || (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED);

        service.hosts = success ? hosts : null;

        // In the Netop flavor a login goes out as a hosts-list request (see onStartCommand), so
        // this is where the fields held in pendingProfile become the profile and are saved to the
        // config.
        if (AppFlavor.isNetopGuest() && messageId == MESSAGE_PROFILE_RETRIEVED) {
            service.profile = service.pendingProfile;
            XmlConfigGuest.saveMyCloudProfile(
                service.profile.name, service.profile.email, service.profile.phone, service.profile.company);

            // Here listeners get the response code in arg1 and no obj.
            handler.obtainMessage(messageId, responseCode, 0, null).sendToTarget();
        } else {
            // Here the response code is delivered as an Integer in msg.obj, and in arg1 for the
            // verify result, which is read from there.
            handler.obtainMessage(messageId, responseCode, 0, Integer.valueOf(responseCode)).sendToTarget();
        }
    }

    public static void addListener(CloudMessageListener listener) { listeners.add(listener); }
    public static void removeListener(CloudMessageListener listener) { listeners.remove(listener); }

    /**
     * Starts MyCloud service to login a new user.
     */
    public static void startLogin(String username, String password, String url) {
        // No domain is passed, so onStartCommand sends a profile request and the callback posts
        // MESSAGE_PROFILE_RETRIEVED.
        sendStartIntent(username, password, null, url, MESSAGE_GET_PROFILE);
    }

    /**
     * With a non-null domain the same GET_PROFILE action goes out as a hosts-list request, and in
     * the Netop flavor the fields are also held in pendingProfile.
     */
    public static void startLoginWithDomain(String url, String usr, String pwd, String dom) {
        sendVerifyIntent(url, usr, pwd, dom, MESSAGE_GET_PROFILE);
    }

    public static void startVerify(String username, String password, String url) {
        // The callback does not make the result the in-memory profile for
        // MESSAGE_WEBCONNECT_VERIFIED, but still saves it to the config on success.
        sendStartIntent(username, password, null, url, MESSAGE_VERIFY_WEBCONNECT);
    }

    public static void startVerifyWithDomain(String url, String usr, String pwd, String dom) {
        // Domain variant of startVerify; a non-null domain makes it a hosts-list request whose
        // result is posted as MESSAGE_WEBCONNECT_VERIFIED.
        sendVerifyIntent(url, usr, pwd, dom, MESSAGE_VERIFY_WEBCONNECT);
    }
    
    /**
     * Sends a start intent to MyCloudService
     * 
     * @param username
     * @param password
     * @param authCode
     */
    private static void sendStartIntent(String username, String password, String authCode, String url, int action) {
        // Carries authCode but never a domain, unlike sendVerifyIntent.
        Context ctx = PrileZaGuestApplication.getAppContext();
        Intent intent = new Intent(ctx, MyCloudService.class);
        intent.putExtra("account", username);
        intent.putExtra("password", password);
        intent.putExtra("url", url);
        intent.putExtra("action", action);
        intent.putExtra("authCode", authCode);

        // A running instance gets the intent by a direct call on the caller's thread. Otherwise
        // startService creates the service, whose onCreate builds the handler before
        // onStartCommand runs.
        if (instance == null) {
            ctx.startService(intent);
        } else {
            instance.onStartCommand(intent, 0, 0);
        }
    }

    /**
     * Carries a domain but no authCode; onStartCommand chooses the hosts-list request whenever the
     * domain is non-null.
     */
    private static void sendVerifyIntent(String url, String usr, String pwd, String dom, int action) {
        Context ctx = PrileZaGuestApplication.getAppContext();
        Intent intent = new Intent(ctx, MyCloudService.class);
        intent.putExtra("url", url);
        intent.putExtra("account", usr);
        intent.putExtra("password", pwd);
        intent.putExtra("domain", dom);
        intent.putExtra("action", action);

        if (instance == null) {
            ctx.startService(intent);
        } else {
            instance.onStartCommand(intent, 0, 0);
        }
    }

    /**
     * Checks if the login server url and credentials have been set up at all.
     * 
     * @return true if service has already been configured with a login server url and credentials,
     *         otherwise false.
     */
    public static boolean isConfigured() {
        boolean configured = true;

        // Netop also needs a non-empty stored webconnect password. Both branches need a live
        // profile, so the result is false whenever the service is not running.
        if (AppFlavor.isNetopGuest()) {
            XmlConfigGuest config = XmlConfigGuest.getPreparedInstance();
            boolean hasPwd = !TextUtils.isEmpty(config.getWebconnectPas());
            config.destroy();

            configured = hasPwd && getCurrentProfile() != null;
        } else {
            configured = getCurrentProfile() != null;
        }

        return configured;
    }

    /**
     * Reconnects to the cloud.
     */
    public static void reconnect() {
        // Does nothing when the service is not running.
        if (instance != null) {
            // Queues MESSAGE_PROFILE_RECONNECT, then drops the cached profile and hosts and
            // replaces the shared web request, keeping the same CloudHostsListener callback.
            handler.obtainMessage(MESSAGE_PROFILE_RECONNECT).sendToTarget();

            instance.profile = null;
            instance.hosts =  null;

            instance.webRequest = new WGuestWebRequest(instance.callback);
        }
    }

    public static void cancelRequest() {
        // Only posts MESSAGE_REQUEST_CANCELED for the listeners; this method does not touch any
        // web request.
        if (instance != null) {
            handler.obtainMessage(MESSAGE_REQUEST_CANCELED).sendToTarget();
        }
    }

    /**
     * Attempts to restore the existing session.
     */
    public static void restoreSession() {
        // Replays the stored settings of the current flavor as a login; the getters are evaluated
        // as arguments, before destroy releases the config.
        XmlConfigGuest config = XmlConfigGuest.getPreparedInstance();

        if (AppFlavor.isNetopGuest()) {
            startLoginWithDomain(
                    config.getWebconnectURL(),
                    config.getWebconnectUsr(),
                    config.getWebconnectPas(),
                    config.getWebconnectDom());
        } else {
            startLogin(
                    config.getMyCloudWebAccount(),
                    config.getMyCloudWebPassword(),
                    config.getMyCloudWebUrl());
        }

        config.destroy();
    }

    /**
     * Removes all MyCloud credentials (login server, logged in user) from the app configuration.
     */
    public static void clearCredentials() {
        // Clears only the stored values; the running instance keeps its in-memory profile and
        // hosts.
        XmlConfigGuest.saveMyCloudWebAccount(null, null, null);
        XmlConfigGuest.saveMyCloudProfile(null, null, null, null);
    }

    /**
     * Removes user password from the app configuration.
     */
    public static void clearPassword() {
        XmlConfigGuest config = XmlConfigGuest.getPreparedInstance();

        // Both flavors' stored passwords are blanked, and storeFile writes them out before
        // destroy.
        config.setMyCloudWebPassword("");
        config.setWebconnectPas("");
        config.storeFile();

        config.destroy();
    }

    /**
     * Gets the list of hosts associated with the logged in user.
     * 
     * @return The list of hosts associated with the user.
     */
    public static HostEntry[] getHosts() {
        // Null when the service is not running or the last hosts response failed.
        return instance == null ? null : instance.hosts;
    }

    public static void refreshHosts() {
        Context ctx = PrileZaGuestApplication.getAppContext();

        Intent intent = new Intent(ctx, MyCloudService.class);
        intent.putExtra("action", MESSAGE_GET_HOSTS);

        // Without a running instance or a profile the intent carries no url, so onStartCommand
        // answers MESSAGE_HOSTS_RETRIEVED with 403 instead of making a request.
        if (instance != null && instance.profile != null) {
            intent.putExtra("url", instance.profile.name); // 'name' of profile is url
            intent.putExtra("account", instance.profile.email); // 'email' of profile is usr
            intent.putExtra("password", instance.profile.phone); // 'phone' of profile is pwd
            intent.putExtra("domain", instance.profile.company); // 'company' of profile is dom

            // The direct call uses the running instance's shared webRequest, so the result comes
            // back as MESSAGE_HOSTS_RETRIEVED through CloudHostsListener.
            instance.onStartCommand(intent, 0, 0);
        } else {
          ctx.startService(intent);
        }
    }

    /**
     * Gets the the user that is currently logged in.
     * 
     * @return The the user that is currently logged in.
     */
    private static MyCloudProfile getCurrentProfile() {
        return instance == null ? null : instance.profile;
    }

    //-------------------------------------------------------------------------------------------

    public MyCloudService() { }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; all interaction goes through intents and the
        // static methods.
        return null;
    }

    @Override
    public void onCreate() {
        // The native layer is initialized before the first WGuestWebRequest is built.
        NativeGuest.ensureInitialized();

        webRequest = new WGuestWebRequest(callback);

        super.onCreate();

        // From here on, static helpers call onStartCommand directly instead of going through
        // startService.
        instance = this;
        // The handler registers its CloudEventForwarder in the static listener set; onDestroy
        // removes it.
        handler = new CloudMessageHandler(this);
    }

    @Override
    public void onDestroy() {
        // With instance cleared, later static helpers start a new service.
        instance = null;
        // The forwarder must be removed while handler is still set, because it is reached only
        // through handler.
        removeListener(handler.forwarder);
        handler = null;

        // remove foreground notification
        stopForeground(true);

        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stays 0 when the intent is null, so no case below matches.
        int requestType = 0;

        if (intent != null) {
            requestType = intent.getIntExtra("action", requestType);
        } else {
            WLog.w("MyCloudService: WARNING! onStartCommand - intent is null");
        }

        switch (requestType) {
        case MESSAGE_GET_HOSTS:
            if (intent != null) {
                String url = intent.getStringExtra("url");
                String usr = intent.getStringExtra("account");
                String pwd = intent.getStringExtra("password");
                String dom = intent.getStringExtra("domain");

                // A null or empty url is answered at once with 403; obtainMessage with two ints
                // resolves to (what, obj), so 403 arrives boxed in msg.obj.
                if ((url == null) || TextUtils.isEmpty(url)) {
                    handler.obtainMessage(MESSAGE_HOSTS_RETRIEVED, HttpURLConnection.HTTP_FORBIDDEN).sendToTarget();
                } else {
                    // Uses the shared webRequest, whose CloudHostsListener posts
                    // MESSAGE_HOSTS_RETRIEVED.
                    webRequest.GetMyCloudHostsList(url, usr, pwd, dom);
                }
            }

            break;

        case MESSAGE_VERIFY_PROFILE:
        case MESSAGE_GET_PROFILE:
        case MESSAGE_VERIFY_WEBCONNECT:
            if (intent != null) {
                String url = intent.getStringExtra("url");
                String usr = intent.getStringExtra("account");
                String pwd = intent.getStringExtra("password");
                String dom = intent.getStringExtra("domain");
                String code = intent.getStringExtra("authCode");
                
                // Only a login demands both user and password; verifications go ahead with
                // whatever was given.
                if ((requestType == MESSAGE_GET_PROFILE) && (TextUtils.isEmpty(usr) || TextUtils.isEmpty(pwd))) {
                    handler.obtainMessage(MESSAGE_MISSING_CREDENTIALS).sendToTarget();
                    break;
                }

                // Maps the request action to the result code the callback will post: 3 to 1002, 1
                // to 1000, 4 to 1004.
                final int messageId;

                switch (requestType) {
                case MESSAGE_GET_PROFILE:
                    messageId = MESSAGE_PROFILE_RETRIEVED;
                    if (AppFlavor.isNetopGuest()) {
                        // The fields are held until the hosts-list reply, when onHostsList makes
                        // them the profile; refreshHosts later reads url, user, password and
                        // domain back out of them.
                        pendingProfile = new MyCloudProfile();
                        pendingProfile.name = url;
                        pendingProfile.email = usr;
                        pendingProfile.phone = pwd;
                        pendingProfile.company = dom;
                    }
                    break;

                case MESSAGE_VERIFY_PROFILE:
                    messageId = MESSAGE_PROFILE_VERIFIED;
                    break;

                case MESSAGE_VERIFY_WEBCONNECT:
                    messageId = MESSAGE_WEBCONNECT_VERIFIED;
                    break;

                default:
                    messageId = 0;
                    break;
                }
                

                // Records the request action, not the result code, plus each non-null parameter;
                // CloudRequestCallback returns this bundle as msg.obj with a profile result.
                Bundle bundle = new Bundle();
                bundle.putInt("action", requestType);

                if (url != null) {
                  bundle.putString("url", url);
                }

                if (usr != null) {
                  bundle.putString("account", usr);
                }

                if (pwd != null) {
                  bundle.putString("password", pwd);
                }

                if (dom != null) {
                  bundle.putString("domain", dom);
                }
                
                if (code != null) {
                  bundle.putString("authCode", code);
                }

                // A fresh request and callback for each call lets overlapping requests keep their
                // own message code and bundle; the shared webRequest is not used here.
                WGuestWebRequest req = new WGuestWebRequest(new CloudRequestCallback(this, messageId, bundle));

                // Example: startLogin passes no domain and gets a profile request;
                // startLoginWithDomain with a non-null domain gets a hosts-list request whose
                // result reaches onHostsList with code 1002.
                if (dom == null) {
                    req.GetMyCloudProfile(url, usr, pwd, code);
                } else {
                    req.GetMyCloudHostsList(url, usr, pwd, dom);
                }
            }
            break;

        default:
            break;
        }

        // START_STICKY asks the system to recreate the service after it is killed, which can
        // redeliver a null intent, handled above.
        return START_STICKY;
    } 
}
