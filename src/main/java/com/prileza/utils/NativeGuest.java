package com.prileza.utils;

import com.prileza.utils.common.AppDirs;
import com.prileza.utils.common.WLog;

public class NativeGuest {
	private static NativeGuestLibrary sNativeGuestLib = new NativeGuestLibrary();

	public static void ensureInitialized() {
		// Ensure native DLL is loaded.
		sNativeGuestLib.init(); 
	}
	
	// Writes the native log to the given path.
	public static native int saveDtlLog(String path);
	public static int saveDtlLog() {
		return saveDtlLog(AppDirs.getSdcardConfigPath("guest.log"));
	}

	static native void nativeInit();	
	
	/**
	 * Management of native library loading.
	 *
	 */
	private static class NativeGuestLibrary {
		/**
		 * Set before nativeInit runs, so a failure inside nativeInit still leaves the library
		 * counted as loaded and init is not retried.
		 */
		private boolean mGuestLoaded = false;
		
		/**
		 * Initializes Guest library.
		 * 
		 * @return True if the Guest library is initialized successfully,
		 *         false otherwise.
		 */
		public boolean init() {
			if(!mGuestLoaded) {
				try {
					System.loadLibrary("guest");
					mGuestLoaded = true;
					nativeInit();
				} catch (Exception | UnsatisfiedLinkError e) {
					WLog.w("NativeGuest: Loading native library failed: " + e.getMessage());
				}
				return mGuestLoaded;
			}
			return true;
		}
	}
}
