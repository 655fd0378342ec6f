/*
 * Downloads a configuration XML over HTTP on a worker thread, parses it and passes it to a
 * ConfigSaver, reporting progress only as integer messages to a Handler. run calls
 * downloadConfiguration, then throwIfAborted, then processConfigurationData. abortDownload may be
 * called from another thread at any point; it shares mAbortDownload and mHttpGetRequest with the
 * worker, and both are guarded by the object's lock. An abort ends with 6 then 0, success with 7
 * then 0, a failed download or missing or malformed data with 5, and a failed file write or any
 * other exception with 4.
 */
package com.prileza.utils.webconfig;

import android.os.Handler;

import com.prileza.utils.common.AppDirs;
import com.prileza.utils.common.WLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The class to retreive configuration data from the server and to save it.
 */
public class WebConfiguration implements Runnable
{
	/**
	 * Holds the request while execute is blocked on it, otherwise null. It is read and written
	 * only under this object's lock, so abortDownload can abort it from another thread.
	 */
	private HttpGet mHttpGetRequest;
	private final Handler mMsgHandler;
	private final String mDownloadUrl;
	
	/**
	 * Set by abortDownload and never reset. Every read is made under the lock, so the worker sees
	 * it at its next throwIfAborted.
	 */
	private boolean mAbortDownload;
	private boolean mIsFirstStart = false;
	private ConfigSaver mConfigSaver = null;
	
	private static boolean ENABLE_VERBOSE = true;
	
	/**
	 * The constructor.
	 * @param downloadUrl The URL to download configuration from
	 * @param handler The handler to get status messages
	 * @param isFirstStart The flag indicating that this is a first start of application
	 * @param configSaver The object to handle existing configuration and save the newly downloaded data
	 */
	public WebConfiguration( String downloadUrl, Handler handler, boolean isFirstStart, ConfigSaver configSaver ) 
	{
		logVerbose("constructor"); //$NON-NLS-1$
		mMsgHandler = handler;
		mDownloadUrl = downloadUrl;
		mAbortDownload = false;
		mIsFirstStart = isFirstStart;
		mConfigSaver = configSaver;
		
	}

	/**
	 * Implementation of Runnable interface. Performs all job from configuration
	 * download to saving and notifying callback.
	 */
	public void run()
	{
		logVerbose("run"); //$NON-NLS-1$
		
		try
		{
			mHttpGetRequest = null;
			
			WLog.v("WCA Download link: " + mDownloadUrl); //$NON-NLS-1$
			WLog.v("WCA Downloading the configuration..."); //$NON-NLS-1$

			// Null means a reply other than 200, or a network error that an abort did not cause.
			String configString = downloadConfiguration(mDownloadUrl);

			if (configString == null)
			{
				WLog.v("WCA Unable to download configuration."); //$NON-NLS-1$
				mMsgHandler.sendEmptyMessage( 5 );
				return;
			}
			else
				WLog.v("WCA Configuation has been downloaded."); //$NON-NLS-1$

			// A cancel that arrives after the body has been read still ends as 6 then 0 here, and
			// nothing is saved.
			throwIfAborted();
			processConfigurationData( mMsgHandler, configString );
		}
		catch( DownloadAbortedException e )
		{
			WLog.w("WCA download aborted."); //$NON-NLS-1$
			// The handler sets status 6 and then 0. Only the 0 clears the service's task and stops
			// the service.
			mMsgHandler.sendEmptyMessage( 6 );
			mMsgHandler.sendEmptyMessage( 0 );
		}
		catch( Exception e )
		{
			WLog.w("WCA Configuration failed.", e); //$NON-NLS-1$
			// Exceptions thrown during processing also land here, for example a
			// NumberFormatException from a non-numeric isDefault. No 0 follows the 4, so the
			// service keeps running and can still retry or cancel.
			mMsgHandler.sendEmptyMessage( 4 );
		}
	}
	
	/**
	 * Requests download abort.
	 * 
	 * @return Always true.
	 */
	public boolean abortDownload()
	{
		logVerbose("abortDownload"); //$NON-NLS-1$
		synchronized(this)
		{
			
			// The flag and the request are handled under one lock. Either the worker sees the flag
			// before it publishes a request, or this call aborts the published request, which
			// makes the blocked execute throw.
			mAbortDownload = true;
			if( mHttpGetRequest != null )
				mHttpGetRequest.abort();
		}
		return true;
	}

	/**
	 * Does the actual downloading of the configuration data
	 * 
	 * @param downloadUrl
	 *            The URL of the server to download configurtion data from.
	 * @return Configuration data as a string. Null if download fails.
	 */
	private String downloadConfiguration(String downloadUrl) throws DownloadAbortedException
	{
		logVerbose("downloadConfiguration"); //$NON-NLS-1$
		String configData = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpGetRequest = new HttpGet(downloadUrl);

			HttpResponse response;

			synchronized (this)
			{
				// Checking the flag and publishing the request in one locked step leaves no gap in
				// which an abort could be missed.
				throwIfAborted();
				mHttpGetRequest = httpGetRequest;
			}

			response = httpClient.execute(httpGetRequest);

			synchronized (this)
			{
				// The request is cleared before the check so a finished request is never aborted
				// later. An abort that arrived during execute is caught by the check.
				mHttpGetRequest = null;
				throwIfAborted();
			}

			int responseCode = response.getStatusLine().getStatusCode();

			// Any status other than 200 leaves configData null.
			if (responseCode == HttpStatus.SC_OK)
			{
				HttpEntity httpEntity = response.getEntity();
				WLog.v("WCA Configuration data length: " + httpEntity.getContentLength()); //$NON-NLS-1$
				configData = EntityUtils.toString(httpEntity);
				
			}
			else
				WLog.w("WCA Unexpected downloading HTTP status code: " + responseCode); //$NON-NLS-1$
		}
		catch( DownloadAbortedException duae )
		{
			// Rethrown unchanged so that the general catch below does not log the abort as a
			// failure and return null.
			throw duae;
		}
		catch (Exception e)
		{
			// Make sure http request was cleared in case of unexpected
			// exception
			synchronized (this)
			{
				mHttpGetRequest = null;
				// An aborted request makes execute throw, so most cancels that arrive during the
				// transfer become DownloadAbortedException here.
				throwIfAborted();
			}
			
			WLog.w("WCA Unable to download configuration data.", e); //$NON-NLS-1$
		}
		return configData;
	}

	private static Document parseDomDocument( String configData )
	{
		logVerbose("getDomElement"); //$NON-NLS-1$
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try
		{
			// Do not resolve external entities in downloaded data
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		}
		catch (ParserConfigurationException e)
		{
			// The parser does not support these features
		}

		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(configData));
			// Any parse failure returns null, which processConfigurationData reports as status 5.
			doc = db.parse(is);

		} catch (ParserConfigurationException e)
		{
			WLog.e("WCA Parser error.", e); //$NON-NLS-1$
			return null;
		} catch (SAXException e)
		{
			WLog.e("WCA SAX error.", e); //$NON-NLS-1$
			return null;
		} catch (IOException e)
		{
			WLog.e("WCA Parser IO error.", e); //$NON-NLS-1$
			return null;
		}

		return doc;
	}

	
	private static boolean saveConfigurationFile( Node configFileNode, String configFileName, String encoding )
	{
		logVerbose("saveConfigurationFile configFileNode = " + configFileNode + " configFileName = " + configFileName );
		FileOutputStream fos = null;
		try
		{
			// The name comes from the filename attribute of the downloaded XML.
			String configFilePath = AppDirs.getSdcardConfigPath(configFileName);
			File configFile = new File(configFilePath);
			// A name whose resolved path leaves the folder used for plain names is refused. The
			// method returns false, which the caller reports as status 4.
			if (!isInsideConfigDir(configFile, configFileName))
			{
				WLog.w("WCA Configuration file name points outside the configuration folder."); //$NON-NLS-1$
				return false;
			}
			// The result of mkdirs is not checked, so a failure only shows when the stream is
			// opened below.
			configFile.getParentFile().mkdirs();
			fos = new FileOutputStream(configFile);

			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			// The transformer writes the chosen node, not the whole document, as indented XML in
			// the given encoding.
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$

			StreamResult result = new StreamResult(fos);

			DOMSource source = new DOMSource(configFileNode);
			transformer.transform(source, result);

			fos.flush();
			fos.close();

			return true;
		}
		catch (Exception e)
		{
			// Any failure, including one from the transformer, closes the stream if it was opened
			// and returns false.
			WLog.w("WCA Unable to save configuration.", e); //$NON-NLS-1$
			if (fos != null)
				try { fos.close(); } catch (IOException closeError) { }
		}

		return false;
	}

	private static boolean isInsideConfigDir( File configFile, String configFileName ) throws IOException
	{
		// Any folder parts are removed first, so sub/a.xml becomes a.xml. The base folder is the
		// parent of the path AppDirs gives for that bare name.
		String plainName = new File(configFileName).getName();
		File baseDir = new File(AppDirs.getSdcardConfigPath(plainName)).getAbsoluteFile().getParentFile();
		if (baseDir == null)
			return false;
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator matters. Without it, a base of /cfg would also match a target of
		// /cfg2/a.xml.
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return configFile.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Throws DownloadAbortedException if abort requested
	 * 
	 * @throws DownloadAbortedException
	 */
	private void throwIfAborted() throws DownloadAbortedException
	{
		logVerbose( "checkIfAborted" ); //$NON-NLS-1$
		synchronized( this )
		{
			if( mAbortDownload )
				throw new DownloadAbortedException();
		}
	}
	
	private void processConfigurationData( Handler handler, String configData )
	{
		logVerbose("processConfigurationData"); //$NON-NLS-1$
		// The default 0 is sent last. On success it follows message 7, so the status goes 7 and
		// then 0 and the handler stops the service. On failure, 5 or 4 replaces the 0 and the
		// service stays up.
		int configStatus = 0;
		
		Document doc = parseDomDocument( configData );
		if( doc == null )
		{
			WLog.w("WCA Invalid format of configuration data."); //$NON-NLS-1$
			configStatus = 5;
		}
		else
		{
			NodeList configFileInfo = doc.getElementsByTagName("ConfigurationFile"); //$NON-NLS-1$
			// Only the first ConfigurationFile element is used. When there is none, item(0)
			// returns null.
			Element e = (Element) configFileInfo.item(0);
			if (e == null)
			{
				WLog.w("WCA Configuration file section is not found."); //$NON-NLS-1$
				configStatus = 5;
			}
			else
			{
				// getAttribute returns an empty string when the attribute is absent, so this check
				// covers a missing name as well as an empty one.
				String configFileName = e.getAttribute("filename"); //$NON-NLS-1$
				if (configFileName.length() == 0)
				{
					WLog.w("WCA Configuration file name is not specified."); //$NON-NLS-1$
					configStatus = 5;
				}
				else
				{
					WLog.v("WCA Configuration file name is specified."); //$NON-NLS-1$

					// The ConfigSaver picks the node to keep from the children of the section.
					Node configNode = mConfigSaver.getConfigNode( configFileInfo.item(0).getChildNodes() );

					if (configNode == null)
					{
						WLog.w("WCA Configuration file data is not found."); //$NON-NLS-1$
						configStatus = 5;
					}
					else
					{
						WLog.v("WCA Host configuration has been exctracted."); //$NON-NLS-1$
						
						// The previous configuration is cleared and committed before either branch
						// below writes anything.
						mConfigSaver.clearPreviousConfig();
						mConfigSaver.commitConfig();
						
					
						int isDefault = Integer.parseInt(e.getAttribute("isDefault")); //$NON-NLS-1$
						
						// When isDefault is 1, only the profile is saved and no file is written.
						// When it is 0, the file is written and then the profile. Any other number
						// writes only the file.
						if( isDefault == 1 )
						{
							if( saveProfileOnly(doc.getElementsByTagName("AddProfile")) ) //$NON-NLS-1$
							{
								WLog.v("WCA Done (save profile only)"); //$NON-NLS-1$
									handler.sendEmptyMessage(7);
							}
							else
								configStatus = 5;
						}
						else
						{
							
							WLog.v("WCA Saving the configutation to a file..."); //$NON-NLS-1$
							if (!saveConfigurationFile(configNode, configFileName, "UTF-8")) //$NON-NLS-1$
							{
								WLog.w("WCA Unable to save the configuration file."); //$NON-NLS-1$
								// A failed write sends 4 instead of 7, and configStatus 4 replaces
								// the trailing 0.
								configStatus = 4;
							}
							else
							{
								// A non-default configuration also updates the existing profile.
								if (isDefault == 0)
								{	
									WLog.v("WCA Updating myCloud profile in non-default configuration XML."); //$NON-NLS-1$
									// A failure here is only logged. Message 7 and the trailing 0
									// are still sent.
									if( !saveProfileOnly(doc.getElementsByTagName("AddProfile")) ) //$NON-NLS-1$
										WLog.w("WCA failed to update myCloud profile in non-default configuration XML");
								}
								WLog.v("WCA Done."); //$NON-NLS-1$
								handler.sendEmptyMessage(7);
							}
						}
						
					}
				}
			}
		}
		// Every path that returns normally ends here, after message 7 on success.
		handler.sendEmptyMessage( configStatus );
		WLog.v("WCA Done."); //$NON-NLS-1$
	}
	


	private boolean saveProfileOnly(NodeList profiles)
	{
		logVerbose("saveProfileOnly"); //$NON-NLS-1$
		if (profiles == null)
			return false;
		
		// Only the first AddProfile element and the first webconnect element inside it are read.
		// If either is missing, the method returns false.
		Element addProfile = (Element) profiles.item(0); // Profile section
		
		if( addProfile == null )
		{
			WLog.v("WCA not AddProfile element"); //$NON-NLS-1$
			return false;
		}

		NodeList webconnectProfs = addProfile.getElementsByTagName("webconnect"); //$NON-NLS-1$
		
		if( webconnectProfs == null )
		{
			WLog.v("WCA not AddProfile/webconnect elements"); //$NON-NLS-1$
			return false;
		}

		Element webConnect = (Element) webconnectProfs.item(0);
		
		if( webConnect == null )
		{
			WLog.v("WCA not AddProfile/webconnect element"); //$NON-NLS-1$
			return false;
		}
		
		// An absent attribute gives an empty string, so missing fields reach the saver as empty
		// strings.
		String profileURL =  webConnect.getAttribute("wc_url"); //$NON-NLS-1$
		webConnect.getAttribute("profile_name"); //$NON-NLS-1$
		String domain =  webConnect.getAttribute("wc_dom"); //$NON-NLS-1$
		String login =  webConnect.getAttribute("wc_usr"); //$NON-NLS-1$
		String password =  webConnect.getAttribute("wc_pwd"); //$NON-NLS-1$
		
		mConfigSaver.saveWebConnectProfile( profileURL, domain, login, password );
				
		// The method returns true once the saver has been called, whatever the saver did with the
		// values.
		return true;
	}

	private static void logVerbose( String str )
	{
		if(ENABLE_VERBOSE)
			WLog.v("WebConfiguration: " + str); //$NON-NLS-1$
	}

}
