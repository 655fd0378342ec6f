/*
 * Calls BluetoothName.updateCachedBluetoothName, then releases the semaphore, so a thread
 * acquiring it resumes only after that call returns.
 */
package com.prileza.utils.common;

import java.util.concurrent.Semaphore;

final class SemaphoreReleaser implements Runnable {
    final Semaphore semaphore;

    SemaphoreReleaser(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    @Override
    public final void run() {
        BluetoothName.updateCachedBluetoothName();
        this.semaphore.release();
    }
}
