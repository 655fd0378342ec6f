/*
 * Carries one log record with a numeric code, a name, a message, a text-sortable timestamp and a
 * display time, either given by the caller or stamped from the current clock at creation.
 */
package com.prileza.utils;

import android.content.Context;

import com.prileza.wsmguest.utils.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogEntry
{
	/* ==========================================================================================
	   FIELDS
	   ========================================================================================== */
	
	int		 code;
	String	 displayTime;
	String	 name;
	String	 timestamp;
	String message;
	
	/* ==========================================================================================
	   CONSTRUCTOR & METHODS
	   ========================================================================================== */
	
	public LogEntry() {
		
	}
	
	/**
	 * With a non-null timestamp and a null displayTime, both fields end up equal to the timestamp.
	 */
	public LogEntry( int code, String name, String message, String timestamp, String displayTime ) {
		init( code, name, message, timestamp, displayTime, null );
	}
	
	/**
	 * Passes the field code, which is still its default 0 here, so the entry's code becomes 0; the
	 * null timestamp sends init into the clock branch.
	 */
	public LogEntry( String name, String message, Context context ) {
		init( code, name, message, null, null, context );
	}
	
	private void init( int code, String name, String message, String timestamp, String displayTime, Context context ) {
		this.code = code;
		this.name = name;
		this.message = message;
		// A supplied timestamp takes precedence; the timestamp also stands in for a missing
		// displayTime.
		if ( timestamp != null ) {
			this.timestamp = timestamp;
			displayTime = displayTime == null ? timestamp : displayTime;
			this.displayTime = displayTime;
		} else {
			// Fixed format, for example "2020-03-05 14:07:09", which sorts correctly as text; context
			// is used only in this branch.
			SimpleDateFormat timeFormatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			Date dateObject = new Date();
			this.timestamp = timeFormatter.format(dateObject);
			this.displayTime = DeviceInfo.formatDate( context, dateObject );
		}
	}

}
