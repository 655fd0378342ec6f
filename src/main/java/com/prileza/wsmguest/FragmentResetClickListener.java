/*
 * Click handler that first re-enables discarding on MainActivity and then refreshes the phonebook
 * of the current fragment, which is cast to PhonebookDoubleListFragment and therefore must be one.
 */
package com.prileza.wsmguest;

import android.content.DialogInterface;

import com.prileza.wsmguest.ui.fragments.PhonebookDoubleListFragment;

final class FragmentResetClickListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   FragmentResetClickListener(MainActivity mainactivity) {
      activity = mainactivity;
   }

   @Override
   public final void onClick(DialogInterface dialoginterface, int i) {
      activity.setDiscardDisabled(false);
      ((PhonebookDoubleListFragment)activity.currentFragment).refreshPhonebook();
   }
}
