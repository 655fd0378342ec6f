/*
 * Negative-button handler for the discard dialog: it dismisses the static dialog held by
 * MainActivity, disables discarding, and then either goes back or restores pending details.
 */
package com.prileza.wsmguest;

import android.content.DialogInterface;

import com.prileza.wsmguest.ui.fragments.PhonebookDoubleListFragment;

final class DiscardNegativeClickListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   DiscardNegativeClickListener(MainActivity mainactivity) {
      activity = mainactivity;
   }

   @Override
   public final void onClick(DialogInterface dialoginterface, int i) {
      MainActivity.discardDialog.dismiss();
      activity.setDiscardDisabled(true);
      MainActivity.log("DiscardDialog:onNegativeButtonClick, backOnDiscard = " + activity.backOnDiscard);
      // With backOnDiscard false, the current fragment must be a PhonebookDoubleListFragment, or
      // the cast throws.
      if(activity.backOnDiscard) {
         activity.onBackPressed();
      } else {
         ((PhonebookDoubleListFragment)activity.currentFragment).restorePendingDetails();
      }

   }
}
