/*
 * Empty click handler that fills the positive button slot until MyCloudShowListener replaces the
 * button's click handling.
 */
package com.prileza.wsmguest.ui.dialog;

import android.content.DialogInterface;

final class MyCloudNoOpListener implements DialogInterface.OnClickListener
{
    final MyCloudAuthDialog dialog;

    MyCloudNoOpListener(MyCloudAuthDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(final DialogInterface dialogInterface, final int i)
    {
    }
}
