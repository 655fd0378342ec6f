/*
 * Callback that receives the Details produced by selecting a list row.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import com.prileza.wsmguest.model.Details;

public interface DetailsListener {
    public void onDetailsSelected(Details details);
}
