/*
 * Java side of a native web request. The constructor creates the native peer with a
 * JniListenerHandle, and native code calls back through its methods with results. Each Get method
 * starts a native request. A nonzero start code goes to the listener at once with null data.
 * Otherwise the result arrives later through the handle, which builds the data object and forwards
 * it to the same listener. The native peer is destroyed in finalize.
 */
package com.prileza.wsmguest.wguest;

import android.text.TextUtils;

import com.prileza.app.CurrentApplication;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.AppFlavor;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.utils.DeviceInfo;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WGuestWebRequest {

    private static boolean ENABLE_VERBOSE = false;

    /**
     * When true, each handle callback drops the handle's reference to this request after notifying
     * the listener.
     */
    boolean destroyOnRequestComplete = false;
    private WebRequestListener listener;
    private long mNativePtr;

    /**
     * Writes only when ENABLE_VERBOSE is set; as declared it is false, so a call costs only the
     * string concatenation.
     */
    static void log(String message) {

        if (ENABLE_VERBOSE) {
            WLog.v("WGuestWebRequest: " + message);
        }
    }

    public WGuestWebRequest(WebRequestListener listener) {
        this.listener = listener;
        // The handle, not this object, goes to native code. It keeps both the listener and this
        // request, so callbacks can check destroyOnRequestComplete.
        mNativePtr = nativeInit(new JniListenerHandle(listener, this));
        log("create " + mNativePtr);
    }

    public int GetHelpInviteInfo(String pingerHash) {

        log("GetHelpInviteInfo: " + pingerHash);
        int result = nativeGetHelpInviteInfo(pingerHash);

        // A nonzero start result is reported at once to the listener with null info, and is also
        // returned to the caller.
        if (result != 0) {
            listener.onHelpInviteInfo(result, null);
        }
        return result;
    }

    public int GetMyCloudHostsList(String hostIdHash, String identity, String proxyUrl, String licenseKey) {

        String currentLicenseKey;
        log("GetMyCloudHostsList: " + hostIdHash);

        // Only the alternate app flavor sends the stored license key as a second key; other
        // flavors pass null, next to the device name.
        if (AppFlavor.isNetopGuestAlt()) {
            currentLicenseKey = AppPrefs.getLicenseKey(CurrentApplication.getAppContext());
        } else {
            currentLicenseKey = null;
        }

        int result = nativeGetMyCloudHostsList(hostIdHash, identity, proxyUrl, licenseKey, currentLicenseKey, DeviceInfo.getDeviceName());

        if (result != 0) {
            listener.onMyCloudHostsList(result, null);
        }
        return result;
    }

    public int GetMyCloudProfile(String userName, String password, String cmUrl, String clientXml) {

        log("GetMyCloudProfile: " + userName);
        int result = nativeGetMyCloudProfile(userName, password, cmUrl, clientXml);

        // On this path cmCode is passed as 0 and the profile as null.
        if (result != 0) {
            listener.onMyCloudProfile(result, 0, null);
        }
        return result;
    }

    public native boolean IsBusy();

    /**
     * The finally block still runs the superclass finalizer if nativeDestroy throws.
     */
    @Override
    protected void finalize() throws Throwable {

        log("finalize");

        try {
            nativeDestroy();
        } finally {
            super.finalize();
        }
    }

    private native void nativeDestroy();

    private native int nativeGetHelpInviteInfo(String name);

    private native int nativeGetMyCloudHostsList(String hostIdHash, String identity,
                                                 String proxyUrl, String licenseKey, String alternativeLicenseKey, String deviceName);

    private native int nativeGetMyCloudProfile(String userName, String password, String cmUrl,
                                               String clientXml);

    private native long nativeInit(Object mListenerHandle);

    static class JniListenerHandle {

        WebRequestListener mListener;
        WGuestWebRequest webRequest;

        JniListenerHandle(WebRequestListener listener, WGuestWebRequest request) {
            this.mListener = listener;
            this.webRequest = request;
        }

        /**
         * Clears only the back reference to the request; the listener reference stays.
         */
        private void destroy() {
            webRequest = null;
        }

        void OnHelpInviteInfo(int errorCode, final String code, final String link,
                              final String subject, final String text) {

            log("OnHelpInviteInfo");

            // Only code, link, subject and body are filled; the other HelpInviteInfo fields stay
            // null.
            HelpInviteInfo helpInviteInfo = new HelpInviteInfo();
            helpInviteInfo.code = code;
            helpInviteInfo.link = link;
            helpInviteInfo.subject = subject;
            helpInviteInfo.body = text;

            mListener.onHelpInviteInfo(errorCode, helpInviteInfo);

            if (webRequest.destroyOnRequestComplete) {
                destroy();
            }
        }

        public void OnMyCloudHostsList(int errorCode, int count, String hostServerXml) {

            log("OnMyCloudHostsList");
            // The array is sized from count before any parsing, so with count 0 the listener gets
            // an empty, non-null array.
            HostEntry[] list = new HostEntry[count];

            // Both 200 and 304 count as success; any other code goes to the listener with a null
            // list.
            if (errorCode == HttpURLConnection.HTTP_OK || errorCode == HttpURLConnection.HTTP_NOT_MODIFIED) {

                if (count == 0) {
                    mListener.onMyCloudHostsList(errorCode, list);

                } else {
                    try {
                        // The payload is parsed as a JSON array of objects, and each object needs
                        // every key read below; a missing key or wrong type throws JSONException.
                        // The array must hold no more than count entries.
                        JSONArray jsonArray = new JSONArray(hostServerXml);

                        for (int i = 0; i < jsonArray.length(); ++i) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            list[i] = new HostEntry();
                            list[i].connectionHostId = jsonObject.getInt("ConnectionHostId");
                            list[i].displayName = jsonObject.getString("DisplayName");
                            list[i].hostName = jsonObject.getString("HostName");
                            list[i].hostQualifier = jsonObject.getString("HostQualifier");
                            list[i].hostInfo = jsonObject.getString("HostInfo");
                            list[i].age = jsonObject.getInt("Age");
                            list[i].pollFrequency = jsonObject.getInt("PollFrequency");
                            list[i].publicHost = jsonObject.getBoolean("PublicHost");
                        }

                        mListener.onMyCloudHostsList(errorCode, list);
                    } catch (JSONException e) {
                        // reported as a parse failure
                        errorCode = 4097;
                        // The partly filled list is dropped, so the listener gets null with the
                        // replacement code rather than a half-built array.
                        list = null;
                        mListener.onMyCloudHostsList(errorCode, list);
                    }
                }

            } else {
                mListener.onMyCloudHostsList(errorCode, null);

            }
            // Runs after every outcome: success, HTTP failure or parse error.
            if (webRequest.destroyOnRequestComplete) {
                destroy();
            }
        }

        public void OnMyCloudProfile(int httpResult, int cmCode, String account,
                                     String userName, String publicName, String email, String phone, String company) {

            log("OnMyCloudProfile httpResult:" + httpResult + " CM Code:" + cmCode);

            MyCloudProfile profile = new MyCloudProfile();

            // A non-empty public name takes priority over the user name; publicName "" with
            // userName "u1" gives name "u1".
            if (!TextUtils.isEmpty(publicName)) {
                profile.name = publicName;
            } else {
                profile.name = userName;
            }

            profile.email = email;
            profile.phone = phone;
            profile.company = company;

            // The profile is always built and passed, even when httpResult signals failure, unlike
            // the start-failure path, which passes null.
            mListener.onMyCloudProfile(httpResult, cmCode, profile);

            if (webRequest.destroyOnRequestComplete) {
                destroy();
            }
        }
    }
}
