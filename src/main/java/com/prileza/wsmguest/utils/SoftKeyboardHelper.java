package com.prileza.wsmguest.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.v18.R;

/**
 * Tracks whether the soft keyboard is visible and keeps the keyboard icon in step with it.
 */
public final class SoftKeyboardHelper {
   View contentView;
   boolean keyboardHidden;
   ImageView keyboardIcon;
   ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
   private Activity activity;
   private InputMethodManager inputMethodManager;
   private boolean keyboardVisible;

   public SoftKeyboardHelper(Activity activity) {
      this.activity = activity;
      keyboardIcon = (ImageView)activity.findViewById(R.id.keyboard_action);
      // "input_method" is Context.INPUT_METHOD_SERVICE.
      inputMethodManager = (InputMethodManager)activity.getSystemService("input_method");
   }

   /**
    * Must be called after the content view exists. The listener is only registered if the icon
    * view was found.
    */
   public final void attach() {
      contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
      layoutListener = new KeyboardLayoutListener(this);
      if(keyboardIcon == null) {
         WLog.w("SoftKeyboardHelper - can\'t find keyboard icon view");
      } else {
         contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
      }
   }

   /**
    * Needs a prior attach, or contentView is null. The API 16 check selects the renamed remove
    * method.
    */
   public final void detach() {
      View view = contentView;
      ViewTreeObserver.OnGlobalLayoutListener listener = layoutListener;
      if(Build.VERSION.SDK_INT < 16) {
         view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
      } else {
         view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
      }

   }

   public final void hideKeyboard() {
      // 2 is HIDE_NOT_ALWAYS. toggleSoftInput flips the current state, so the visible flag must
      // match what is on screen.
      inputMethodManager.toggleSoftInput(2, 0);
      markKeyboardHidden();
   }

   public final void markKeyboardHidden() {
      keyboardVisible = false;
      keyboardHidden = true;
      keyboardIcon.setImageResource(R.drawable.keyboard_close);
   }

   public final void markKeyboardShown() {
      keyboardVisible = true;
      keyboardHidden = false;
      keyboardIcon.setImageResource(R.drawable.keyboard_show);
   }

   public final void showKeyboard() {
      // 1 is SHOW_IMPLICIT. This is a toggle, just like hideKeyboard.
      inputMethodManager.toggleSoftInput(1, 0);
      markKeyboardShown();
   }

   public final void toggleKeyboard() {
      // Decides by the tracked flag, not by querying the IME.
      if(keyboardVisible) {
         hideKeyboard();
      } else {
         showKeyboard();
      }
   }
}
