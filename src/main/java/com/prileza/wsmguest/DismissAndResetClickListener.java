/*
 * Click handler for the phonebook delete dialog. It dismisses the static dialog held by
 * MainActivity first and then resets the activity through MainActivity.resetActivity.
 */
package com.prileza.wsmguest;

import android.content.DialogInterface;

final class DismissAndResetClickListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   DismissAndResetClickListener(MainActivity mainactivity) {
      activity = mainactivity;
   }

   @Override
   public final void onClick(DialogInterface dialoginterface, int i) {
      MainActivity.phonebookDeleteDialog.dismiss();
      MainActivity.resetActivity(activity);
   }
}
