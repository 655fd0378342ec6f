/*
 * Carries the current text and the minimum and maximum length for a text-input option, as a
 * Details that can travel in a Parcel. Both the reader and the writer use the order text, minimum,
 * maximum. getDescription returns the text itself.
 */
package com.prileza.wsmguest.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionInputDetails implements Details {

    public final static Parcelable.Creator CREATOR = new OptionInputDetailsCreator();
    /**
     * With the no-argument constructor, the text starts empty and both limits start at zero.
     */
    private String text = "";
    private int maxLength = 0;
    private int minLength = 0;

    private OptionInputDetails(final Parcel source) {
        text = source.readString();
        minLength = source.readInt();
        maxLength = source.readInt();
    }

    /**
     * package-private entry point for the creator
     */
    OptionInputDetails(final Parcel source, final byte overloadMarker) {
        // The ignored byte only sets this package-visible entry apart from the private Parcel
        // constructor.
        this(source);
    }

    public OptionInputDetails() {
    }

    public final String getText() {
        return text;
    }

    public final void setMinLength(final int minLength) {
        this.minLength = minLength;

    }

    public final void setText(final String text) {
        this.text = text;

    }

    public final int getMinLength() {
        return minLength;
    }

    public final void setMaxLength(final int maxLength) {
        this.maxLength = maxLength;

    }

    public final int getMaxLength() {
        return maxLength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final String getDescription() {

        return text;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(text);
        dest.writeInt(minLength);
        dest.writeInt(maxLength);
    }
}
