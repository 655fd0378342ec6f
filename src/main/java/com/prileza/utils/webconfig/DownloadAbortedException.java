/*
 * Checked exception that unwinds the download thread once a cancel has been requested.
 */
package com.prileza.utils.webconfig;

final class DownloadAbortedException extends Exception
{
	public DownloadAbortedException()
	{
		super("Download aborted by user"); //$NON-NLS-1$
	}
}
