/*
 * Cancel handler that submits a cancel to WebConfigService without logging, unlike the retry
 * dialog listeners.
 */
package com.prileza.wsmguest;

import android.content.DialogInterface;

import com.prileza.utils.webconfig.WebConfigService;

final class SubmitCancelListener implements DialogInterface.OnCancelListener {
   final MainActivity activity;

   SubmitCancelListener(MainActivity mainactivity) {
      activity = mainactivity;
   }

   @Override
   public final void onCancel(DialogInterface dialoginterface) {
      WebConfigService.submitCancel();
   }
}
