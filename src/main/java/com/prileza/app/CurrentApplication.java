package com.prileza.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Application base shared by the guest apps: keeps the application context from the start and
 * the flavour, whose name is also the config folder name.
 */
public class CurrentApplication extends Application {
    /**
     * "WsmGuest" is the default flavour, "NetopGuest" the licence flavour.
     */
    public static String appDirName = "WsmGuest";
    /**
     * Defaults to false.
     */
    public static boolean keepPrivateConfigCopy = false;
    private static Context appContext;

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppDirName() {
        return appDirName;
    }

    public static boolean isDebuggable() {
        // False before onCreate has stored the context, whatever the manifest says.
        return appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Config lives in the app's own folder on external storage, not in the old sdcard root folder
     * that the settings import moves from.
     */
    public static boolean useSdcardRootDirForConfig() {
        return false;
    }

    /**
     * Always false.
     */
    public static boolean usePrivateDirForConfig() {
        return false;
    }

    /**
     * Always false.
     */
    public static boolean useDirectBootStorage() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext and isDebuggable depend on this.
        appContext = getApplicationContext();
    }
}
