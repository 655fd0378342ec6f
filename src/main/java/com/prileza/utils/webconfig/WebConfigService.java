package com.prileza.utils.webconfig;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.prileza.utils.common.ApkUtils;
import com.prileza.utils.common.FirstLaunch;
import com.prileza.utils.common.WLog;

import java.net.URLEncoder;
import java.security.InvalidParameterException;

/**
 * Runs one configuration download at a time. Status codes: 0 idle or finished, 1 start requested,
 * 2 downloading, 3 cancel pending, 4 and 5 errors that allow retry or cancel.
 */
public class WebConfigService extends Service
{
	/**
	 * Set in onCreate and cleared in onDestroy; non-null means the service is running and owns the
	 * status.
	 */
	private static WebConfigService sInstance = null;
	
	// The flag of a pending service start request to prevent
	// starting the service twice.
	private static boolean sStartingService = false;

	// This specifies the latest WebConfigManager to get status
	// notifications.
	private static WebConfigStatusListener sWebConfigManager = null;
	/**
	 * Resolved in requestStatusInfo before the service is started; onStartCommand and retries
	 * reuse it.
	 */
	private static String sDownloadLink = null;

	private static final String WEBCONFIG_SERVICE_PREFS = "com.prileza.host.WebConfigService"; //$NON-NLS-1$
	WebConfiguration mDownloadTask = null;
	
	private int mWebConfigStatus;
	private Handler mWebConfigHandler = new WebConfigServiceHandler( this );
	
	// The flag indicating if this is a first start of the application after
	// installation.
	private static boolean mIsFirstStart = false;

	private static final boolean ENABLE_VERBOSE = true;
	
	// The method to build the configuration URL
	private static String resolveDownloadLink(Context context)
	{
		logMessage("getDownloadLink"); //$NON-NLS-1$
		String url = null;
		String[] serverUrls = new String[]
		{
			"https://portal.example/rsm", //$NON-NLS-1$
			"https://portal1.example/rsm", //$NON-NLS-1$
			"http://portal.example/rsm", //$NON-NLS-1$
			"http://portal1.example/rsm", //$NON-NLS-1$
			"http://tracker.example/demo", //$NON-NLS-1$
			"http://tracker.example/last", //$NON-NLS-1$
			"http://tracker.example/release",
			"http://tracker.example/_ar",
			"http://testfarm.example/rsm", //$NON-NLS-1$
			"http://localhost/wm", //$NON-NLS-1$
			"http://10.0.0.154:32768/wm", //$NON-NLS-1$
		};

		try {
			String apkComment = ApkUtils.readApkComment(context);
			WLog.v("WCA Apk file comment: " + apkComment);

			// Expected comment format is "WSM:" + a two-digit 1-based server id + the config link,
			// e.g. "WSM:03abc" selects serverUrls[2] with link "abc".
			if (apkComment != null)
			{
				// check myCloud prefix (starts with "WSM:" string)
				if(apkComment.startsWith("WSM:"))
				{
					// skip myCloud prefix
					apkComment = apkComment.substring(4);

					// A comment shorter than six characters throws here; the catch below leaves
					// url null.
					String sServerId = apkComment.substring(0, 2);
					String sConfigId = apkComment.substring(2);

					int nServerId = Integer.parseInt(sServerId);
					
					// The upper bound must match the length of serverUrls.
					if( nServerId <= 0 || nServerId > 11 ) // Server IDs are 1-based
					     throw new InvalidParameterException("The server index is out of bounds."); //$NON-NLS-1$
					logMessage("Build URL: sConfigId = " + sConfigId); //$NON-NLS-1$
					logMessage("Build URL: URLEncoder.encode(sConfigId, \"UTF-8\") = " + URLEncoder.encode(sConfigId, "UTF-8") ); //$NON-NLS-1$ //$NON-NLS-2$
					logMessage("Build URL: version = " + sWebConfigManager.getConfigSaver().getVersion() ); //$NON-NLS-1$
					logMessage("Build URL: URLEncoder.encode(version, \"UTF-8\") = " + URLEncoder.encode(sWebConfigManager.getConfigSaver().getVersion(), "UTF-8") ); //$NON-NLS-1$ //$NON-NLS-2$
										
					url = serverUrls[nServerId - 1]
							+ "/Installers/GetConfiguration?link=" //$NON-NLS-1$
							+ URLEncoder.encode(sConfigId, "UTF-8") //$NON-NLS-1$
							+ "&version=" //$NON-NLS-1$
							+ URLEncoder.encode(sWebConfigManager.getConfigSaver().getVersion(), "UTF-8"); //$NON-NLS-1$
				}

			}
		}
		catch (Exception e)
		{
			WLog.e("WCA Unable to render server URL", e); //$NON-NLS-1$
		}

		// Null when there is no comment, no prefix, or any step failed.
		return url;
	}
		
	void setConfigStatus(int status)
	{
		logMessage("setConfigStatus:"+mWebConfigStatus+" -> " + status); //$NON-NLS-1$ //$NON-NLS-2$
		mWebConfigStatus = status;
		sWebConfigManager.onConfigStatus( mWebConfigStatus );
	}
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	
	@Override
	public void onCreate() 
	{
		logMessage("WebConfigService: created"); //$NON-NLS-1$
		
		sInstance = this;
		sStartingService = false;
	}
	
	@Override
	public void onDestroy() 
	{
		logMessage("WebConfigService: on destroy"); //$NON-NLS-1$
		sInstance = null;
	}
	
	
	private void startDownload(String url)
	{
		logMessage("startDownloadThread, url = " + url); //$NON-NLS-1$
		mDownloadTask = new WebConfiguration( url, 
											  mWebConfigHandler,
								              mIsFirstStart,
								              sWebConfigManager.getConfigSaver());
		// Status messages from the thread are queued to the handler, so on the service's thread
		// they are handled only after the status 2 set below.
		Thread downloadThread = new Thread( mDownloadTask );
		downloadThread.start();
		// Download is in progress
		setConfigStatus(2);
	}
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		logMessage("WebConfigService: on start command"); //$NON-NLS-1$
		startDownload(sDownloadLink);
		// Not restarted by the system after being killed, so a download runs only on request.
		return START_NOT_STICKY;
	}


	private static void logMessage(String str)
	{
		if(ENABLE_VERBOSE)
			WLog.v("WebConfigService: " + str); //$NON-NLS-1$
	}

	/**
	 * The entry point for the WebConfigManager to request status info.
	 * @return status of the request. True if configuration process is initiated or running.
	 * False otherwise.
	 */
	public static boolean requestStatusInfo(Context context, WebConfigStatusListener wcManager)
	{
		logMessage("requestStatusInfo"); //$NON-NLS-1$
		// The caller's listener gets this status and every later one, also while a download that
		// an earlier listener started is running.
		sWebConfigManager = wcManager;
		if( sInstance != null )
		{
			sWebConfigManager.onConfigStatus( sInstance.mWebConfigStatus );
			return true;
		}
		else
		{
			// Start was requested but onCreate has not run yet; report 1 without starting a second
			// service.
			if( sStartingService )
			{
				sWebConfigManager.onConfigStatus(1);
				return true;
			}
			
			// There is no parallel downloads now, means - we a free to request download
			
			sWebConfigManager.getConfigSaver().hasConfig();
			mIsFirstStart =  FirstLaunch.isFirstLaunch(WEBCONFIG_SERVICE_PREFS, context);
			
			boolean isNewVersion = FirstLaunch.isNewDate(WEBCONFIG_SERVICE_PREFS, context);

			if( mIsFirstStart || isNewVersion )
			{
				logMessage("WebConfigService: First launch or new version detected"); //$NON-NLS-1$
				// Cleared before the link is resolved, so a missing link does not count as a first
				// launch on later calls.
				FirstLaunch.disableFirstLaunch(WEBCONFIG_SERVICE_PREFS, context);
				try
				{
					sDownloadLink = resolveDownloadLink( context );
				}
				catch( Exception e )
				{
					WLog.w("WCA Initialization failed.", e); //$NON-NLS-1$
					sDownloadLink = null;
				}
				
				if( sDownloadLink == null )
				{
					WLog.v("WebConfigService: configuration link was not found."); //$NON-NLS-1$
					sWebConfigManager.onConfigStatus(0);
					
					return false;
				}
				else
				{
					sWebConfigManager.onConfigStatus(1);
					
					// Start the service only if the configuration URL is known
					context.startService( new Intent( context, WebConfigService.class ) );
					// Cleared again in onCreate; until then, further calls report 1 instead of
					// starting another download.
					sStartingService = true;
					
					return true;
				}
			}
			else
			{
				sWebConfigManager.onConfigStatus(0);
				
				return false;
			}
		}
	}
	
	/**
	 * Without a running service there is nothing to cancel; the listener just gets 0.
	 */
	public static void submitCancel()
	{
		logMessage("WebConfigService: submitting cancel"); //$NON-NLS-1$
		if( sInstance != null )
			sInstance.cancelDownload();
		else
			sWebConfigManager.onConfigStatus(0);
	}
	
	public static void submitRetry()
	{
		logMessage("submitRetry"); //$NON-NLS-1$
		if( sInstance != null )
			sInstance.retryDownload();
		else
			sWebConfigManager.onConfigStatus(0);
		
	}
	
	private void cancelDownload()
	{
		logMessage("cancelDownload"); //$NON-NLS-1$
		if( mWebConfigStatus == 4 ||
			mWebConfigStatus == 5 )
		{
			// No download is running in an error state,
			// so we have to reset the status at once.
			setConfigStatus(0);
			stopSelf();
		}
		else if( mWebConfigStatus == 2 )
		{
			if( mDownloadTask != null )
			{
				// Cancel is pending until the download thread stops
				setConfigStatus(3);
				// The thread then sends 6 and 0, and status 0 makes the handler stop the service.
				mDownloadTask.abortDownload();
			}
		}
		else
			logMessage("WCA: Unexpected status " + mWebConfigStatus); //$NON-NLS-1$
	}
	
	/**
	 * Only from the error states 4 and 5; reuses the stored link and first-start flag.
	 */
	private void retryDownload()
	{
		logMessage("retryDownload"); //$NON-NLS-1$
		if( mWebConfigStatus == 4 ||
			mWebConfigStatus == 5 )
			{
				startDownload( sDownloadLink );
			}
	}
	
}
