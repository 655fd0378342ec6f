package com.prileza.utils.webconfig;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles the existing configuration and saves the newly downloaded data.
 *
 */
public interface ConfigSaver
{
	/**
	 *  @return Version string sent to the server with the configuration request.
	 */
	public abstract String getVersion();

	/**
	 * @return True if there is a saved configuration.
	 */
	public abstract boolean hasConfig();

	/**
	 * Picks the configuration data from the children of the first ConfigurationFile element; null
	 * ends the download with status 5.
	 */
	public abstract Node getConfigNode( NodeList childNodes );

	/**
	 * Remove previous configuration;
	 */
	public abstract void clearPreviousConfig();

	public abstract void saveWebConnectProfile(String profileURL, String domain, String login, String password);

	public abstract boolean commitConfig();
}
