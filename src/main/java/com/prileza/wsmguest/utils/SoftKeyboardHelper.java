/*
 * Keeps a keyboard icon in step with the soft keyboard. The constructor looks up the icon, so it
 * must run after the activity's layout is set. attach registers KeyboardLayoutListener, which
 * calls the mark methods on layout changes, and detach depends on the fields that attach sets. The
 * show, hide and toggle methods drive the input method and update the same flags.
 */
package com.prileza.wsmguest.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.v18.R;

public final class SoftKeyboardHelper {
   View contentView;
   /**
    * The mark methods keep keyboardVisible and keyboardHidden opposite, but both start false, so
    * the first toggleKeyboard call hides.
    */
   boolean keyboardVisible;
   ImageView keyboardIcon;
   ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
   private Activity activity;
   private InputMethodManager inputMethodManager;
   private boolean keyboardHidden;

   public SoftKeyboardHelper(Activity activity) {
      this.activity = activity;
      keyboardIcon = (ImageView)activity.findViewById(R.id.keyboard_action);
      inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
   }

   public final void attach() {
      contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
      layoutListener = new KeyboardLayoutListener(this);
      // Without the icon the listener is never registered, because the mark methods would
      // dereference the null icon.
      if(keyboardIcon == null) {
         WLog.w("SoftKeyboardHelper - can\'t find keyboard icon view");
      } else {
         contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
      }
   }

   public final void detach() {
      View view = contentView;
      ViewTreeObserver.OnGlobalLayoutListener listener = layoutListener;
      // removeGlobalOnLayoutListener is the name of the same removal before Jelly Bean. Calling
      // detach before attach dereferences a null contentView.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
         view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
      } else {
         view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
      }

   }

   public final void showKeyboard() {
      // toggleSoftInput flips the current state, so the visible flag must match what is on screen.
      inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
      markKeyboardShown();
   }

   public final void markKeyboardShown() {
      keyboardHidden = false;
      keyboardVisible = true;
      keyboardIcon.setImageResource(R.drawable.keyboard_close);
   }

   public final void markKeyboardHidden() {
      keyboardHidden = true;
      keyboardVisible = false;
      keyboardIcon.setImageResource(R.drawable.keyboard_show);
   }

   public final void hideKeyboard() {
      // This is a toggle, just like showKeyboard.
      inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
      markKeyboardHidden();
   }

   public final void toggleKeyboard() {
      if(keyboardHidden) {
         showKeyboard();
      } else {
         hideKeyboard();
      }
   }
}
