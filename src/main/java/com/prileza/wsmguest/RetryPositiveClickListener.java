/*
 * Positive-button handler for the download retry dialog. It logs the choice and submits a retry to
 * WebConfigService, the counterpart of the cancel handlers.
 */
package com.prileza.wsmguest;

import android.content.DialogInterface;

import com.prileza.utils.webconfig.WebConfigService;

final class RetryPositiveClickListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   RetryPositiveClickListener(MainActivity mainactivity) {
      activity = mainactivity;
   }

   @Override
   public final void onClick(DialogInterface dialoginterface, int i) {
      MainActivity.log("downloadingRetryDialog onpositive");
      WebConfigService.submitRetry();
   }
}
