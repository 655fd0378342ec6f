/*
 * Parcelable creator for FragmentInfo. It rebuilds instances through the public Parcel constructor
 * and allocates typed arrays.
 */
package com.prileza.wsmguest.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FragmentInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel src) {
        return new FragmentInfo(src);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new FragmentInfo[size];
    }
}
