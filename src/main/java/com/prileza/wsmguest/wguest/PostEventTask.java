/*
 * Runnable that runs its native message at once, unlike DelayedEventTask, with no cancel check.
 */
package com.prileza.wsmguest.wguest;

final class PostEventTask implements Runnable {

    final long messageId;

    PostEventTask(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        WGuestMessageQueue.executeMessage(messageId);
    }
}
