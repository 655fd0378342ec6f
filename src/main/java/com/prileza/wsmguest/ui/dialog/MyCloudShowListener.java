/*
 * Show handler that puts MyCloudSubmitListener on the positive button once the button exists, so
 * the dialog stays open when the code is empty.
 */
package com.prileza.wsmguest.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class MyCloudShowListener implements DialogInterface.OnShowListener
{
    final MyCloudAuthDialog dialog;

    MyCloudShowListener(MyCloudAuthDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onShow(final DialogInterface dialogInterface)
    {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new MyCloudSubmitListener(this));
    }
}
