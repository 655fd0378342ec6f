/*
 * Rebuilds HtmlViewerDetails from a Parcel through its Parcel constructor, which reads url and
 * then title, and makes typed arrays of the requested size for unmarshalling.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Parcel;
import android.os.Parcelable;

final class HtmlViewerDetailsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new NavOptionsDetailsHtmlViewer.HtmlViewerDetails(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NavOptionsDetailsHtmlViewer.HtmlViewerDetails[ size ];
    }
}
