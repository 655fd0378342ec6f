/*
 * Runs as a task on the owning fragment's handler and reposts itself on that handler after every
 * run, so it keeps polling until something removes it from that handler.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import com.prileza.wsmguest.service.MyCloudService;

/** Refreshes the myCloud host list and reschedules itself every 3.5 seconds. */
public final class AutoUpdateRunnable implements Runnable {

    final MyCloudFragment owner;

    public AutoUpdateRunnable(MyCloudFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void run() {
        if (MyCloudService.isConfigured()) {
            MyCloudService.refreshHosts();
        }
        // The repost happens even when no session is configured, so polling continues and picks up
        // a session as soon as one exists.
        owner.handler.postDelayed(this, 3500);
    }

}
