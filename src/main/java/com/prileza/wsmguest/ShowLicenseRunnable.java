/*
 * Deferred task that opens license editing. It selects a LICENSE entry with empty strings on the
 * current options double-list fragment and then redraws that fragment's main pane.
 */
package com.prileza.wsmguest;

import com.prileza.wsmguest.model.OptionType;
import com.prileza.wsmguest.model.OptionsDetails;
import com.prileza.wsmguest.ui.fragments.OptionsDoubleListFragment;

final class ShowLicenseRunnable implements Runnable {
   final MainActivity activity;

   ShowLicenseRunnable(MainActivity mainactivity) {
      activity = mainactivity;
   }

   @Override
   public final void run() {
      MainActivity.log("showLicenseEditFragment delayed");
      // If another fragment is showing when the task runs, nothing happens.
      if(activity.currentFragment instanceof OptionsDoubleListFragment) {
         OptionsDoubleListFragment fragment = (OptionsDoubleListFragment)activity.currentFragment;
         fragment.onDetailsSelected(new OptionsDetails(OptionType.LICENSE, "", ""));
         fragment.updateMainPane();
      }

   }
}
