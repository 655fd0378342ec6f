/*
 * Click counterpart of PendingActionCancelListener: it takes and clears
 * MainActivity.messageDismissHandler before running it, so whichever of click or cancel comes
 * first consumes the action.
 */
package com.prileza.wsmguest;

import android.content.DialogInterface;

final class PendingActionClickListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   PendingActionClickListener(MainActivity mainactivity) {
      activity = mainactivity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
      Runnable pending = MainActivity.messageDismissHandler;
      MainActivity.messageDismissHandler = null;
      if (pending != null) {
         pending.run();
      }
   }
}
