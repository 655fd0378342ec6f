package com.prileza.wsmguest.wguest;

/**
 * One host of the cloud account's host list, as the host-list JSON gives it.
 */
public final class HostEntry {
    /**
     * Plain fields with no checks. Anything the JSON lacks stays null, 0 or false.
     */
    public int connectionHostId;
    public String displayName;
    /**
     * The name the host is reached by through the cloud profile.
     */
    public String hostName;
    public String hostQualifier;
    /**
     * JSON with the host's device facts, such as "dev-type".
     */
    public String hostInfo;
    public int age;
    public int pollFrequency;
    public boolean publicHost;
}
