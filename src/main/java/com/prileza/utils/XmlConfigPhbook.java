/*
 * Java front for a native phonebook entry: the constructor allocates a native object, and every
 * property getter and setter, the loaders, storeFile and the remote-control area calls run in
 * native code. The Java side keeps only the native handle and the last path handed to load, which
 * save reuses. The native object is released by destroy, which finalize also calls.
 */
package com.prileza.utils;

import android.text.TextUtils;

import com.prileza.utils.common.WLog;

public class XmlConfigPhbook {
    /**
     * Handle from nativeCreate; destroy and finalize skip the native release when it is 0. The
     * native methods here take no handle argument.
     */
    private long mNativePtr;
    /**
     * Path from the last load call, null until then; save returns -1 while it is null or empty.
     */
    private String file;

    /**
     * Returns the native handle kept by the constructor; 0 means no native entry was created.
     */
    private native long nativeCreate();
    private native void nativeDestroy();
    /**
     * Fills the array it is given; getRemoteControlArea always passes one of length 5.
     */
    private native int nativeGetRemoteControlArea(int values[]);

	public native void setUserdata(long value);
	public native long getUserdata();

    /**
     * Each get and set pair below reads or writes one property of the native entry, with strings,
     * ints and booleans crossing as Java types.
     */
    public  native String getName();

    public native void setName(String value);

    public  native String getDescription();

    public native void setDescription(String value);

    public  native String getAddress();

    public native void setAddress(String value);

    public  native String getUsername();

    public native void setUsername(String value);

    public  native String getDomain();

    public native void setDomain(String value);

    public  native String getCustomDescription();

    public native void setCustomDescription(String value);

    public  native String getPassword();

    public native void setPassword(String value);

    public  native String getProtectPassword();

    public native void setProtectPassword(String value);

    public  native String getComment();

    public native void setComment(String value);

    public  native String getWakeonlanstation();

    public native void setWakeonlanstation(String value);

    public  native String getCustomCommand();

    public native void setCustomCommand(String value);

    public  native String getSessiontypeParam();

    public native void setSessiontypeParam(String value);

    public  native String getSkinSpecificModelID();

    public native void setSkinSpecificModelID(String value);

    public  native String getGwUsername();

    public native void setGwUsername(String value);

    public  native String getGwDomain();

    public native void setGwDomain(String value);

    public  native String getGwPassword();

    public native void setGwPassword(String value);

    public  native String getMyCloudAuthURL();

    public native void setMyCloudAuthURL(String value);

    public  native String getMyCloudAuthToken();

    public native void setMyCloudAuthToken(String value);

    public  native String getProfile();

    public native void setProfile(String value);

    public  native int getDialupMode();

    public native void setDialupMode(int value);

    public  native int getStartupPosX();

    public native void setStartupPosX(int value);

    public  native int getStartupPosY();

    public native void setStartupPosY(int value);

    public  native int getStartupWidth();

    public native void setStartupWidth(int value);

    public  native int getStartupHeight();

    public native void setStartupHeight(int value);

    public  native int getBitmapColors();

    public native void setBitmapColors(int value);

    public  native int getCacheSize();

    public native void setCacheSize(int value);

    public  native int getCompressionLevel();

    public native void setCompressionLevel(int value);

    public  native int getSessiontype();

    public native void setSessiontype(int value);

    public  native int getWindowmode();

    public native void setWindowmode(int value);

    public  native int getWindowFit();

    public native void setWindowFit(int value);

    public  native int getGraphicsmode();

    public native void setGraphicsmode(int value);

    public  native int getMousemode();

    public native void setMousemode(int value);

    public  native int getKeyboardmode();

    public native void setKeyboardmode(int value);

    public  native int getSkinMethod();

    public native void setSkinMethod(int value);

    public  native int getPreferredEncryption();

    public native void setPreferredEncryption(int value);

    public  native int getGraphicsOptimizeWhen();

    public native void setGraphicsOptimizeWhen(int value);

    public  native int getGraphicsOptimizeHow();

    public native void setGraphicsOptimizeHow(int value);

    public  native int getRCOnScreenMouseSize();

    public native void setRCOnScreenMouseSize(int value);

    public  native int getRCPictureQuality();

    public native void setRCPictureQuality(int value);

    public  native int getFontWidth();

    public native void setFontWidth(int value);

    public  native int getFontHeight();

    public native void setFontHeight(int value);

    public  native int getVersionMajor();

    public native void setVersionMajor(int value);

    public  native int getVersionMinor();

    public native void setVersionMinor(int value);

    public  native int getVersionYear();

    public native void setVersionYear(int value);

    public  native int getVersionDay();

    public native void setVersionDay(int value);

    /**
     * Read-only: neither encryption-flags value has a setter.
     */
    public  native int getPasswordEncryptionFlags();

    public  native int getGwPasswordEncryptionFlags();

    /**
     * The creation time is held as separate fields, from year down to hundredths.
     */
    public  native int getCreatedDay();

    public native void setCreatedDay(int value);

    public  native int getCreatedMonth();

    public native void setCreatedMonth(int value);

    public  native int getCreatedYear();

    public native void setCreatedYear(int value);

    public  native int getCreatedHour();

    public native void setCreatedHour(int value);

    public  native int getCreatedMinute();

    public native void setCreatedMinute(int value);

    public  native int getCreatedSecond();

    public native void setCreatedSecond(int value);

    public  native int getCreatedHundreth();

    public native void setCreatedHundreth(int value);

    public  native int getDuration();

    public native void setDuration(int value);

    public  native boolean getSizeEnabled();

    public native void setSizeEnabled(boolean value);

    public  native boolean getDisableViewPort();

    public native void setDisableViewPort(boolean value);

    public  native boolean getRecordSession();

    public native void setRecordSession(boolean value);

    public  native boolean getDisableWallpaper();

    public native void setDisableWallpaper(boolean value);

    public  native boolean getDisableFullWindowDrag();

    public native void setDisableFullWindowDrag(boolean value);

    public  native boolean getDisableAnimation();

    public native void setDisableAnimation(boolean value);

    public  native boolean getDisableActiveDesktop();

    public native void setDisableActiveDesktop(boolean value);

    public  native boolean getDisableScreensaver();

    public native void setDisableScreensaver(boolean value);

    public  native boolean getKeyboardLocked();

    public native void setKeyboardLocked(boolean value);

    public  native boolean getAutoTakeControl();

    public native void setAutoTakeControl(boolean value);

    public  native boolean getDisableAccBitmaps();

    public native void setDisableAccBitmaps(boolean value);

    public  native boolean getScreenBlanked();

    public native void setScreenBlanked(boolean value);

    public  native boolean getTransferSpecialKeys();

    public native void setTransferSpecialKeys(boolean value);

    public  native boolean getDisableVistaAero();

    public native void setDisableVistaAero(boolean value);

    public native void setDisplayHostMouseMovements(boolean value);

    public native boolean getDisplayHostMouseMovements();

    public native void setUseSystemFont(boolean value);

    public native boolean getUseSystemFont();

    public native void setUseGuestKeyboardLayout(boolean value);

    public native boolean getUseGuestKeyboardLayout();

    public native void setSuspendConnection(boolean value);

    public native boolean getSuspendConnection();
    
    public native void setSoundTransferred(boolean value);

    public native boolean getSoundTransferred();

    public native void setGwUseCurCredentials(boolean value);

    public native boolean getGwUseCurCredentials();

    public native void setUseCurCredentials(boolean value);

    public native boolean getUseCurCredentials();

   public native boolean checkWatermark();
    public native void setRCOnScreenKeyboardAtStartup(boolean value);

    public native boolean getRCOnScreenKeyboardAtStartup();

    public native void setRCPictureProgressive(boolean value);

    public native boolean getRCPictureProgressive();

    public native String getDOSboxFont();
    public native void setDOSboxFont(String value);

	/**
	 * Copies the five native values into area in the order left, top, right, bottom, extra; area
	 * must be non-null, and it is written whatever ret says.
	 */
	public int getRemoteControlArea(RemoteControlArea area) {
		// A fresh array on each call, so nothing is shared between calls.
		int values[] = new int[5];
		// ret is returned unchanged, leaving the caller to read the native status.
		int ret = nativeGetRemoteControlArea(values);
		area.left = values[0];
		area.top = values[1];
		area.right = values[2];
		area.bottom = values[3];
		area.extra = values[4];
		return ret;
	}

	/**
	 * Takes the same five values as getRemoteControlArea, as separate arguments in the same order.
	 */
	public native int setRemoteControlArea(int left, int top, int right, int bottom, int extra);
	
    /**
     * Loads nothing; load, loadFile or loadDefault fill the entry afterwards.
     */
    public   XmlConfigPhbook() {
        // Runs first so the native side is set up before the first native call.
        NativeGuest.ensureInitialized();
        // A 0 result leaves the object without a native entry, and destroy then does nothing.
        mNativePtr = nativeCreate();
    }

    /**
     * Releases the native entry when a handle exists; finalize calls this as well.
     */
    public void destroy() {
        if (mNativePtr != 0) {
            nativeDestroy();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // super.finalize runs even if destroy throws.
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }

	/**
	 * load treats 0 from loadFile as success and any other value as failure.
	 */
	public native int	loadDefault();
	/**
	 * loadFile does not touch file; only load records the path, so calling loadFile and then save
	 * with no load before returns -1.
	 */
	public native int	loadFile( String file_name );
	
	// falls back to the default phonebook when the file can't be loaded
	public int	load( String file_name ) {
		file = file_name;		// remembered for save()
		// Example: a missing file gives a non-zero ret, a warning is logged, and loadDefault's
		// result is returned instead.
		int ret = loadFile( file_name );
		if ( ret != 0 ) {
			WLog.w( "Phonebook: can't load file " + file_name );
			// file keeps the failed path, so a later save writes the default entry to that path.
			ret = loadDefault();
		}
		return ret;
	}

    /**
     * Before any load, or after load with an empty path, this returns -1 with no native call;
     * otherwise it stores to file.
     */
    public int save() { return TextUtils.isEmpty( file )?-1:store( file ); }
    
	/**
	 * store_target and show_passwords go straight to native code.
	 */
	public native int	storeFile( String file_name, int store_target, boolean show_passwords );
	public int	store( String file_name ) {
		// Every store uses target 2 with show_passwords set to true.
		return storeFile( file_name, 2, true );
	}

    /**
     * Raw native handle as set by the constructor.
     */
    public long getNativePtr() {
        return mNativePtr;
    }

}
