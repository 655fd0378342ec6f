/*
 * Dialog click handler that ignores which button was pressed and calls removePhonebookEntry on the
 * MainActivity it was built with.
 */
package com.prileza.wsmguest;

import android.content.DialogInterface;

final class ActivityActionClickListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   ActivityActionClickListener(MainActivity mainactivity) {
      activity = mainactivity;
   }

   @Override
   public final void onClick(DialogInterface dialoginterface, int i) {
      activity.removePhonebookEntry();
   }
}
