package com.prileza.wsmguest.wguest;

final class DelayedEventTask implements Runnable {

    final long messageId;

    DelayedEventTask(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public final void run() {

        boolean isMassegeSendingEnabled = false;

        synchronized (WGuestMessageQueue.m_delayedMessagesMap) {

            // Only the task still in the map runs; a cancelled or replaced timer finds no entry
            // and does nothing.
            Object obj = WGuestMessageQueue.m_delayedMessagesMap.remove(Long.valueOf(messageId));

            if (obj != null) {
                isMassegeSendingEnabled = true;
            } else {
                isMassegeSendingEnabled = false;
            }
        }

        if (isMassegeSendingEnabled) {
            // Executed outside the lock so native code can set or cancel timers without blocking.
            WGuestMessageQueue.executeMessage(messageId);
        }
    }

}
