/*
 * Parcelable creator for OptionsDetails. It rebuilds instances through the public Parcel
 * constructor and allocates typed arrays.
 */
package com.prileza.wsmguest.model;

import android.os.Parcel;
import android.os.Parcelable;

final class OptionsDetailsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel src) {
        return new OptionsDetails(src);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new OptionsDetails[size];
    }
}
