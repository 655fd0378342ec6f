/*
 * Callback for fragments that take a Details object to show.
 */
package com.prileza.wsmguest.ui.fragments;

import com.prileza.wsmguest.model.Details;

public interface DetailsReceiver {
    public void showDetails(Details details);
}
