/*
 * Runs whenever its dialog is dismissed, whether by a button or by cancel, and refreshes the
 * phonebook of the activity's current fragment, which must be a PhonebookDoubleListFragment.
 */
package com.prileza.wsmguest;

import android.content.DialogInterface;

import com.prileza.wsmguest.ui.fragments.PhonebookDoubleListFragment;

final class FragmentRefreshDismissListener implements DialogInterface.OnDismissListener {
   final MainActivity activity;

   FragmentRefreshDismissListener(MainActivity mainactivity) {
      activity = mainactivity;
   }

   @Override
   public final void onDismiss(DialogInterface dialoginterface) {
      ((PhonebookDoubleListFragment)activity.currentFragment).refreshPhonebook();
   }
}
