/*
 * Holds a fixed list of six boxed view IDs for the menu, back and home buttons, the bside_android_
 * IDs first and the android_ IDs second, together with the SkinButtonsManager passed in.
 */
package com.prileza.utils;

import com.prileza.wsmguest.v18.R;

import java.util.ArrayList;

final class BsideAndroidButtonList extends ArrayList
{	
	/* ==========================================================================================
	   FIELDS
	   ========================================================================================== */
	
	final SkinButtonsManager manager;
	
	/* ==========================================================================================
	   CONSTRUCTOR METHODS
	   ========================================================================================== */

	BsideAndroidButtonList( SkinButtonsManager man )
	{
		manager = man;
		
		// The raw ArrayList keeps Integer objects in insertion order, so indexes 0 to 2 are the
		// bside_ IDs and 3 to 5 the plain ones.
		add( Integer.valueOf( R.id.bside_android_menu ) );
		add( Integer.valueOf( R.id.bside_android_back ) );
		add( Integer.valueOf( R.id.bside_android_home ) );
		
		add( Integer.valueOf( R.id.android_menu ) );
		add( Integer.valueOf( R.id.android_back ) );
		add( Integer.valueOf( R.id.android_home ) );	
	}	

}
