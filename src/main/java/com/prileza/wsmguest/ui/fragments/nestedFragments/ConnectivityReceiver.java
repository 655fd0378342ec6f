/*
 * Held for a MyCloudFragment, this receiver calls its startAutoUpdates on each connectivity
 * broadcast that lacks the no-connectivity flag.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Restarts the host list auto-update when the network comes back.
 */
final class ConnectivityReceiver extends BroadcastReceiver {

    final MyCloudFragment fragment;

    ConnectivityReceiver(MyCloudFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing extra defaults to false, so the broadcast is treated as connected.
        if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            fragment.startAutoUpdates();
        }
    }
}
