/*
 * On click, asks the chat activity's control to stop the session with code 4, then finishes the
 * activity, closing the chat screen.
 */
package com.prileza.wsmguest.ui;

import android.view.View;

final class ChatEndSessionClickListener implements View.OnClickListener {
    final ChatActivity activity;

    ChatEndSessionClickListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.control.stopSession(4);
        activity.finish();
    }
}
