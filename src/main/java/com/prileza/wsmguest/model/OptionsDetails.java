/*
 * Carries one option entry, made of its OptionType, a description and a string value, as a Details
 * through a Parcel. The type travels as its ordinal, so it depends on OptionType's constant order.
 */
package com.prileza.wsmguest.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionsDetails implements Details {

    public static final Parcelable.Creator CREATOR = new OptionsDetailsCreator();
    private OptionType type;
    private String description;
    private String value;

    /**
     * constructor used for parcel only
     */
    public OptionsDetails(final Parcel source) {
        // Inverse of writeToParcel. An ordinal outside values() throws
        // ArrayIndexOutOfBoundsException. A parcel written under a different constant order maps
        // to another type.
        type = OptionType.values()[source.readInt()];
        description = source.readString();
        value = source.readString();
    }

    public OptionsDetails(final OptionType type, final String description, final String value) {
        this.type = type;
        this.description = description;
        this.value = value;
    }

    public final OptionType getType() {
        return type;
    }

    public final String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final String getDescription() {
        // String.valueOf turns a null description into the text "null" rather than returning null.
        return String.valueOf(description);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(type.ordinal());
        dest.writeString(description);
        dest.writeString(value);
    }

}
