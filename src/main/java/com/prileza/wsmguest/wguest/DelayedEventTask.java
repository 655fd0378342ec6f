/*
 * Runnable posted by WGuestMessageQueue.setTimer that runs its native message only if it can still
 * remove its id from the shared delayed map, so a timer cancelled first sends nothing.
 */
package com.prileza.wsmguest.wguest;

final class DelayedEventTask implements Runnable {

    final long messageId;

    DelayedEventTask(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public final void run() {

        boolean messageSendingEnabled;

        synchronized (WGuestMessageQueue.m_delayedMessagesMap) {

            messageSendingEnabled = WGuestMessageQueue.m_delayedMessagesMap.remove(messageId) != null;
        }

        if (messageSendingEnabled) {
            WGuestMessageQueue.executeMessage(messageId);
        }
    }

}
