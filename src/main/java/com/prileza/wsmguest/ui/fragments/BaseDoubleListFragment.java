/*
 * Empty Fragment subclass extended by the double-list fragments.
 */
package com.prileza.wsmguest.ui.fragments;

import android.app.Fragment;

public class BaseDoubleListFragment extends Fragment {

}
