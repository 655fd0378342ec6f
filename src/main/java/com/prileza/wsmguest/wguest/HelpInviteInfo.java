package com.prileza.wsmguest.wguest;

/**
 * Help invite details delivered to
 * {@link WebRequestListener#onHelpInviteInfo(int, HelpInviteInfo)}.
 */
public final class HelpInviteInfo {

    /**
     * Fields may be null when native code passes null.
     */
    public String code;
    public String link;
    public String subject;
    public String body;
    public String connectionManagerUrl;
    public String authToken;
    public String address;
    public String password;

}
