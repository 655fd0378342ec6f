package com.prileza.utils.common;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class BluetoothName {
    private static String sCachedBluetoothName = null;

    /**
     * Reads the default BT adapter name and, if it is not empty, stores it in {@link #sCachedBluetoothName}.<br>
     * This method is meant to be called on the UI thread.
     */
    static void updateCachedBluetoothName() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            String name = btAdapter.getName();
            if (!TextUtils.isEmpty(name)) {
                if (!TextUtils.equals(sCachedBluetoothName, name)) {
                    WLog.v("BluetoothName: display name is bt name:" + name);
                }
                sCachedBluetoothName = name;
            }
        }
    }

    /**
     * Retrieves current bluetooth adapter name, reading it on the UI thread:<br>
     * 1. Posts {@link #updateCachedBluetoothName()} via {@link Handler#post(Runnable)} and waits up to 2 seconds;<br>
     * 2. Simply calls {@link #updateCachedBluetoothName()} if itself is called on UI thread.
     * @return the cached bluetooth name; on timeout or interruption returns the cached value anyway.
     */
    public static String getBluetoothName() {
        // On the main thread the name is read directly, since posting and waiting would deadlock.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            updateCachedBluetoothName();
        } else {
            Semaphore s = new Semaphore(1);
            try {
                // Takes the only permit so tryAcquire blocks until the posted task releases it.
                s.acquire();
                new Handler(Looper.getMainLooper()).post(new SemaphoreReleaser(s));
                boolean done = s.tryAcquire(2, TimeUnit.SECONDS);
                if (!done) {
                    WLog.w("BluetoothName: timeout while awaiting bluetooth name");
                }
            } catch (InterruptedException e) {
                WLog.v("BluetoothName: await interrupted");
            }
        }
        // May hold a stale or null name after a timeout, because the cache is only updated with
        // non-empty names.
        return sCachedBluetoothName;
    }
}
