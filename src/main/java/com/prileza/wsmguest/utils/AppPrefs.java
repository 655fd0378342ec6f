/*
 * Reads and writes app settings in the private SharedPreferences file shared_preferences_utils.
 * The getters open that file inline and the setters go through openEditor. Each setter uses
 * commit, so the value is written synchronously and a getter that follows sees it. Getters supply
 * their own defaults for absent keys, and several of these differ from the type's zero value.
 */
package com.prileza.wsmguest.utils;

import android.content.Context;

public final class AppPrefs {
   /**
    * Shared by setCursorScale and getCursorScale, so renaming it leaves earlier stored values
    * unread.
    */
   private static String cursorScaleKey = "cursor_scale";
   /**
    * Returned by getCursorScale until setCursorScale has stored a value.
    */
   private static float defaultCursorScale = 1.0F;

   public static void setMyCloudUser(Context ctx, String user) {
      openEditor(ctx).putString("myCloudUser", user).commit();
   }

   public static void setGesturesEnabled(Context ctx, boolean enabled) {
      openEditor(ctx).putBoolean("gestures_sp_on", enabled).commit();
   }

   /**
    * Defaults to true, so gestures count as enabled until setGesturesEnabled(false) has been
    * stored.
    */
   public static boolean isGesturesEnabled(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).getBoolean("gestures_sp_on", true);
   }

   /**
    * Returns false only when openEditor yields null. Otherwise it returns true, and the boolean
    * from commit is not consulted.
    */
   public static boolean setCursorScale(Context context, float value) {
      android.content.SharedPreferences.Editor editor = openEditor(context);
      if(editor == null) {
         return false;
      } else {
         editor.putFloat(cursorScaleKey, value);
         editor.commit();
         return true;
      }
   }

   /**
    * Follows setCursorScale but stores an int. getQuickConnectProfile returns 0 when nothing has
    * been saved.
    */
   public static boolean setQuickConnectProfile(Context ctx, int profile) {
      android.content.SharedPreferences.Editor editor = openEditor(ctx);
      if(editor == null) {
         return false;
      } else {
         editor.putInt("QuickConnectCommunicationProfile", profile);
         editor.commit();
         return true;
      }
   }

   public static void setMyCloudPassword(Context ctx, String password) {
      openEditor(ctx).putString("myCloudPassword", password).commit();
   }

   public static void setToolbarHidden(Context ctx, boolean hidden) {
      openEditor(ctx).putBoolean("istoolbarhidden", hidden).commit();
   }

   /**
    * Defaults to true, so the toolbar counts as hidden until setToolbarHidden(false) has been
    * stored.
    */
   public static boolean isToolbarHidden(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).getBoolean("istoolbarhidden", true);
   }

   public static String getMyCloudPassword(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).getString("myCloudPassword", "");
   }

   public static void setMyCloudUrl(Context ctx, String url) {
      openEditor(ctx).putString("myCloudUrl", url).commit();
   }

   public static void setLoginAtStartup(Context ctx, boolean login) {
      openEditor(ctx).putBoolean("defaultmyCloudLoginAtStartup", login).commit();
   }

   public static String getMyCloudUser(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).getString("myCloudUser", "");
   }

   /**
    * Unlike the boolean-returning setters, this one reports nothing, and a null editor simply
    * skips the write.
    */
   public static void setLicenseKey(Context ctx, String key) {
      android.content.SharedPreferences.Editor editor = openEditor(ctx);
      if(editor != null) {
         editor.putString("LICENSE_KEY", key);
         editor.commit();
      }

   }

   public static void setMyCloudConfigure(Context ctx, boolean configure) {
      openEditor(ctx).putBoolean("defaultmyCloudConfigure", configure).commit();
   }

   public static String getMyCloudUrl(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).getString("myCloudUrl", "");
   }

   public static void setMyCloudPasswordRemember(Context ctx, boolean remember) {
      openEditor(ctx).putBoolean("defaultmyCloudPasswordRemember", remember).commit();
   }

   public static boolean isLoginAtStartup(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).getBoolean("defaultmyCloudLoginAtStartup", false);
   }

   public static boolean setDeleteOldGuestDontShow(Context context, boolean value) {
      android.content.SharedPreferences.Editor editor = openEditor(context);
      if(editor == null) {
         return false;
      } else {
         editor.putBoolean("delete_old_guest_dont_show", value);
         editor.commit();
         return true;
      }
   }

   /**
    * The configure and password-remember flags both default to true, while isLoginAtStartup
    * defaults to false.
    */
   public static boolean isMyCloudConfigure(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).getBoolean("defaultmyCloudConfigure", true);
   }

   public static boolean isMyCloudPasswordRemember(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).getBoolean("defaultmyCloudPasswordRemember", true);
   }

   public static float getCursorScale(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).getFloat(cursorScaleKey, defaultCursorScale);
   }

   public static boolean isDeleteOldGuestDontShow(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).getBoolean("delete_old_guest_dont_show", false);
   }

   public static int getQuickConnectProfile(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).getInt("QuickConnectCommunicationProfile", 0);
   }

   /**
    * Returns null rather than an empty string when no key was saved, so callers can tell a missing
    * key from a stored one.
    */
   public static String getLicenseKey(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).getString("LICENSE_KEY", null);
   }

   /**
    * Stores the current wall-clock time in milliseconds as the trial start and returns it. Each
    * call overwrites the earlier start. When no editor is obtained it returns 0, the same value
    * getLicenseTrialBegin gives when nothing was stored.
    */
   public static long startLicenseTrial(Context ctx) {
      long beginTime = System.currentTimeMillis();
      android.content.SharedPreferences.Editor editor = openEditor(ctx);
      if(editor == null) {
         beginTime = 0L;
      } else {
         editor.putLong("LICENSE_TRIAL_BEGIN_KEY", beginTime);
         editor.commit();
      }

      return beginTime;
   }

   public static long getLicenseTrialBegin(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).getLong("LICENSE_TRIAL_BEGIN_KEY", 0L);
   }

   /**
    * The single place setters open the editor. The getters repeat the file name inline, so
    * renaming the file means changing every getter too.
    */
   private static android.content.SharedPreferences.Editor openEditor(Context ctx) {
      return ctx.getSharedPreferences("shared_preferences_utils", Context.MODE_PRIVATE).edit();
   }
}
