/*
 * Holds a fixed list of eight boxed view IDs for the left, ok, start and right buttons, the
 * bside_wince_ set first and the plain wince_ set second, with the SkinButtonsManager passed in.
 */
package com.prileza.utils;

import com.prileza.wsmguest.v18.R;

import java.util.ArrayList;

final class BsideWinceButtonList extends ArrayList
{	
	/* ==========================================================================================
	   FIELDS
	   ========================================================================================== */
	
	final SkinButtonsManager manager;
	
	/* ==========================================================================================
	   CONSTRUCTOR METHODS
	   ========================================================================================== */

	BsideWinceButtonList( SkinButtonsManager man )
	{
		manager = man;
		
		add( Integer.valueOf( R.id.bside_wince_left ) );
		add( Integer.valueOf( R.id.bside_wince_ok ) );
		add( Integer.valueOf( R.id.bside_wince_start ) );
		add( Integer.valueOf( R.id.bside_wince_right ) );
		
		// Indexes 4 to 7 repeat the suffix order of indexes 0 to 3, so index i and index i + 4
		// carry the same suffix in the two sets.
		add( Integer.valueOf( R.id.wince_left ) );
		add( Integer.valueOf( R.id.wince_ok ) );
		add( Integer.valueOf( R.id.wince_start ) );
		add( Integer.valueOf( R.id.wince_right ) );
	}	
	
}
