/*
 * Holds a fixed list of seven boxed view IDs, the four bside_wince_ IDs followed by the three
 * bside_android_ IDs, together with the SkinButtonsManager passed in.
 */
package com.prileza.utils;

import com.prileza.wsmguest.v18.R;

import java.util.ArrayList;

final class BsideButtonList extends ArrayList
{	
	/* ==========================================================================================
	   FIELDS
	   ========================================================================================== */
	
	final SkinButtonsManager manager;
	
	/* ==========================================================================================
	   CONSTRUCTOR METHODS
	   ========================================================================================== */

	BsideButtonList( SkinButtonsManager man )
	{
		manager = man;
		
		// Insertion order sets the indexes: 0 to 3 are the wince IDs, 4 to 6 the android IDs.
		add( Integer.valueOf( R.id.bside_wince_left ) );
		add( Integer.valueOf( R.id.bside_wince_ok ) );
		add( Integer.valueOf( R.id.bside_wince_start ) );
		add( Integer.valueOf( R.id.bside_wince_right ) );
		
		add( Integer.valueOf( R.id.bside_android_menu ) );
		add( Integer.valueOf( R.id.bside_android_back ) );
		add( Integer.valueOf( R.id.bside_android_home ) );
	}	

}
