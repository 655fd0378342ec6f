/*
 * Cancel handler for the MyCloud code dialog: it sends message 1007 to MyCloudService's handler
 * with the dialog's args Bundle attached, so the service receives the same account data that
 * prepare stored.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;
import android.os.Message;

import com.prileza.wsmguest.service.MyCloudService;

final class MyCloudCancelListener implements DialogInterface.OnClickListener
{
    final MyCloudAuthDialog dialog;

    MyCloudCancelListener(MyCloudAuthDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(final DialogInterface dialogInterface, final int i)
    {
        final Message message = MyCloudService.getHandler().obtainMessage(1007);
        message.setData(dialog.args);
        message.sendToTarget();
    }
}
