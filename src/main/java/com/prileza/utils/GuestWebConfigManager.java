/*
 * Passes a shared config saver to callers and forwards each config status code to whichever main
 * activity was last registered. The activity is kept in a static field, so every instance of this
 * listener reports to the same screen.
 */
package com.prileza.utils;

import com.prileza.utils.common.WLog;
import com.prileza.utils.webconfig.ConfigSaver;
import com.prileza.utils.webconfig.WebConfigStatusListener;
import com.prileza.wsmguest.MainActivity;

/**
 * Supplies the guest's config saver and forwards config status to the main activity.
 */
public class GuestWebConfigManager implements WebConfigStatusListener {
	
	private static boolean ENABLE_VERBOSE = false;
	static void log(String s)
	{
		if(ENABLE_VERBOSE)
			WLog.v("GuestWebConfigManager: "+s);
	}
		
	/**
	 * Stays null until setActivity is called; passing null stops status forwarding.
	 */
	private static MainActivity mainActivity = null;
	private static ConfigSaver guestConfigSaver = new WebConfigCallbacks();

	public static void setActivity(MainActivity ma)
	{
		mainActivity = ma;	
	}
	
	@Override
	public ConfigSaver getConfigSaver() {
		log("getConfigSaver");		
		return guestConfigSaver;
	}

	@Override
	public void onConfigStatus(int type) {
		log("onConfigStatus = "+type);						
		// Status codes that arrive before any activity is registered are dropped, not queued.
		if (mainActivity != null)
			mainActivity.onConfigStatus(type);
	}

}
