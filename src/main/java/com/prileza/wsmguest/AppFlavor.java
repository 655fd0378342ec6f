/*
 * Tells app flavors apart by comparing CurrentApplication's directory name with fixed strings,
 * case-sensitively. Both Netop checks share one private comparison, so they always agree.
 */
package com.prileza.wsmguest;

import com.prileza.app.CurrentApplication;

public final class AppFlavor {
   public static boolean isWsmGuest() {
      return CurrentApplication.getAppDirName().equals("WsmGuest");
   }

   public static boolean isNetopGuest() {
      return isNetopGuestApp();
   }

   public static boolean isNetopGuestAlt() {
      return isNetopGuestApp();
   }

   private static boolean isNetopGuestApp() {
      return CurrentApplication.getAppDirName().equals("NetopGuest");
   }
}
