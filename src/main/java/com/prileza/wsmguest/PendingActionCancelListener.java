/*
 * On dialog cancel, takes the Runnable stored in MainActivity.messageDismissHandler, clears the
 * field and only then runs it. A stored action therefore fires at most once, and any new one it
 * stores survives.
 */
package com.prileza.wsmguest;

import android.content.DialogInterface;

final class PendingActionCancelListener implements DialogInterface.OnCancelListener {
   final MainActivity activity;

   PendingActionCancelListener(MainActivity mainactivity) {
      activity = mainactivity;
   }

   @Override
   public final void onCancel(DialogInterface dialogInterface) {
      Runnable pending = MainActivity.messageDismissHandler;
      MainActivity.messageDismissHandler = null;
      if (pending != null) {
         pending.run();
      }
   }
}
