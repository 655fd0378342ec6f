/*
 * Submit handler that sends the typed authentication code together with the credentials already
 * stored in the dialog's args.
 */
package com.prileza.wsmguest.ui.dialog;

import android.text.TextUtils;
import android.view.View;

import com.prileza.wsmguest.service.RemoteDesktopService;

final class AuthSubmitListener implements View.OnClickListener
{
    final AuthShowListener showListener;

    AuthSubmitListener(AuthShowListener showListener)
    {
        this.showListener = showListener;
    }

    public void onClick(View view)
    {
        String code = showListener.dialog.authCodeField.getText().toString();
        // An empty code does nothing, and the dialog stays open for another try.
        if (!TextUtils.isEmpty(code))
        {
            // The code is stored in the prepared args Bundle, so sendCredentials sends it along
            // with the cred* entries saved there earlier.
            showListener.dialog.args.putString("credAuthCode", code);

            CredentialsDialog.sendCredentials(showListener.dialog.control, showListener.dialog.args);
            RemoteDesktopService.getMessageHandler().obtainMessage(202).sendToTarget();

            showListener.dialog.dismiss();
        }
    }
}
