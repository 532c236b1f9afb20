/*
 * Integer codes, 0 to 3, for the four main sections.
 */
package net.cytenix.minjus.utils;

public class Navigation {

	public Navigation () {
	}

	public static final int NEWS = 0;
	public static final int TOPICS = 1;
	public static final int CONTACTS = 2;
	public static final int INFO = 3;
	
}
