/*
 * Mutable holder for a rectangle's four edges plus one extra integer.
 */
package com.prileza.utils;

public final class RemoteControlArea {
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int extra;
}
