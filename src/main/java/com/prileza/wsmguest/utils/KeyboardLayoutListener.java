package com.prileza.wsmguest.utils;

import android.view.ViewTreeObserver;

/**
 * Watches layout changes of the content view and updates the keyboard state of the helper.
 */
final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   final SoftKeyboardHelper helper;

   KeyboardLayoutListener(SoftKeyboardHelper helper) {
      this.helper = helper;
   }

   @Override
   public final void onGlobalLayout() {
      // A height difference above 200 px between root and content means the soft keyboard takes space
      if(helper.contentView.getRootView().getHeight() - helper.contentView.getHeight() > 200) {
         helper.markKeyboardShown();
      } else if(helper.keyboardVisible) {
         helper.markKeyboardHidden();
      }

   }
}
