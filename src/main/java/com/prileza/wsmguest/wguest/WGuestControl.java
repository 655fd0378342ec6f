/*
 * Manages one guest connection to a remote host around a native peer. The private constructor
 * loads connection properties into an XmlConfigPhbook, passes its native pointer to nativeInit,
 * and registers the object in a static map under an increasing key. Public methods start
 * operations natively: open, connect, login, sessions, screen blanking and chat. The on* methods
 * take the results, update the shared state fields and post Messages, with this control as obj, to
 * RemoteDesktopService's handler unless disableEvents is set. A connection runs openConnection,
 * then onOpenResult with connect, one of the onLogin* methods, then onConnected, which starts the
 * session type saved by startNewConnection. onCloseResult ends the control through destroy, which
 * removes it from the map.
 */
package com.prileza.wsmguest.wguest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prileza.app.CurrentApplication;
import com.prileza.utils.NativeGuest;
import com.prileza.utils.XmlConfigGuest;
import com.prileza.utils.XmlConfigPhbook;
import com.prileza.utils.common.AppDirs;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.AppFlavor;
import com.prileza.wsmguest.R;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.utils.DeviceInfo;
import com.prileza.wsmguest.model.SettingItem;
import com.prileza.wsmguest.service.RemoteDesktopService;
import com.prileza.wsmguest.ui.RectPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WGuestControl {

    /**
     * Shared by all instances. Each new control takes the pre-incremented value, so the first key
     * is 1 and keys only grow within the process.
     */
    private static int sKeyCounter = 0;
    private final static boolean ENABLE_VERBOSE = false;

    /**
     * Handle returned by nativeInit in the constructor. destroy sets it to 0.
     */
    private long mNativePtr;
    /**
     * Holds every control not yet destroyed, keyed by mKey. The constructor adds it and destroy
     * removes it; the static lookups below iterate over it.
     */
    private static HashMap sControlMap = new HashMap();

    private boolean markerModeStarted;
    private boolean screenBlanked;
    private boolean keyboardLocked;
    /**
     * Maps session kind to WGuestSession, with entries created on demand by getOrCreateSession.
     * close and removeSession clear it.
     */
    private HashMap sessionMap = new HashMap();
    /**
     * Connection properties for this control. destroy frees and nulls it, so getAddress,
     * getProfile and the onLogin* methods must not run after destroy; clearConnection uses the
     * null to avoid a second destroy.
     */
    private XmlConfigPhbook mPhbook = new XmlConfigPhbook();
    /**
     * Field initialisers run before the constructor body, so the key is already assigned when the
     * constructor puts this control into sControlMap.
     */
    private int mKey = ++sKeyCounter;
    /**
     * Saved by startNewConnection and consumed by onConnected, which starts this session type once
     * the host accepts the connection.
     */
    private int mStartSessionType;
    /**
     * Makes the saved blank-screen and keyboard-lock settings apply only on the first start of
     * session kind 1 for this control, not on later restarts.
     */
    private boolean rdSessionInitialized = false;
    /**
     * Set only by onDisconnected. Once non-null, getSessionMask returns 0 and checkConnection
     * re-posts EVENT_CONNECTION_CLOSED with this bundle.
     */
    private Bundle disconnectedData = null;
    private boolean keyboardChecked = false;
    private int accessPrivileges;
    boolean disconnected = false;
    /**
     * True from a successful onOpenResult until close or onCloseResult. disconnect only goes
     * through nativeDisconnect while it is set; otherwise it closes directly.
     */
    private boolean opened = false;
    private boolean forceClose = false;
    /**
     * Built by storeLoginData. It is kept while credentials must be asked for, and set to null
     * once a login is sent automatically or handed to the 2FA message.
     */
    protected Bundle pendingLoginBundle;
    /**
     * When true, every sendMessage overload and the delayed invalidate in onBitmapDraw post
     * nothing.
     */
    boolean disableEvents = false;

    public boolean credentialsRequired = false;

    private boolean connectionClosing = false;

    /**
     * True from a successful nativeOpen until onConnected, onStartSession, onDisconnected,
     * onCloseResult or a failed open or connect step. resendConnectionStartEvent reads it.
     */
    private boolean m_isConnecting = false;

    private int activeBlankScreenCommand = 0;  //0 == blanking requested, 1 == unblanking requested, -1 == none
    /**
     * Set when the monitor driver step has succeeded, so a later result of 1 in
     * onBlankScreenResult is reported as an error instead of triggering another driver install.
     */
    private boolean isBlankScreenSecondStep = false;

    private RectPool mBitmapInvalidateQueue = new RectPool();

    public RectPool getBitmapInvalidateQueue() {
        return mBitmapInvalidateQueue;
    }

    private Bitmap m_desktopBitmap;
    private Bitmap mHostCursorBitmap;
    private Point mHostScreenBitmapSize = new Point();
    private Point mCursorPosition;


    public Bitmap getHostCursorBitmap() {
        return mHostCursorBitmap;
    }

    private Point mHostCursorHotspot = new Point();

    public Point getHostCursorHotspot() {
        // Returns a copy, so callers cannot change the hotspot that onCursorReady updates in
        // place.
        return new Point(mHostCursorHotspot);
    }

    private Matrix mDesktopScale;

    public void setDesktopScale(Matrix mDesktopScale) {
        this.mDesktopScale = mDesktopScale;
    }

    public Matrix getDesktopScale() {
        return mDesktopScale;
    }

    public Point getCursorPosition() {
        return mCursorPosition;
    }

    public void setCursorPosition(Point mCursorPosition) {
        this.mCursorPosition = mCursorPosition;
    }

    /**
     * Looks up the string resource whose R.string field name is built from id. It returns null
     * when no such field exists, when no service is current, or when the field holds 0.
     */
    public static String Translate(int id) {
        String result = null;
        int resId = 0;
        try {
            // For id 5 this reads the field dw_guest_res_id_5 through reflection. getInt(null)
            // works because R fields are static.
            Field field = R.string.class.getField("dw_guest_res_id_" + String.valueOf(id));
            resId = field.getInt(null);

        } catch (IllegalAccessException e) {
            return result;
        } catch (NoSuchFieldException e) {
            return result;
        }
        Context context = RemoteDesktopService.getCurrentService();
        if (context != null && resId != 0) {
            result = context.getResources().getString(resId);
        }

        return result;

    }

    /**
     * Begins opening a connection natively. The result of the open arrives later through
     * onOpenResult, which continues with connect.
     */
    private int openConnection() {
        RemoteDesktopService.ensureServiceThread();
        forceClose = false;
        String deviceName = DeviceInfo.getDeviceName();
        int ret = nativeOpen(deviceName);
        // The connecting flag becomes true only when nativeOpen returns 0, after
        // EVENT_OPEN_NEW_CONNECTION has been posted; any other return leaves it false and is
        // passed back to startNewConnection.
        m_isConnecting = false;
        if (ret == 0) {
            sendMessage(EVENT_OPEN_NEW_CONNECTION);
            m_isConnecting = true;
        }

        return ret;
    }

    private native long nativeInit(long xmlNative);

    private native void nativeDestroy();

    private native int nativeOpen(String connectionType);

    private native int nativeConnect(String licenseKey);

    private native int nativeDisconnect();

    private native int nativeClose();

    private native int nativeStartSession(int sessionType);

    private native int nativeStopSession(int sessionType);

    private native int nativeSendLoginPassword(String password);

    private native int nativeSendLoginPassword2FA(String password, String code);

    private native int nativeSendLoginPrileZa(String name, String password, String domain);

    private native int nativeSendLoginPrileZa2FA(String name, String password, String code, String domain);

    private native int nativeSendLoginWindows(String domain, String name, String password);

    private native int nativeSendLoginWindows2FA(String domain, String name, String password, String code);

    private native int nativeSendLoginLdap(String dnsServer, String name, String password);

    private native int nativeSendChatMessage(String messageText);

    private native int SendInstallMonitorDriver();

    private native int SendLockKeyboardAndMouse(boolean bActivate);

    private native int SendBlankScreen(boolean bActivate);

    private native int SendMarkerMode(boolean bActivate);

    /**
     * Codes posted to the RemoteDesktopService handler as msg.what. Several other codes, such as
     * 201, 203, 301, 401 and 403, are written inline at their call sites.
     */
    static final int EVENT_CONNECTION_SUCCEED = 101;
    static final int EVENT_CONNECTION_FAILED = 102;
    static final int EVENT_CONNECTION_CLOSED = 104;
    static final int EVENT_CONNECTION_CONNECTED = 105;
    static final int EVENT_CONNECTION_MESSAGE = 106;
    static final int EVENT_OPEN_NEW_CONNECTION = 107;
    static final int EVENT_CLOSE_CURRENT_CONNECTION = 108;
    public static final int EVENT_START_SESSION_ERROR = 109;
    static final int EVENT_HOST_MULTIGUEST_INFO = 110;
    static final int EVENT_NO_PRIVILEGES_ERROR = 111;
    static final int EVENT_CONNECTION_WARNING_MESSAGE = 112;
    static final int EVENT_SCREEN_BLANK_RESULT = 113;

    private int hostType;
    public boolean isHostAndroid() {
        return hostType == 12;
    }

    public boolean isHostWinCE() {
        return hostType == 4;
    }

    static final int EVENT_BITMAP_INVALIDATE_SCREEN = 302;
    static final int EVENT_CURSOR_RESET = 304;
    static final int EVENT_BITMAP_RESET = 305;

    private static final int EVENT_BITMAP_INVALIDATE_SCREEN_DELAYED = 303;

    private static final int EVENT_REMOTE_MONITOR_START = 501;

    /**
     * Sends the same key twice through SendUnicode, first with param 0x00FF0001 and then with
     * 0xC0FF0001, both flagged as pressed. The return codes of both calls are ignored.
     */
    public void sendSkinButton(int lParam) {
        SendUnicode(lParam, 0x00FF0001, true);
        SendUnicode(lParam, 0xC0FF0001, true);
    }

    public native void SendMouseEvent(int mouseX, int mouseY, int wParam, int lParam);

    public native int SendScancodes(char[] scancodes, int count);

    public native int SendUnicode(int key, int param1, boolean isPressed);

    public native int ClipboardReceive();

    public native int ClipboardSend();

    public native int SendRefreshScreen();

    public native int SendScriptCommand(int commandId);

    /**
     * Every overload attaches this control as msg.obj so the handler can tell which connection the
     * event belongs to. Each overload drops the event entirely while disableEvents is set.
     */
    private void sendMessage(int why) {
        if (!disableEvents) {
            RemoteDesktopService.getMessageHandler().obtainMessage(why, this).sendToTarget();
        }
    }

    private void sendMessage(int why, int par1, int par2) {
        if (!disableEvents) {
            RemoteDesktopService.getMessageHandler().obtainMessage(why, par1, par2, this).sendToTarget();
        }
    }

    final void sendMessage(int why, Bundle bundle) {
        if (!disableEvents) {
            // obtainMessage takes a Message from the handler's pool; the bundle is attached with
            // setData before sending.
            Message msg = RemoteDesktopService.getMessageHandler().obtainMessage(why, this);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }


    private void sendMessage(int why, int par1, int par2, Bundle bundle) {
        if (!disableEvents) {
            Message msg = RemoteDesktopService.getMessageHandler().obtainMessage(why, par1, par2, this);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }


    /**
     * Returns the session for kind, creating and storing one on first use. Query methods such as
     * isVisible therefore also add entries to sessionMap.
     */
    private WGuestSession getOrCreateSession(int kind) {
        WGuestSession ss = (WGuestSession)sessionMap.get(kind);
        if (ss == null) {
            ss = new WGuestSession(kind);
            sessionMap.put(kind, ss);
        }
        return ss;
    }

    /**
     * Reads address and profile from a separate phonebook file, then finds a matching live
     * control. A load result other than 0 is logged and returns null.
     */
    public static WGuestControl getByProfilePath(String path) {
        XmlConfigPhbook xmlConfig = new XmlConfigPhbook();
        int res = xmlConfig.loadFile(path);
        if (res != 0) {

            WLog.e("Error while getting WGuestControl by profile path.\nPath = " + path + " result code = " +  res);
            return null;
        }

        return getByAddressAndProfile(xmlConfig.getAddress(), xmlConfig.getProfile());
    }

    /**
     * Returns the first control whose address matches ignoring case, whose profile matches
     * exactly, and which is not marked disconnected. The order of HashMap iteration decides which
     * match is found first; null means none matched.
     */
    public static WGuestControl getByAddressAndProfile(String address, String profile) {
        WGuestControl com = null;
        Iterator iterator = sControlMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            com = (WGuestControl) entry.getValue();

            // Both sides are lower-cased, so "Host.Example" matches "host.example". A null address
            // argument would throw here.
            String com_address = com.getAddress().toLowerCase();
            String strAddress = address.toLowerCase();
            String com_profile = com.getProfile();

            if (com_address.equals(strAddress) &&
                    com_profile.equals(profile) && !com.isDisconnected())
                return com;
        }
        return null;
    }

    public static WGuestControl getControlByKey(int key) {
        return (WGuestControl) sControlMap.get(key);
    }

    /**
     * Static factories that build WGuest value objects from plain arguments.
     */
    public static WGuest.HostInfo createHostInfo(int type, String name, String address, String details) {
        return new WGuest.HostInfo(type, name, address, details);
    }

    public static WGuest.LoginData createLoginData(WGuest.HostInfo hostInfo, int flags, int codeLength, long hostTime,
            int messageId, String message, String[] args, String messageWithArgs) {
        return new WGuest.LoginData(hostInfo, flags, codeLength, hostTime, messageId, message, args, messageWithArgs);
    }


    /**
     * Counts controls in the map that removeSession has not marked disconnected, so controls still
     * waiting for destroy are included until then.
     */
    public static int getActiveConnectionsCount() {
        int activeConnections = 0;
        Iterator iterator = sControlMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            WGuestControl com = (WGuestControl) entry.getValue();
            // If control is active
            // check if it is not in disconnected state
            if (!com.isDisconnected()) {
                activeConnections++;
            }
        }

        return activeConnections;
    }

    /**
     * Returns true while no disconnect has been recorded. Otherwise it re-posts the stored
     * disconnect details as EVENT_CONNECTION_CLOSED and returns false.
     */
    public boolean checkConnection() {
        if (disconnectedData == null)
            return true;

        sendMessage(EVENT_CONNECTION_CLOSED, disconnectedData);

        return false;
    }

    /**
     * Drops the first line and one trailing newline. For "Alice:\nhello\n", the newline at index 6
     * leaves "hello\n", and the trailing check gives "hello".
     */
    private static String cleanChatText(String text) {
        int p;

        // Strip everything up to and including the first newline.
        p = text.indexOf("\n");
        // Only p > 0 strips anything, so text that starts with a newline, such as "\nhi", keeps
        // its first line and comes back unchanged.
        if (p > 0){
            text = text.substring(p + 1);
        }

        // Strip trailing newline.
        if (!text.isEmpty() && text.charAt(text.length() - 1) == '\n') {
            text = text.substring(0, text.length() - 1);
        }
        return text;

    }

    /**
     * Replaces any earlier pending bundle. The type codes are 1 for password, 2 for PrileZa, 3 for
     * Windows and 4 for LDAP, as passed by the onLogin* methods.
     */
    private void storeLoginData(int type, int reason, WGuest.LoginData data) {
        pendingLoginBundle = new Bundle();

        pendingLoginBundle.putInt("type", type);
        pendingLoginBundle.putInt("reason", reason);

        pendingLoginBundle.putInt("flags", data.Flags);
        pendingLoginBundle.putInt("codeLength", data.CodeLength);
        pendingLoginBundle.putLong("hostTime", data.HostTime);
        pendingLoginBundle.putString("message2fa", data.MessageWithArgs);
    }

    /**
     * Disconnects only when no session reports running, or when a disconnect has already been
     * recorded, since getSessionMask then returns 0.
     */
    public void onNoSessions() {
        int sessionMask = getSessionMask();

        if (sessionMask == 0){
            disconnect();
        }
    }

    /**
     * Posts 301 for session kind 1 and 401 for kind 4; any other kind posts nothing.
     */
    private void sendStartMessage(int sessionType) {
        int message = 0;
        switch (sessionType) {
            case 1:
                message = 301;
                break;
            case 4:
                message = 401;
                break;
        }
        if (message > 0)
            sendMessage(message);
    }

    /**
     * The only way to construct a control. It must run on the service thread and after NativeGuest
     * is initialised, because the constructor calls nativeInit.
     */
    public static WGuestControl newInstance() {

        RemoteDesktopService.ensureServiceThread();
        NativeGuest.ensureInitialized();
        WGuestControl com = new WGuestControl();
        return com;
    }

    /**
     * The success flag is ignored; the control is destroyed in both cases, which also unregisters
     * it and notifies RemoteDesktopService.
     */
    public void onCloseResult(boolean success) {
        RemoteDesktopService.ensureServiceThread();
        opened = false;
        m_isConnecting = false;
        destroy();
    }

    /**
     * A failed open only reports the end of the connection; the control is not destroyed here.
     */
    public void onOpenResult(boolean success) {
        RemoteDesktopService.ensureServiceThread();
        if (!success) {
            RemoteDesktopService.onConnectionEnded(this);
            m_isConnecting = false;
        } else if (forceClose){
            m_isConnecting = false;
            close();
        } else {
            opened = true;
            // connect returns 0 on success, 12 when the license check in connect fails, or a
            // native error code. Only 0 keeps m_isConnecting true for the login and session steps
            // that follow.
            int res = connect();
            if (res == 0) {
                sendMessage(EVENT_CONNECTION_SUCCEED);
            } else if (12 == res){
                m_isConnecting = false;
                sendMessage(EVENT_NO_PRIVILEGES_ERROR);
                this.close();
            } else {
                m_isConnecting = false;
                Bundle bundle = new Bundle();
                bundle.putInt("error", res);
                String address = mPhbook.getAddress();
                bundle.putString("address", address);
                sendMessage(EVENT_CONNECTION_FAILED, bundle);

                // log connection failing result
                WLog.w(String.format("Error \"%s\" while connecting to \"%s\" with \"%s\" profile",
                                res,
                                address,
                                mPhbook.getProfile()));

                close();
            }
        }
    }

    /**
     * Both this callback and startSession call start on the same WGuestSession object for this
     * kind.
     */
    public void onStartSession(int sessionId) {
        RemoteDesktopService.ensureServiceThread();
        m_isConnecting = false;
        getOrCreateSession(sessionId).start();
        if (sessionId == 1) {
            // The saved phonebook settings are applied by toggling, which works from the initial
            // states of false in screenBlanked and keyboardLocked.
            if (!rdSessionInitialized) {
                rdSessionInitialized = true;
                if (mPhbook.getScreenBlanked()) {
                    toggleBlankScreen();
                }
                if (mPhbook.getKeyboardLocked()) {
                    sendLockKeyboardAndMouse();
                }
            }
        }
        sendStartMessage(sessionId);
    }

    public void onStartSessionFailed(int sessionId) {
    }

    /**
     * Session kind 1 only gets stop; every other kind is also force-stopped.
     * EVENT_REMOTE_MONITOR_START is posted with the session id as arg1 only when the session then
     * reports that it is not running.
     */
    public void onStopSession(int sessionId) {
        RemoteDesktopService.ensureServiceThread();
        WGuestSession session = getOrCreateSession(sessionId);
        session.stop();
        if (sessionId != 1){
            session.forceStop();
        }
        if (!session.isRunning()) {
            sendMessage(EVENT_REMOTE_MONITOR_START, sessionId, 0);
        }
    }

    public void onStopSessionFailed(int sessionId) {
    }

    /**
     * Passes the host's multi-guest report to the handler unchanged, under the keys event,
     * numGuests and error.
     */
    public void onHostMultiGuestInfo(int event, int numberOfGuests, int error) {
        Bundle bundle = new Bundle();
        bundle.putInt("event", event);
        bundle.putInt("numGuests", numberOfGuests);
        bundle.putInt("error", error);
        sendMessage(EVENT_HOST_MULTIGUEST_INFO, bundle);
    }

    /**
     * Credentials must be asked for when the host reports an error or no password is saved.
     * Otherwise the saved password is used without user input.
     */
    public void onLoginPassword(int error, WGuest.LoginData data) {
        RemoteDesktopService.ensureServiceThread();
        String password = mPhbook.getPassword();
        credentialsRequired = (error != 0) || TextUtils.isEmpty(password);
        storeLoginData(1, error, data);

        if (!credentialsRequired) {
            // With two-factor login the password is not sent here. It travels in the bundle of
            // message 203 so the code can be collected and sendLoginPassword2FA called.
            if(isTwoFactorRequired()) {
                pendingLoginBundle.putString("credPassword", password);
                onOpen2FA(pendingLoginBundle);
            }
            else {
                sendLoginPassword(password);
            }
            // Clearing the bundle after the automatic path makes a later askCredentials call post
            // nothing.
            pendingLoginBundle = null;
        } else {
            askCredentials();
        }
    }

    /**
     * Must be called after storeLoginData, since it reads pendingLoginBundle. For example, flags 3
     * give 3 & 2 = 2 and return true, while flags 1 return false.
     */
    private boolean isTwoFactorRequired() {
        int flags = pendingLoginBundle.getInt("flags", 0);
        boolean twoFAFlag = (flags & 2) != 0;

        return twoFAFlag;
    }

    /**
     * Same flow as onLoginPassword, but it needs both a saved username and a saved password.
     */
    public void onLoginPrileZa(int error, WGuest.LoginData data) {
        RemoteDesktopService.ensureServiceThread();
        String username = mPhbook.getUsername();
        String password = mPhbook.getPassword();
        storeLoginData(2, error, data);

        credentialsRequired = (error != 0) || TextUtils.isEmpty(username) ||
                TextUtils.isEmpty(password);

        if (!credentialsRequired) {
            if (isTwoFactorRequired()){
                pendingLoginBundle.putString("credUsername", username);
                pendingLoginBundle.putString("credPassword", password);
                onOpen2FA(pendingLoginBundle);
            } else {
                // The automatic path passes a null domain.
                sendLoginPrileZa(username, password, null);
            }
            pendingLoginBundle = null;
        } else {
            askCredentials();
        }
    }

    /**
     * Needs a saved username and password; an empty domain alone does not force a credentials
     * prompt.
     */
    public void onLoginWindows(int error, WGuest.LoginData data) {
        RemoteDesktopService.ensureServiceThread();
        String domain = mPhbook.getDomain();
        String username = mPhbook.getUsername();
        String password = mPhbook.getPassword();

        storeLoginData(3, error, data);


        credentialsRequired = (error != 0) || TextUtils.isEmpty(username) ||
                TextUtils.isEmpty(password);

        if (!credentialsRequired) {
            // A null domain becomes "" only on the automatic path; the pending bundle for the
            // prompt carries no domain.
            if (domain == null) {
                domain = "";
            }
            if (isTwoFactorRequired()){
                pendingLoginBundle.putString("credUsername", username);
                pendingLoginBundle.putString("credPassword", password);
                pendingLoginBundle.putString("credDomain", domain);
                onOpen2FA(pendingLoginBundle);
            } else {
                sendLoginWindows(domain, username, password);
            }
            pendingLoginBundle = null;
        } else {
            askCredentials();
        }
    }

    /**
     * Posts message 203 with the pending login bundle, including any saved credentials put into
     * it.
     */
    public void onOpen2FA(Bundle bundle) {
        sendMessage(203, bundle);
    }

    /**
     * Unlike the other login types, this one has no two-factor branch and also requires a saved
     * domain, which is sent as the dnsServer argument.
     */
    public void onLoginLdap(int error, WGuest.LoginData data) {
        RemoteDesktopService.ensureServiceThread();
        String domain = mPhbook.getDomain();
        String username = mPhbook.getUsername();
        String password = mPhbook.getPassword();

        storeLoginData(4, error, data);

        credentialsRequired = (error != 0) || TextUtils.isEmpty(username) ||
                TextUtils.isEmpty(password) || TextUtils.isEmpty(domain);
        if (!credentialsRequired) {
            sendLoginLdap(domain, username, password);
            pendingLoginBundle = null;
        } else {
            askCredentials();
        }
    }

    /**
     * Message 201 carries the login type (1 password, 2 PrileZa, 3 Windows, 4 LDAP) and the host
     * error as arg1 and arg2.
     */
    public void askCredentials() {
        // Posts nothing after an automatic login has cleared the pending bundle.
        if (pendingLoginBundle != null) {
            sendMessage(201,
                    pendingLoginBundle.getInt("type"),
                    pendingLoginBundle.getInt("reason"),
                    pendingLoginBundle);
        }
    }


    /**
     * The new cursor is published and EVENT_CURSOR_RESET posted before the old bitmap is released.
     */
    public void onCursorReady(Bitmap bitmap, int xHotspot, int yHotspot) {

        Bitmap old = mHostCursorBitmap;
        mHostCursorBitmap = bitmap;
        mHostCursorHotspot.set(xHotspot, yHotspot);
        sendMessage(EVENT_CURSOR_RESET);
        if (old!=null) {
            Handler handler = RemoteDesktopService.getMessageHandler();
            // The previous cursor bitmap is not released at once; it goes to a BitmapRecycleTask
            // posted 500 ms later on the service handler, after the reset message already queued.
            handler.postDelayed(new BitmapRecycleTask(this, old), 500);
        }
    }

    public Bitmap onCursorCreate(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Releases the desktop bitmap and nulls the field, so getDesktopBitmap returns null until
     * onBitmapCreate runs again.
     */
    public void onBitmapDestroy() {
        if (m_desktopBitmap != null) {
            if (!m_desktopBitmap.isRecycled()) {
                m_desktopBitmap.recycle();
            }
            m_desktopBitmap = null;
        }
    }

    /**
     * Replaces the desktop bitmap with one of w by h pixels, records that size, posts
     * EVENT_BITMAP_RESET and returns the new bitmap to the caller.
     */
    public Bitmap onBitmapCreate(int w, int h) {
        mHostScreenBitmapSize.set(w, h);

        // The old bitmap is recycled before the field is replaced, so any holder of the previous
        // reference must not draw it after this call.
        if (m_desktopBitmap != null && !m_desktopBitmap.isRecycled()) {
            m_desktopBitmap.recycle();
        }

        m_desktopBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        m_desktopBitmap.setHasAlpha(true);

        Bitmap result = m_desktopBitmap;
        sendMessage(EVENT_BITMAP_RESET);
        return result;
    }

    /**
     * Second step of blanking. Here activeBlankScreenCommand still holds the request made by
     * toggleBlankScreen, with 0 meaning blank, which is resent once the driver installation has
     * succeeded.
     */
    public void onInstallMonitorDriverResult(int res) {

        final boolean screenDisabling = (activeBlankScreenCommand == 0);
        if (res == 0) {
            isBlankScreenSecondStep = true;
            // The outcome of this resend arrives in onBlankScreenResult with
            // isBlankScreenSecondStep set. Only a failure to send is reported here, as
            // EVENT_SCREEN_BLANK_RESULT.
            int sendResult = SendBlankScreen(screenDisabling);
            if (sendResult != 0) {
                sendMessage(EVENT_SCREEN_BLANK_RESULT, activeBlankScreenCommand, 0);
                activeBlankScreenCommand = -1;
                WLog.w("Failed to send second blank screen, res: " + sendResult);
            }

        } else {
            WLog.w("Monitor driver installation error: " + res);
            sendMessage(EVENT_SCREEN_BLANK_RESULT, activeBlankScreenCommand, 0);
            activeBlankScreenCommand = -1;
        }
    }

    /**
     * Result 0 means success; result 1 on the first step means the monitor driver must be
     * installed first. Every other outcome reports EVENT_SCREEN_BLANK_RESULT. Each branch that
     * ends the request resets activeBlankScreenCommand to -1.
     */
    public void onBlankScreenResult(int result) {

        // On success, screenBlanked follows the request: a command of 0 (blank) sets it true and 1
        // (unblank) sets it false. The command is sent as arg1 of the warning message before the
        // reset.
        if (result == 0) {
            sendMessage(EVENT_CONNECTION_WARNING_MESSAGE, activeBlankScreenCommand, 0);
            screenBlanked = (activeBlankScreenCommand == 0);
            activeBlankScreenCommand = -1;
        } else if (result != 1 || isBlankScreenSecondStep) {
            //notify about error
            sendMessage(EVENT_SCREEN_BLANK_RESULT, activeBlankScreenCommand, 0);
            activeBlankScreenCommand = -1;
            WLog.w("Blanks screen error: " + result + ", secondStep: " + isBlankScreenSecondStep);
        } else {
            //try drivers installation
            int res = SendInstallMonitorDriver();
            if (res != 0) {
                sendMessage(EVENT_SCREEN_BLANK_RESULT, activeBlankScreenCommand, 0);
                activeBlankScreenCommand = -1;
                WLog.w("Failed to send install driver: " + res);
            }
        }
    }

    /**
     * Turns the drawn area into a rectangle with exclusive right and bottom edges, so left 10, top
     * 20, width 30 and height 40 give (10, 20, 40, 60).
     */
    public void onBitmapDraw(int left, int top, int width, int height) {
        // The result of acquireRect chooses the path: 0 posts the invalidate 200 ms later, 1 posts
        // it at once, and any other value posts nothing.
        switch (mBitmapInvalidateQueue.acquireRect(left, top, left + width, top + height)) {
            case 0:

                if (!disableEvents) {
                    Handler handler = RemoteDesktopService.getMessageHandler();
                    Message msg = handler.obtainMessage(EVENT_BITMAP_INVALIDATE_SCREEN_DELAYED, this);
                    handler.sendMessageDelayed(msg, 200);
                }

                break;
            case 1:
                sendMessage(EVENT_BITMAP_INVALIDATE_SCREEN);
                break;
        }

    }

    public void onHostNewClipboard(int format) {
    }

    public void onClipboardTransfer(int size, int maxSize, int direction) {
    }

    public void onClipboardTransferEnd(boolean error) {
    }

    public void onHostKeyboardFlags(long hostKeyboardFlags) {
    }

    /**
     * Type 2024 clears credentialsRequired and type 2028 sets connectionClosing. Every type, these
     * two included, is forwarded as EVENT_CONNECTION_MESSAGE with message_code and message.
     */
    public void onInfoMessage(int type, String message) {
        RemoteDesktopService.ensureServiceThread();
        if (type == 2024) {
            credentialsRequired = false;
        }
        if (type == 2028) {
            connectionClosing = true;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("message_code", type);
        bundle.putString("message", message);
        sendMessage(EVENT_CONNECTION_MESSAGE, bundle);
    }

    public void onErrorMessage(int type, String message) {
    }

    /**
     * The cleaned text is stored as an incoming item, with false as the second argument, and
     * posted as message 403 under the key text.
     */
    public void onChatMessageIn(String messageText, String font) {
        messageText = cleanChatText(messageText);

        Bundle bundle = new Bundle();
        bundle.putString("text", messageText);

        chatMessagesList.add(new SettingItem(messageText, false));
        sendMessage(403, bundle);
    }

    /**
     * Outgoing text is stored with true and posts no message.
     */
    public void onChatMessageOut(String messageText, String font) {
        messageText = cleanChatText(messageText);

        chatMessagesList.add(new SettingItem(messageText, true));
    }

    public void onScriptCommandResult(int result, int action) {
    }


    private ArrayList chatMessagesList;

    public ArrayList getChatMessagesList() {
        return chatMessagesList;
    }

    /**
     * The phonebook must be loaded before nativeInit because its native pointer is passed in. A
     * load result other than 0 falls back to loadDefault.
     */
    private WGuestControl() {
        long nativeXml;
        String fileName = AppDirs.getPrivatePath("DefaultConnectionProperties.xml");
        int res = mPhbook.loadFile(fileName);
        if (res != 0) {
            mPhbook.loadDefault();
        }

        nativeXml = mPhbook.getNativePtr();

        mNativePtr = nativeInit(nativeXml);
        sControlMap.put(mKey, this);

        // Created last, so it is set before the first chat callback can arrive.
        chatMessagesList = new ArrayList();
    }

    /**
     * Order matters: the native peer is freed before the phonebook whose pointer it was given. The
     * control is also unregistered, so static lookups no longer find it.
     */
    public void destroy() {
        nativeDestroy();
        sControlMap.remove(mKey);
        mNativePtr = 0;
        mPhbook.destroy();
        mPhbook = null;
        RemoteDesktopService.onConnectionEnded(this);
    }

    /**
     * Overwrites address and profile in this control's phonebook, then opens. It returns true only
     * when the open request itself succeeded; the final outcome comes through onOpenResult.
     */
    public boolean startNewConnection(String address, String profile, int sessionType) {
        connectionProps().setAddress(address);
        connectionProps().setProfile(profile);
        mStartSessionType = sessionType;
        if (openConnection() == 0){
            return true;
        }

        return false;
    }

    public boolean startNewConnection(int sessionType) {
        mStartSessionType = sessionType;
        return openConnection() == 0;
    }

    public XmlConfigPhbook connectionProps() {
        return mPhbook;
    }

    /**
     * A license check runs only for the flavor selected by AppFlavor, and only there is a license
     * key passed to nativeConnect. Every other flavor passes an empty key.
     */
    public int connect() {
        int status = 0;
        RemoteDesktopService.ensureServiceThread();
        String licenseKey = "";
        if (AppFlavor.isNetopGuest()) {
            licenseKey = AppPrefs.getLicenseKey(CurrentApplication.getAppContext());

            // Check result 1 is allowed while the trial period is greater than 0, and 2 is always
            // refused. Any other result continues to nativeConnect. A refusal returns 12, which
            // onOpenResult reports as EVENT_NO_PRIVILEGES_ERROR.
            switch (XmlConfigGuest.checkLicense(licenseKey)) {
                case 1:
                    status =  XmlConfigGuest.checkLicenseTrialPeriod(licenseKey) <= 0 ? 12 : 0;
                    break;
                case 2:
                    status = 12;
                    break;
            }
        }
        if (status > 0)
            return status;

        status = nativeConnect(licenseKey);
        return status;
    }

    /**
     * Toggles the host lock. The local flag flips only when the native call returns 0, so a failed
     * send leaves the state unchanged. sendMarkerMode follows the same pattern.
     */
    public int sendLockKeyboardAndMouse() {
        int result = SendLockKeyboardAndMouse(!keyboardLocked);
        if (result == 0) {
            keyboardLocked = !keyboardLocked;
        }
        return result;
    }

    public int sendMarkerMode() {
        int result = SendMarkerMode(!markerModeStarted);
        if (result == 0) {
            markerModeStarted = !markerModeStarted;
        }
        return result;
    }

    public void setVisibility(boolean isVisible, int sessionType){
        WGuestSession session = getOrCreateSession(sessionType);
        session.setVisibility(isVisible);
    }

    /**
     * Starts a blank or unblank request, the opposite of the current state, and resets the
     * second-step flag. The result arrives in onBlankScreenResult; a send failure is reported at
     * once, and the request is cleared.
     */
    public void toggleBlankScreen() {
        isBlankScreenSecondStep = false;
        activeBlankScreenCommand = screenBlanked ? 1 : 0;
        int res = SendBlankScreen(!screenBlanked);
        if (res != 0)
        {
            sendMessage(EVENT_SCREEN_BLANK_RESULT, activeBlankScreenCommand, 0);
            activeBlankScreenCommand = -1;
        }
    }

    public int sendLoginPassword(String password) {
        RemoteDesktopService.ensureServiceThread();
        return nativeSendLoginPassword(password);
    }

    public int sendLoginPrileZa(String name, String password, String domain) {
        RemoteDesktopService.ensureServiceThread();
        return nativeSendLoginPrileZa(name, password, domain);
    }

    public int sendLoginWindows(String domain, String name, String password) {
        RemoteDesktopService.ensureServiceThread();
        return nativeSendLoginWindows(domain, name, password);
    }

    public int sendLoginLdap(String dnsServer, String name, String password) {
        RemoteDesktopService.ensureServiceThread();
        return nativeSendLoginLdap(dnsServer, name, password);
    }

    public int sendLoginPassword2FA(String password, String accessCode) {
        RemoteDesktopService.ensureServiceThread();
        return nativeSendLoginPassword2FA(password, accessCode);
    }

    public int sendLoginWindows2FA(String domain, String name, String password, String accessCode) {
        RemoteDesktopService.ensureServiceThread();
        return nativeSendLoginWindows2FA(domain, name, password, accessCode);
    }

    public int sendLoginPrileZa2FA(String name, String password, String accessCode, String domain) {
        RemoteDesktopService.ensureServiceThread();
        return nativeSendLoginPrileZa2FA(name, password, accessCode, domain);
    }

    public int sendChatMessage(String messageText) {
        RemoteDesktopService.ensureServiceThread();
        return nativeSendChatMessage(messageText);
    }

    /**
     * Resets local state before asking native code to close. Sessions are forgotten even if
     * nativeClose fails.
     */
    public int close() {
        RemoteDesktopService.ensureServiceThread();
        forceClose = false;
        opened = false;
        sessionMap.clear();
        int result = nativeClose();
        return result;
    }

    public int disconnect() {
        return disconnect(0);
    }

    /**
     * When the connection was never opened, it closes directly and reports 0 without posting any
     * message.
     */
    public int disconnect(int messageId) {
        RemoteDesktopService.ensureServiceThread();
        if (!opened) {
            close();
            return 0;
        }
        // new Handler() binds to the calling thread's looper, here the service thread, and a
        // ControlUpdateTask runs on it 3 s later. A messageId of 0 becomes
        // EVENT_CLOSE_CURRENT_CONNECTION.
        Handler handler = new Handler();
        handler.postDelayed(new ControlUpdateTask(this), 3000);
        if (messageId == 0) {
            messageId = EVENT_CLOSE_CURRENT_CONNECTION;
        }
        sendMessage(messageId);
        if (!opened) {
            forceClose = true;
        }
        return nativeDisconnect();
    }

    /**
     * On error, only code 4103 posts EVENT_START_SESSION_ERROR, with the session type as arg1. If
     * no session remains running, the connection is disconnected; a mess of 0 then falls back to
     * EVENT_CLOSE_CURRENT_CONNECTION.
     */
    public int startSession(int sessionType) {
        RemoteDesktopService.ensureServiceThread();
        int res = nativeStartSession(sessionType);
        if (res != 0) {
            int mess = 0;
            switch (res) {
                case 4103:
                    mess = EVENT_START_SESSION_ERROR;
                    break;
                default:
                    break;
            }
            if (mess != 0) {
                sendMessage(mess, sessionType, 0);
            }

            if (getSessionMask() == 0 ){
                this.disconnect(mess);
            }
        } else {
            // On success the session is marked started locally right away; onStartSession calls
            // start again when the host confirms.
            WGuestSession session = getOrCreateSession(sessionType);
            session.start();
        }

        return res;
    }

    /**
     * The local session is marked stopped before the native call and stays stopped whatever that
     * call returns.
     */
    public int stopSession(int sessionType) {
        RemoteDesktopService.ensureServiceThread();
        WGuestSession session = getOrCreateSession(sessionType);
        session.stop();
        int res = nativeStopSession(sessionType);
        return res;
    }

    /**
     * A paused session is resumed locally and its start message re-posted, with no native call and
     * a return of 0. Otherwise a full native start is attempted.
     */
    public int resumeSession(int kind) {
        WGuestSession session = getOrCreateSession(kind);

        if (session.isPaused()){
            session.resume();
            sendStartMessage(kind);
            return 0;
        }

        return startSession(kind);
    }

    /**
     * Pausing is local only and always returns 0.
     */
    public int pauseSession(int kind) {
        WGuestSession session = getOrCreateSession(kind);
        session.pause();
        return 0;
    }

    public int logoffHost() {
        return SendScriptCommand(0);
    }

    public int restartHost() {
        return SendScriptCommand(1);
    }

    public int lockHost() {
        return SendScriptCommand(3);
    }

    public int getAccessPrivileges() {
        return accessPrivileges;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public boolean isMarkerModeStarted() {
        return markerModeStarted;
    }


    /**
     * The privileges and host product type are stored before the first session starts, so
     * isHostAndroid and isHostWinCE are valid from then on.
     */
    public void onConnected(int privileges, int rdPort, int productType) {
        RemoteDesktopService.ensureServiceThread();
        accessPrivileges = privileges;
        m_isConnecting = false;
        sendMessage(EVENT_CONNECTION_CONNECTED);
        hostType = productType;
        startSession(mStartSessionType);
    }

    /**
     * Stores the disconnect details as disconnectedData, which from now on makes getSessionMask
     * return 0 and checkConnection re-post them. Then it closes the connection.
     */
    public void onDisconnected(int reason, int ldapReason, int messageId, String messageText) {
        RemoteDesktopService.ensureServiceThread();
        m_isConnecting = false;

        Bundle bundle = new Bundle();
        bundle.putInt("disconnectReason", reason);
        bundle.putInt("loginError", ldapReason);
        bundle.putInt("resErrorId", messageId);
        bundle.putString("localizedText", messageText);
        disconnectedData = bundle;
        sendMessage(EVENT_CONNECTION_CLOSED, bundle);
        close();
    }

    /**
     * ORs the kind of every running session; with kinds 1 and 4 running the mask is 5. It returns
     * 0 when nothing runs or a disconnect has been recorded.
     */
    public int getSessionMask() {
        if (disconnectedData != null){
            return 0;
        }

        int mask = 0;
        Iterator iterator = sessionMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            WGuestSession session = (WGuestSession) entry.getValue();
            if (session.isRunning()){
                 mask |= session.kind;
            }
        }
        return mask;
    }


    public String getAddress() {
        return mPhbook.getAddress();
    }

    public int getKey() {
        return mKey;
    }

    /**
     * Returns the phonebook setting only on the first call for this control; every later call
     * returns false.
     */
    public boolean getRCOnScreenKeyboardAtStartup() {
        if (keyboardChecked) {
            return false;
        }
        keyboardChecked = true;
        return mPhbook.getRCOnScreenKeyboardAtStartup();
    }

    public boolean isVisible (int sessionType) {
        WGuestSession session = getOrCreateSession(sessionType);
        return session.isVisible();
    }

    public String getProfile() {
        return mPhbook.getProfile();
    }

    /**
     * Re-posts EVENT_OPEN_NEW_CONNECTION only while a connection attempt is still in progress, and
     * reports whether it did.
     */
    public boolean resendConnectionStartEvent() {
        if (m_isConnecting) {
            sendMessage(EVENT_OPEN_NEW_CONNECTION);
            return true;
        }
        return false;
    }

    public boolean isConnectionClosing() {
        return connectionClosing;
    }

    public boolean isKeyboardAndMouseLocked() {
        return keyboardLocked;
    }

    public boolean isScreenBlanked() {
        return screenBlanked;
    }

    public Bitmap getDesktopBitmap() {
        return m_desktopBitmap;
    }

    /**
     * Drops the sessions of a connection that is being disconnected, so it no longer counts as
     * active.
     */
    void removeSession() {
        sessionMap.clear();
        // Marking the control disconnected excludes it from getActiveConnectionsCount and
        // getByAddressAndProfile, even though it stays in sControlMap until destroy.
        disconnected = true;
    }

    /**
     * Tells the views bound to this control that it is gone.
     */
    void notifyRemoteDesktop() {
        // Falls back to an empty Bundle when no disconnect details were recorded, so the handler
        // always receives a bundle.
        sendMessage(EVENT_CONNECTION_CLOSED, disconnectedData != null ? disconnectedData : new Bundle());
    }

    /**
     * Frees what the normal close has not freed already.
     */
    void clearConnection() {
        onBitmapDestroy();
        // mPhbook is null only after destroy has run, so this guard keeps destroy from running
        // twice.
        if (mPhbook != null) {
            destroy();
        }
    }

    /**
     * Re-posts EVENT_CURSOR_RESET only when a host cursor bitmap exists.
     */
    public void resetHostCursor() {
        if (mHostCursorBitmap != null) {
            sendMessage(EVENT_CURSOR_RESET);
        }
    }
}
