/*
 * Kinds of command rows, each bound to a string resource id. Rows store the constant's name, and
 * CommandType.valueOf reads it back when a row is clicked.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import com.prileza.wsmguest.v18.R;

public enum CommandType
{
	REMOTE_CONTROL(R.string.command_type_remote_control),
	FILE_TRANSFER(R.string.command_type_file_transfer),
	CHAT(R.string.command_type_chat),
	REMOTE_MANAGEMENT(R.string.command_type_remote_management),
	INVENTORY(R.string.command_type_inventory),
	DISCONNECT(R.string.command_type_disconnect),
	CONNECTION_PROPERTIES(R.string.command_type_connection_properties), 
	;
	
	private CommandType(int resId) {
		this.resId = resId;
	}
	
	private int resId;
}
