package com.prileza.wsmguest.wguest;

/**
 * Account profile delivered to
 * {@link WebRequestListener#onMyCloudProfile(int, int, MyCloudProfile)}.
 */
public final class MyCloudProfile {

    /**
     * name holds the public name, or the user name when that is empty.
     */
    public String name;
    public String email;
    public String phone;
    public String company;


}
