/*
 * Submit handler for the MyCloud code dialog: it sends a non-empty code to MyCloudService as
 * message 1005, with the args Bundle attached.
 */
package com.prileza.wsmguest.ui.dialog;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.prileza.wsmguest.service.MyCloudService;

final class MyCloudSubmitListener implements View.OnClickListener
{
    final MyCloudShowListener showListener;

    MyCloudSubmitListener(MyCloudShowListener showListener)
    {
        this.showListener = showListener;
    }

    public void onClick(final View view)
    {
        final String code = showListener.dialog.authCodeField.getText().toString();
        // An empty code is ignored, and the dialog stays open.
        if (!TextUtils.isEmpty(code))
        {
            // Dismissing first is harmless, because args is still reachable through the listener,
            // so the code can be added after the dialog closes.
            showListener.dialog.dismiss();

            // The code goes into the same Bundle under authCode, so the service receives it
            // together with the account data.
            showListener.dialog.args.putString("authCode", code);

            final Message message = MyCloudService.getHandler().obtainMessage(1005);
            message.setData(showListener.dialog.args);
            message.sendToTarget();
        }
    }
}
