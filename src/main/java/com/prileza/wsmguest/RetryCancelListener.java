/*
 * Cancel handler for the download retry dialog. It logs the event and submits a cancel to
 * WebConfigService, which is the same outcome as the negative button.
 */
package com.prileza.wsmguest;

import android.content.DialogInterface;

import com.prileza.utils.webconfig.WebConfigService;

final class RetryCancelListener implements DialogInterface.OnCancelListener {
   final MainActivity activity;

   RetryCancelListener(MainActivity mainactivity) {
      activity = mainactivity;
   }

   @Override
   public final void onCancel(DialogInterface dialoginterface) {
      MainActivity.log("downloadingRetryDialog oncancel");
      WebConfigService.submitCancel();
   }
}
