/*
 * Implements ConfigSaver for web configuration by finding the wisemoguest node, storing a cloud
 * profile and reporting the app version; hasConfig always answers true and commitConfig always
 * false.
 */
package com.prileza.utils;

import com.prileza.utils.common.ThreadWrapper;
import com.prileza.utils.webconfig.ConfigSaver;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Callbacks of the remote WSMGuest configuration.
 * 
 */
final class WebConfigCallbacks implements ConfigSaver {

	/**
	 * @see ConfigSaver#getConfigNode(NodeList)
	 */
	public final Node getConfigNode(NodeList root) {
		// Returns the first node whose name equals wisemoguest exactly, case-sensitive; an empty
		// list or no match gives null.
		for ( int i = 0; i < root.getLength(); i += 1 ) {
			if ( root.item(i).getNodeName().compareTo(
					"wisemoguest" ) == 0 ) {
				return root.item(i);
			}
		}
		return null;
	}

	/**
	 * @see ConfigSaver#saveWebConnectProfile(String, String, String, String)
	 */
	public final void saveWebConnectProfile(String name, String authURL,
			String refreshToken, String accesstoken) {
		GuestWebConfigManager.log( "configureWebConnectProfile" );
		// The arguments are reordered here: refreshToken and accesstoken come before authURL.
		XmlConfigGuest.saveMyCloudProfile(name, refreshToken, accesstoken,
				authURL);
	}

	/**
	 * @see ConfigSaver#hasConfig()
	 */
	public final boolean hasConfig() {
		GuestWebConfigManager.log( "allowWebConfiguration" );
		return true;
	}

	/**
	 * @see ConfigSaver#getVersion()
	 */
	public final String getVersion() {
		GuestWebConfigManager.log( "getAppVersion" );
		XmlConfigGuest config = XmlConfigGuest.getPreparedInstance();
		String version = config.getAppVersionCustomAction();
		// The prepared config is destroyed before returning; the version String was read
		// beforehand.
		config.destroy();
		return version;
	}

	/**
	 * @see ConfigSaver#clearPreviousConfig()
	 */
	public final void clearPreviousConfig() {
		GuestWebConfigManager.log( "onInitBackgroundThread" );
		// Registers the calling thread with ThreadWrapper; nothing is cleared in this method.
		ThreadWrapper.registerCurrentThread();
	}

	/**
	 * @see ConfigSaver#commitConfig()
	 */
	public final boolean commitConfig() {
		GuestWebConfigManager.log( "isNeedLicense" );
		return false;
	}

}
