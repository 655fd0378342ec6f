/*
 * Wraps a native guest configuration object, reached through a handle, and adds static helpers
 * that load guest.xml, change values, write the file back and free the object. MyCloud account,
 * password and URL go to app preferences rather than the native object. The Webconnect and other
 * values are read and written by native methods. Callers are expected to call destroy once they
 * are done with an instance.
 */
package com.prileza.utils;

import android.content.Context;
import android.text.TextUtils;

import com.prileza.app.CurrentApplication;
import com.prileza.utils.common.AppDirs;
import com.prileza.wsmguest.PrileZaGuestApplication;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;

import java.io.File;

public class XmlConfigGuest
{
	/**
	 * Handle to the native object; 0 means none was created. Native methods use it through this
	 * instance.
	 */
	private long mNativePtr;
	
	public XmlConfigGuest ()
	{
		// The library must be loaded before the first native call, or nativeCreate fails with an
		// UnsatisfiedLinkError.
		NativeGuest.ensureInitialized();
		mNativePtr = nativeCreate();
		loadDefault();
	}

	private static void ensureConfigDirectory() {
		File dir = new File(AppDirs.getSdcardConfigPath(null));
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
	}

	/**
	 * A nonzero result from loadFile means the file could not be read, including -1 when there is
	 * no config path. In that case the partly loaded object is freed and replaced with one holding
	 * only the defaults.
	 */
	public static XmlConfigGuest getPreparedInstance() {
		XmlConfigGuest guestXmlCfg = new XmlConfigGuest();
		if (0 != guestXmlCfg.loadFile()) {
			guestXmlCfg.destroy();
			guestXmlCfg = new XmlConfigGuest();
		}
		return guestXmlCfg;
	}

	public static String getDefaultMyCloudUrl() {
		return "https://portal.example/";
	}

	/**
	 * The MyCloud setters write to preferences and always return true. A null password leaves the
	 * stored password as it was. storeFile still writes the native XML, so any value loaded from
	 * guest.xml is kept.
	 */
	public static boolean saveMyCloudWebAccount( String login, String password, String url) {
		boolean success = true;
		ensureConfigDirectory();
		XmlConfigGuest xmlConfig = getPreparedInstance();

		success = success && xmlConfig.setMyCloudWebAccount( login );
		success = success && xmlConfig.setMyCloudWebUrl( url );

		if ( password != null )
			success = success && xmlConfig.setMyCloudWebPassword( password );

		if ( !success ) {
			xmlConfig.destroy();
			return false;
		}

		xmlConfig.storeFile();
		xmlConfig.destroy();
		return true;
	}

	public static boolean saveMyCloudProfile(String url, String user, String password, String domain)
	{
		boolean success = true;		
		ensureConfigDirectory();
		XmlConfigGuest xmlConfig = getPreparedInstance();
		
		// The && chain stops at the first setter that fails, so later fields are not set.
		success = xmlConfig.setWebconnectURL(url) && xmlConfig.setWebconnectUsr(user) && xmlConfig.setWebconnectDom(domain);
		
		if (password != null)
			success = success && xmlConfig.setWebconnectPas(password); 
			
		// The file is written whatever the setters return; success only reports the result to the
		// caller.
		xmlConfig.storeFile();
		xmlConfig.destroy();
		return success;
	}

	public void destroy() {
		// Skips the native call for an instance that holds no handle.
		if (mNativePtr != 0) {
			nativeDestroy();
		}
	}

	public static String GetMyCloudWebUrl() {
		XmlConfigGuest xmlConfig = XmlConfigGuest.getPreparedInstance();
		String url = xmlConfig.getMyCloudWebUrl();
		xmlConfig.destroy();
		return url;
	}

	/**
	 * Frees the native object during garbage collection for callers that never call destroy.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			destroy();
		} finally {
			super.finalize();
		}
	}
	
    private native long nativeCreate();
	private native void nativeDestroy();

    public static native String getTrialLicense();

	public static native int checkLicense(String key);

	/**
	 * The trial check applies only to the native trial key. Any other key returns 100500 at once,
	 * and checkLicense is not consulted. For a trial key, the result is 30 minus the whole days
	 * elapsed, so 45 hours gives 30 - 1 = 29. The value keeps falling below zero after the
	 * thirtieth day.
	 */
	public static int checkLicenseTrialPeriod( String key ) {

		if ( !key.equals( getTrialLicense() ) ) {
			return 100500;
		}

		Context appContext = CurrentApplication.getAppContext();
			
		int nTrialDays = 30;
		long elapsed = System.currentTimeMillis() - AppPrefs.getLicenseTrialBegin( appContext );
		
		// trial not started yet (or begin lies in the future): start it now
		if ( elapsed <= 0 ) {
			AppPrefs.startLicenseTrial( appContext );
			return nTrialDays;
		}
		 
		// The 24L keeps the milliseconds-per-day product in long arithmetic.
		return nTrialDays - (int)(elapsed / (24L*60*60*1000));
	}
	    	
	public static String getDefaultWebconnectURL(){		
		return CurrentApplication.getAppContext().getString(R.string.webconnect_default_url);
	}
	
	public String getAppVersionCustomAction() {
		return "";
	};

	public native int getDefaultSessionType();
		
	public native boolean getAutoTakeControl();

	public native int getNumAddressList();
	private native long nativeGetAddressList(String adrbkName);

	/**
	 * A native result of 0 means there is no list under that name, so null is returned instead of
	 * a wrapper.
	 */
	public XmlTagInstance getAddressList(String adrbkName) {
		long nativeTagInstance = nativeGetAddressList(adrbkName);
		return nativeTagInstance == 0 ? null
				: new XmlTagInstance(nativeTagInstance);
	}

	public native boolean setWebconnectURL(String URL);	
	public native String getWebconnectURL();
	
	public native boolean setWebconnectDom(String Dom);
	public native String getWebconnectDom();

	public native boolean setWebconnectUsr(String Usr);
	public native String getWebconnectUsr();
			
	public native boolean setWebconnectPas(String Pas);
	public native String getWebconnectPas();

	public String getMyCloudWebAccount() {
		return AppPrefs.getMyCloudUser( PrileZaGuestApplication.getAppContext() );
	}

	public boolean setMyCloudWebAccount( String user ) {
		AppPrefs.setMyCloudUser( PrileZaGuestApplication.getAppContext(), user );
		return true;
	}


	public String getMyCloudWebPassword() {
		return AppPrefs.getMyCloudPassword( PrileZaGuestApplication.getAppContext() );
	}

	public boolean setMyCloudWebPassword( String password ) {
		AppPrefs.setMyCloudPassword( PrileZaGuestApplication.getAppContext(), password );
		return true;
	}


	public String getMyCloudWebUrl() {
		String url = AppPrefs.getMyCloudUrl( PrileZaGuestApplication.getAppContext() );
		// A null or empty stored URL falls back to getDefaultMyCloudUrl.
		if ( url == null || TextUtils.isEmpty(url) ) {
			url = getDefaultMyCloudUrl();
		}
		return url;

	}

	public boolean setMyCloudWebUrl( String myCloudUrl ) {
		AppPrefs.setMyCloudUrl(  PrileZaGuestApplication.getAppContext(), myCloudUrl );
		return true;
	}


	public native String getGuestname();
	public native boolean getGuestnamePublic();

	public native int getInventoryItemPrioInSummary(int index); 

	public native int getNumConnections();
	
	public native int getAutoReconnect();	
	public native int getConnectionAttempts();
	public XmlTagInstance getFirstUdpProfile() {
		long nativeTagInstance = nativeGetFirstUdpProfile();
		return nativeTagInstance == 0 ? null : new XmlTagInstance(nativeTagInstance);
	}
	private native long nativeGetFirstUdpProfile();
	
	public native String getNnsNamespace();
	private native long nativeGetConnection(int index);
	public XmlTagInstance getConnection(int index)	{
		long nativeTagInstance = nativeGetConnection(index);
		return nativeTagInstance == 0 ? null : new XmlTagInstance(nativeTagInstance);
	}

	public native int getEncryptionsAllowed(boolean[] encryptMethods);
	
	public native String getPasswordFullScreen();
	public native String getPasswordDisconnectRc(); 
	
	public native int loadDefault();
	public native int loadFile(String filename);
	/**
	 * Returns -1 when no config path is available, so getPreparedInstance falls back to the
	 * defaults.
	 */
	public int loadFile() {
		String fn = AppDirs.getSdcardConfigPath("guest.xml");
		if(fn == null) {
			return -1;	
		}
		return loadFile(fn);
	}
	
	public native int storeFile(String filename, int compression, boolean bEncryptAll);
	/**
	 * Creates the config directory first so the write has a target. It always uses compression 0
	 * and encrypts all values.
	 */
	public int storeFile() {
		ensureConfigDirectory();
		String fn = AppDirs.getSdcardConfigPath("guest.xml");
		if(fn == null) {
			return -1;	
		}
		return storeFile(fn, 0, true);				
	}	
}
