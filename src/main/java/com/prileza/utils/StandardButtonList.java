/*
 * Holds a fixed list of seven boxed view IDs, the four wince_ button IDs followed by the three
 * android_ IDs, together with the SkinButtonsManager passed in.
 */
package com.prileza.utils;

import com.prileza.wsmguest.v18.R;

import java.util.ArrayList;

final class StandardButtonList extends ArrayList
{	
	/* ==========================================================================================
	   FIELDS
	   ========================================================================================== */
	
	final SkinButtonsManager manager;
	
	/* ==========================================================================================
	   CONSTRUCTOR METHODS
	   ========================================================================================== */

	StandardButtonList( SkinButtonsManager man )
	{
		manager = man;
		
		// Contains none of the bside_ IDs; indexes 0 to 3 are wince, 4 to 6 android.
		add( Integer.valueOf( R.id.wince_left ) );
		add( Integer.valueOf( R.id.wince_ok ) );
		add( Integer.valueOf( R.id.wince_start ) );
		add( Integer.valueOf( R.id.wince_right ) );
		
		add( Integer.valueOf( R.id.android_menu ) );
		add( Integer.valueOf( R.id.android_back ) );
		add( Integer.valueOf( R.id.android_home ) );
	}	
}
