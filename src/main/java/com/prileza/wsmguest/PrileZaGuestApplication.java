/*
 * Application subclass whose onCreate runs before the app's other components. It stores the
 * application context for static access, prepares the guest message queue and sets log verbosity.
 * On Android 9 and later it changes hidden-API access through reflection on VMRuntime, and it ends
 * by registering notification channels. getAppContext returns null until onCreate has run.
 */
package com.prileza.wsmguest;

import com.prileza.app.CurrentApplication;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.prileza.utils.NativeGuest;
import com.prileza.utils.common.AppDirs;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.notification.NotificationChannels;
import com.prileza.wsmguest.wguest.WGuestMessageQueue;

import java.io.File;
import java.lang.reflect.Method;

public class PrileZaGuestApplication extends CurrentApplication {
   private static final String TAG = PrileZaGuestApplication.class.getSimpleName();
   /**
    * WLog receives verbosityOff (0) or verbosityMode (1). Both fields are public and mutable, so a
    * change made before onCreate alters the level that gets applied.
    */
   public static int verbosityOff = 0;
   public static int verbosityMode = 1;
   private static boolean verbose = false;
   private static Context appContext;

   public static int getVerbosityMode() {
      return verbosityMode;
   }

   public static void saveDetailedLog(String e) {
      NativeGuest.saveDtlLog(e);
   }

   public static Context getAppContext() {
      return appContext;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      appContext = getApplicationContext();
      WGuestMessageQueue.prepare();
      // Verbose logging turns on for debuggable builds or when a file named opt.verbosity.high
      // exists in the sdcard config path. Only the file's presence is checked.
      verbose = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || (new File(AppDirs.getSdcardConfigPath("opt.verbosity.high"))).exists();
      WLog.setVerbosityMode(verbose ? verbosityMode : verbosityOff);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         // Exempt all hidden APIs from restrictions through VMRuntime, looked up via reflection
         try {
            // Class.forName and Class.getDeclaredMethod are themselves fetched by reflection, so
            // VMRuntime and its methods are looked up through those Method objects.
            // runtime.invoke(null) calls the static getRuntime to obtain the instance.
            Method forName = Class.class.getDeclaredMethod("forName", new Class[]{String.class});
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", new Class[]{String.class, Class[].class});
            Class vmRuntimeClass = (Class)forName.invoke(null, new Object[]{"dalvik.system.VMRuntime"});
            Method runtime = (Method)getDeclaredMethod.invoke(vmRuntimeClass, new Object[]{"getRuntime", null});
            Method setHiddenApiExemptions = (Method)getDeclaredMethod.invoke(vmRuntimeClass, new Object[]{"setHiddenApiExemptions", new Class[]{String[].class}});
            setHiddenApiExemptions.invoke(runtime.invoke(null), new Object[]{new String[]{"L"}});
         } catch (Throwable t) {
            // Any Throwable is logged and swallowed, so startup still reaches channel creation.
            WLog.w("PrileZaGuestApplication: allowHidden method failed", t);
         }
      }

      NotificationChannels.createChannels(appContext);
   }
}
