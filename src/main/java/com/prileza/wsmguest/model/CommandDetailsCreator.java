/*
 * Rebuilds CommandDetails objects from a Parcel and allocates typed arrays for them, as the
 * creator behind CommandDetails.CREATOR.
 */
package com.prileza.wsmguest.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CommandDetailsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel src) {
        return new CommandDetails(src, (byte) 0);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new CommandDetails[size];
    }
}
