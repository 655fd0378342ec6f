/*
 * Static helpers that report facts about the device, display, network, storage and app, and format
 * dates according to the system's date and time settings. The methods are independent and share
 * only debugLogging, which gates logDebug's trace output to WLog. Five of the seven methods that
 * take a Context handle null by returning null, an empty string or false, or by using a fixed
 * format. getAvailableMemory and getScreenDp dereference the Context directly.
 */
package com.prileza.wsmguest.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;

import com.prileza.utils.common.AppDirs;
import com.prileza.utils.common.BluetoothName;
import com.prileza.utils.common.WLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

public final class DeviceInfo {
   /**
    * Always true here, so logDebug forwards every trace from getMacAddress, getAndroidCodename,
    * getScreenDp and getPhonebookFolder.
    */
   private static boolean debugLogging = true;

   public static int getSdkVersion() {
      return Build.VERSION.SDK_INT;
   }

   /**
    * Chooses the pattern in one of three ways. With no context it uses a fixed ISO-like pattern.
    * If the system date_format setting is non-empty, it appends a time part chosen by time_12_24,
    * falling back to the locale's 24-hour preference when that setting is neither 12 nor 24.
    * Otherwise it builds the date part from the locale's field order.
    */
   public static String formatDate(Context context, Date date) {
      String formatString;
      if(context != null) {
         String str = "";
         formatString = Settings.System.getString(context.getContentResolver(), "date_format");
         if(TextUtils.isEmpty(formatString)) {
            // At least three entries are read. A character other than M, y or d adds nothing, but
            // the dash after it is still added.
            char[] formatChar = DateFormat.getDateFormatOrder(context);
            for(int i = 0; i < 3; i++) {
               // For example, the order {d,M,y} gives "dd-MM-yyyy".
               if(formatChar[i] == 'M') {
                  str = str + "MM";
               } else if(formatChar[i] == 'y') {
                  str = str + "yyyy";
               } else if(formatChar[i] == 'd') {
                  str = str + "dd";
               }

               // Dashes go only between the three fields, so the pattern never ends with one.
               if(i < 2) {
                  str = str + "-";
               }
            }

            if(DateFormat.is24HourFormat(context)) {
               formatString = str + " HH:mm:ss";
            } else {
               formatString = str + " h:mm:ss a";
            }
         } else {
            String formatTimeString = Settings.System.getString(context.getContentResolver(), "time_12_24");
            if(TextUtils.equals("12", formatTimeString)) {
               formatString = formatString + " h:mm:ss a";
            } else if(TextUtils.equals("24", formatTimeString)) {
               formatString = formatString + " HH:mm:ss";
            } else if(DateFormat.is24HourFormat(context)) {
               formatString = formatString + " HH:mm:ss";
            } else {
               formatString = formatString + " h:mm:ss a";
            }
         }
      } else {
         formatString = "yyyy-MM-dd HH:mm:ss";
      }

      return (new SimpleDateFormat(formatString)).format(date);
   }

   /**
    * Returns the hardware address of the interface whose name matches interfaceName, ignoring
    * case, as upper-case hex pairs joined by colons. It returns null when no interface matches,
    * when the match has no hardware address, or when enumeration throws.
    */
   public static String getMacAddress(String interfaceName) {
      String macAddressString = null;
      Iterator iterator;
      try {
         iterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
         while(iterator.hasNext()) {
            NetworkInterface intf = (NetworkInterface)iterator.next();
            logDebug(intf.getName());
            if(intf.getName().equalsIgnoreCase(interfaceName)) {
               byte[] macAddress = intf.getHardwareAddress();
               if(macAddress != null) {
                  StringBuilder hexMacAddress = new StringBuilder();

                  for(int idx = 0; idx < macAddress.length; ++idx) {
                     // For a negative byte, %X formats its unsigned value, so the byte 0xFF prints
                     // FF and 0x0A prints 0A, giving 0A:FF for those two bytes.
                     hexMacAddress.append(String.format("%02X:", macAddress[idx]));
                  }

                  // Removes the trailing colon. An empty address array leaves nothing to remove
                  // and returns an empty string.
                  if(hexMacAddress.length() > 0) {
                     hexMacAddress.deleteCharAt(hexMacAddress.length() - 1);
                  }

                  return hexMacAddress.toString();
               }
            }
         }
      } catch (Exception e) {
         Log.e("Guest", e.toString());
      }

      return macAddressString;
   }

   /**
    * The new Handler binds to the calling thread's Looper and throws if that thread has none. The
    * runnable is posted to run 100 ms later.
    */
   public static void focusEditTextDelayed(EditText editText) {
      (new Handler()).postDelayed(new EditTextFocusRunnable(editText), 100L);
   }

   /**
    * Calls Configuration.isLayoutSizeAtLeast by reflection. A null context, an API level below
    * Honeycomb or any reflection failure yields false.
    */
   public static boolean isLargeScreen(Context context) {
      boolean largeScreen = false;
      if(context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         Configuration configuration = context.getResources().getConfiguration();
         try {
            Method isLayoutSizeAtLeast = configuration.getClass().getMethod("isLayoutSizeAtLeast", new Class[]{int.class});
            Boolean atLeastLarge = (Boolean)isLayoutSizeAtLeast.invoke(configuration, Configuration.SCREENLAYOUT_SIZE_LARGE);
            Boolean atLeastXLarge = (Boolean)isLayoutSizeAtLeast.invoke(configuration, Configuration.SCREENLAYOUT_SIZE_XLARGE);
            if(!atLeastLarge.booleanValue() && !atLeastXLarge.booleanValue()) {
               return false;
            }

            largeScreen = true;
         } catch (Exception e) {
         }
      }

      return largeScreen;
   }

   public static String getOsVersion() {
      return Build.VERSION.RELEASE;
   }

   public static String getAppVersion(Context context) {
      String appVersion = "";
      if(context != null) {
         PackageManager packageManager = context.getPackageManager();

         try {
            appVersion = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
         } catch (Exception e) {
         }
      }

      return appVersion;
   }

   /**
    * Creates missing parent directories as needed and ignores mkdirs's own result. It returns
    * whether a directory exists afterwards, so an ordinary file at that path gives false.
    */
   public static boolean ensureDirectory(String dir) {
      File destDir = new File(dir);
      if(!destDir.isDirectory()) {
         destDir.mkdirs();
      }

      return destDir.isDirectory();
   }

   public static String getDeviceModel() {
      return Build.MODEL;
   }

   public static String getAvailableMemory(Context context) {
      ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(memoryInfo);
      return Formatter.formatFileSize(context, memoryInfo.availMem);
   }

   private static void logDebug(String txt) {
      if(debugLogging) {
         WLog.v("Utils: " + txt);
      }

   }

   public static String getManufacturer() {
      return Build.MANUFACTURER;
   }

   /**
    * Multiplies available blocks by block size for the data partition and formats the byte count.
    * Both values are held as long before multiplying, so 4096-byte blocks times 250000 free blocks
    * gives 1,024,000,000 without int overflow.
    */
   public static String getAvailableStorage(Context context) {
      String availableSize = null;
      if(context != null) {
         File path = Environment.getDataDirectory();
         StatFs stat = new StatFs(path.getPath());
         long blockSize = stat.getBlockSize();
         long availableBlocks = stat.getAvailableBlocks();
         availableSize = Formatter.formatFileSize(context, availableBlocks * blockSize);
      }

      return availableSize;
   }

   /**
    * Returns the name of the first Build.VERSION_CODES constant equal to SDK_INT, or an empty
    * string if none matches. getFields has no defined order, so if two constants share a value,
    * either name may be returned.
    */
   public static String getAndroidCodename() {
      StringBuilder sb = new StringBuilder();
      Field[] fieldList = Build.VERSION_CODES.class.getFields();
      int len = fieldList.length;

      for(int i = 0; i < len; ++i) {
         Field f = fieldList[i];
         String fieldName = f.getName();
         int value = -1;

         try {
            // Field.getInt ignores its object argument for static fields. A failed read leaves
            // value at -1, which no SDK level equals.
            value = f.getInt(new Object());
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
         } catch (IllegalAccessException e) {
            e.printStackTrace();
         } catch (NullPointerException e) {
            e.printStackTrace();
         }

         if(value == Build.VERSION.SDK_INT) {
            sb.append(fieldName);
            break;
         }
      }

      logDebug("AndroidCodename: " + sb.toString());
      return sb.toString();
   }

   /**
    * Formats the Wi-Fi connection's int address with Formatter.formatIpAddress. It returns null
    * when the context is null or when any step throws.
    */
   public static String getIpAddress(Context context) {
      String ipAddressString = null;
      if(context != null) {
         try {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ipAddressString = Formatter.formatIpAddress(ipAddress);
         } catch (Exception e) {
            Log.e("Guest", e.toString());
         }
      }

      return ipAddressString;
   }

   /**
    * Divides pixels by density and truncates. For example, 1080x1920 px at density 2.625 gives
    * 411x731 dp.
    */
   public static Point getScreenDp(Context context) {
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      int pxWidth = displayMetrics.widthPixels;
      int pxHeight = displayMetrics.heightPixels;
      int dpWidth = (int)(pxWidth / displayMetrics.density);
      int dpHeight = (int)(pxHeight / displayMetrics.density);
      Point p = new Point(dpWidth, dpHeight);
      logDebug("px = " + pxWidth + "x" + pxHeight + ", d = " + displayMetrics.density + " " + dpWidth + "x" + dpHeight);
      return p;
   }

   public static String getPhonebookFolder() {
      String phonebookFolder = AppDirs.getSdcardConfigPath("Phonebook");
      logDebug("getPhonebookFolder: " + phonebookFolder);
      return phonebookFolder;
   }

   public static String generateUuid() {
      return UUID.randomUUID().toString();
   }

   /**
    * Uses BluetoothName.getBluetoothName when it returns a non-empty string and falls back to
    * Build.MODEL otherwise.
    */
   public static String getDeviceName() {
      String deviceName = BluetoothName.getBluetoothName();
      if(deviceName == null || deviceName.isEmpty()) {
         deviceName = Build.MODEL;
      }

      return deviceName;
   }
}
