/*
 * Makes a click on its view act like the back key by handing it to the chat activity's
 * onBackPressed.
 */
package com.prileza.wsmguest.ui;

import android.view.View;

final class BackButtonClickListener implements View.OnClickListener {

    final ChatActivity activity;

    BackButtonClickListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
