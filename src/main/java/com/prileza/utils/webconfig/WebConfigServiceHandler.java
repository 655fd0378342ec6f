/*
 * Carries status codes from the download thread to the service: each message's code becomes the
 * service's status, and a code of 0 also ends the download and stops the service.
 */
package com.prileza.utils.webconfig;

import android.os.Handler;
import android.os.Message;

final class WebConfigServiceHandler extends Handler
{
	final WebConfigService mWebConfigService;

	WebConfigServiceHandler( WebConfigService wcService )
	{
		mWebConfigService = wcService;
	}
	
    @Override
	public final void handleMessage( Message msg )
	{
		mWebConfigService.setConfigStatus( msg.what );
		// Status 0 means the download task is over
    	if( msg.what == 0 )
    	{
    		// The task is cleared before stopSelf, so a later cancel or retry no longer finds the
    		// finished worker.
    		mWebConfigService.mDownloadTask = null;
    		mWebConfigService.stopSelf();
    	}
	}
}
