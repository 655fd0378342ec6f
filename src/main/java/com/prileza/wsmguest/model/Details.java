package com.prileza.wsmguest.model;

import android.os.Parcelable;

public interface Details extends Parcelable {

    /**
     * Hides nothing useful; each implementation must declare its own CREATOR for unparcelling to
     * find it.
     */
    Parcelable.Creator CREATOR = null;

    /**
     * retrieve a short description of the entry
     * should be overridden
     */
    String getDescription();
}
