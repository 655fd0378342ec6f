/*
 * Pairs a fragment class with the Details to hand to it, and carries both across a Parcel. The
 * class travels as its canonical name and is looked up again with Class.forName on the reading
 * side, so that name must resolve there. The details travel as a nested Parcelable.
 */
package com.prileza.wsmguest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.prileza.utils.common.WLog;

public class FragmentInfo implements Parcelable {

    public static final Parcelable.Creator CREATOR = new FragmentInfoCreator();
    private Class fragmentClass;
    private Details details;

    /**
     * @param fragmentClass - target fragment
     * @param details       - information to transmitt
     */
    public FragmentInfo(final Class fragmentClass, final Details details) {

        this.fragmentClass = fragmentClass;
        this.details = details;
    }

    public FragmentInfo(final Parcel source) {

        try {
            // A name that cannot be loaded is logged and leaves fragmentClass null. The details
            // are still read afterwards, so the parcel position stays aligned.
            fragmentClass = Class.forName(source.readString());
        } catch (Exception e) {
            WLog.w("FragmentInfo: error " + e.getMessage());
            fragmentClass = null;
        }
        details = (Details) source.readParcelable(Details.class.getClassLoader());
    }

    public final Class getFragmentClass() {
        return fragmentClass;
    }

    public final Details getDetails() {
        return details;
    }

    public final String getFragmentClassName() {

        // Needs fragmentClass to be set. A null class, as left by a failed lookup when
        // unparcelling, throws NullPointerException here.
        return fragmentClass.getCanonicalName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(fragmentClass.getCanonicalName());
        dest.writeParcelable(details, flags);
    }
}
