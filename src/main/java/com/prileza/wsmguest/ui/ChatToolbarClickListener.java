/*
 * Whenever the view it is attached to is clicked, toggles the soft keyboard through the chat
 * activity's keyboard controller.
 */
package com.prileza.wsmguest.ui;

import android.view.View;

final class ChatToolbarClickListener implements View.OnClickListener {

    final ChatActivity activity;

    ChatToolbarClickListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.keyboardController.toggleKeyboard();
    }
}
