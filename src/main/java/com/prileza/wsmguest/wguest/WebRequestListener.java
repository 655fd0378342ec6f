package com.prileza.wsmguest.wguest;

/**
 * Interface for WGuestWebRequest callbacks.
 */
public interface WebRequestListener {

    /**
     * Callback method for GetHelpInviteInfo.
     *
     * @param errorCode      result code obtained from remote call.
     * @param helpInviteInfo contains required information for invite connection, or null on failure.
     */
    void onHelpInviteInfo(int errorCode, final HelpInviteInfo helpInviteInfo);

    /**
     * Callback method for GetMyCloudHostsList.
     *
     * @param errorCode result code obtained from remote call.
     * @param hostEntry the listed hosts, or null on failure.
     */
    void onMyCloudHostsList(int errorCode, final HostEntry[] hostEntry);

    /**
     * Callback method for GetMyCloudProfile.
     *
     * @param httpResult http connection response code.
     * @param cmCode     connection manager error code.
     * @param profile    the account profile, or null on failure.
     */
    void onMyCloudProfile(int httpResult, int cmCode, final MyCloudProfile profile);

}
