/*
 * Dismiss handler for the MyCloud code dialog that does nothing; this dialog registers no session
 * listener, so there is nothing to remove.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

final class MyCloudDismissListener implements DialogInterface.OnDismissListener
{
    final MyCloudAuthDialog dialog;

    MyCloudDismissListener(MyCloudAuthDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onDismiss(final DialogInterface dialogInterface)
    {

    }
}
