/*
 * Runnable that recycles one bitmap when run, and skips it if the bitmap is already recycled, so a
 * late or repeated run does nothing.
 */
package com.prileza.wsmguest.wguest;

import android.graphics.Bitmap;

final class BitmapRecycleTask implements Runnable {

    final Bitmap bitmap;
    final WGuestControl control;

    BitmapRecycleTask(WGuestControl guestControl, Bitmap target) {

        control = guestControl;
        bitmap = target;
    }

    @Override
    public final void run() {

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
