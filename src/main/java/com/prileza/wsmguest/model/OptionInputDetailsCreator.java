/*
 * Parcelable creator for OptionInputDetails. It goes through the package-private marker
 * constructor and allocates typed arrays.
 */
package com.prileza.wsmguest.model;

import android.os.Parcel;
import android.os.Parcelable;

final class OptionInputDetailsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel src) {
        return new OptionInputDetails(src, (byte) 0);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new OptionInputDetails[size];
    }

}
