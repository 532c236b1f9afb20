/*
 * Wraps android.util.Log with one method per level, in two forms: one uses the fixed tag from
 * Constants.LOGTAG, the other takes a caller's tag. Every call passes the LOG switch, which is set
 * true here, so all messages reach Log. Concatenating with an empty string turns a null message
 * into the text null.
 */
package net.cytenix.minjus.utils;

import android.util.Log;

public class CLog {
	//////////////////////////////////////////////////////////////////////////
	// CONSTANT FIELDS.
	//////////////////////////////////////////////////////////////////////////

	private static final String tag = Constants.LOGTAG;
	private static final boolean LOG = true;

	//////////////////////////////////////////////////////////////////////////
	// PUBLIC STATIC METHODS.
	//////////////////////////////////////////////////////////////////////////

	public static void v(String message){
		if(LOG) Log.v(tag, ""+message);
	}

	public static void d(String message){
		if(LOG) Log.d(tag, ""+message);
	}

	public static void i(String message){
		if(LOG) Log.i(tag, ""+message);
	}

	public static void w(String message){
		if(LOG) Log.w(tag, ""+message);
	}

	public static void e(String message){
		if(LOG) Log.e(tag, ""+message);
	}

	/**
	 * Here the parameter tag shadows the static field, so the caller's tag is used instead of
	 * LOGTAG.
	 */
	public static void v(String tag, String message){
		if(LOG) Log.v(tag, ""+message);
	}

	public static void d(String tag, String message){
		if(LOG) Log.d(tag, ""+message);
	}

	public static void i(String tag, String message){
		if(LOG) Log.i(tag, ""+message);
	}

	public static void w(String tag, String message){
		if(LOG) Log.w(tag, ""+message);
	}

	public static void e(String tag, String message){
		if(LOG) Log.e(tag, ""+message);
	}

}
