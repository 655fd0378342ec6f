/*
 * Runs native message callbacks on the main thread's handler, so prepare must be called before any
 * other method creates work. postEventNoWait queues an immediate run and setTimer a delayed one.
 * Delayed tasks sit in a shared map keyed by message id, under the map's own lock, so that only
 * one of cancelTimer and DelayedEventTask claims each entry.
 */
package com.prileza.wsmguest.wguest;

import android.os.Handler;
import android.os.Looper;

import com.prileza.utils.common.WLog;

import java.util.HashMap;

public class WGuestMessageQueue {

    private static final boolean ENABLE_VERBOSE = false;

    private static Handler sHandler = null;

    static HashMap m_delayedMessagesMap = new HashMap();

    public static void cancelTimer(long mPtr) {
        synchronized (m_delayedMessagesMap) {
            Runnable runnable = (Runnable) m_delayedMessagesMap.remove(Long.valueOf(mPtr));

            if (runnable != null) {
                // Removing the entry alone already stops the message; removeCallbacks also takes
                // the posted task out of the handler queue.
                sHandler.removeCallbacks(runnable);
            }
        }
    }

    static native void executeMessage(long ptr);

    public static void postEventNoWait(long ptr) {
        sHandler.post(new PostEventTask(ptr));
    }

    public static void prepare() {
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void setTimer(long ptr, int duration) {

        Runnable pack = new DelayedEventTask(ptr);

        synchronized (m_delayedMessagesMap) {

            Object r = m_delayedMessagesMap.put(Long.valueOf(ptr), pack);

            if (r != null) {
                WLog.i("MQ # same task has been already in the queue");
            }
        }
        sHandler.postDelayed(pack, duration);
    }
}
