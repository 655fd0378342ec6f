/*
 * Negative-button handler for the download retry dialog. It logs the choice and submits a cancel
 * to WebConfigService, just as RetryCancelListener does when the dialog is cancelled.
 */
package com.prileza.wsmguest;

import android.content.DialogInterface;

import com.prileza.utils.webconfig.WebConfigService;

final class RetryCancelClickListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   RetryCancelClickListener(MainActivity mainactivity) {
      activity = mainactivity;
   }

   @Override
   public final void onClick(DialogInterface dialoginterface, int i) {
      MainActivity.log("downloadingRetryDialog onnegative");
      WebConfigService.submitCancel();
   }
}
