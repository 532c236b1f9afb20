/*
 * Static helpers called from many places: device and network checks, shared-preferences access,
 * stream reading, URL-to-file-name hashing, date parsing and formatting, analytics screen hits,
 * keyboard control and orientation tests. Most date helpers reuse SimpleDateFormat instances that
 * are built once with an English locale. Parse failures return 0 or an empty string rather than
 * throwing, except in the yesterday and today helpers, which declare ParseException. The class
 * holds no state beyond those formats.
 */
package net.cytenix.minjus.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import net.cytenix.minjus.ui.common.MinJusApp;

public class Utils implements Constants {
	
	/**
	 * These formats are shared by every call, and setLenient on them persists for every later
	 * caller.
	 */
	private static SimpleDateFormat sdf; 
	private static SimpleDateFormat commingFormat;	
	private static SimpleDateFormat sdfDestination;
	private static SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy",Locale.ENGLISH);
	private static SimpleDateFormat sdf3 = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
	private static SimpleDateFormat commingFormat2;
	
	static{
		sdf	= new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy",Locale.ENGLISH); 
		commingFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);	
		sdfDestination = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
		commingFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",Locale.ENGLISH);
	}
	
	
	/**
	 * Utility method to detect if a device has a phone feature.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasPhoneAbility(Context context) {
		
		TelephonyManager telephonyManager = 
				(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	
		// Devices without telephony report PHONE_TYPE_NONE, so any other type counts as having a
		// phone.
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Shortcut method for getting preferences object
	 * @param context
	 * @return Preferemces object
	 */
	public static SharedPreferences getPrefs(Context context) {
		
		// A null context yields null, so callers must check before reading or writing.
		if(context != null) {
			return context.getSharedPreferences("minjusprefs", Context.MODE_PRIVATE);
		}
		
		return null;
	}
	
		
	/**
	 * Check for availability of network connectivity.
	 * @param ctx
	 * @return true if connected to the (internet) network.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivityManager = 
					 (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
					// With no active network, getActiveNetworkInfo returns null, which reads as
					// offline.
					return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	
	/**
	 * @param ctx
	 * @return
	 * True if connected to WiFi.
	 */
	public static boolean isWifiConnected(Context ctx) {
		ConnectivityManager man = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return man.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
	}
	
	/*Screen size in pixels*/
	public static int getScreenWidth(Activity activity) {
		WindowManager w = activity.getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = w.getDefaultDisplay();
		// Deprecated getters that return raw pixels of the default display as currently rotated.
		return display.getWidth();
	}
	
	public static int getScreenHeight(Activity activity) {
		WindowManager w = activity.getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = w.getDefaultDisplay();
		return display.getHeight();
	}

	
	public static byte[] convertInputStreamToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        // Reads in 16 KB chunks until read returns -1. The stream is left open for the caller to
        // close.
        byte[] data = new byte[16384];

        while ((nRead = is.read(data, 0, data.length)) != -1) {
        	buffer.write(data, 0, nRead);
        }

        buffer.flush();

        return buffer.toByteArray();
    }
	
	
	public static String convertUrlToFileName(String url) {

		String fileName;

		try {
			// Create Hash of Url using MD5 algorithm
			MessageDigest md = MessageDigest.getInstance("MD5");
			// An MD5 digest is 16 bytes, which Base64 turns into 24 characters ending in two
			// padding signs, so with .bin every name is 28 characters. The same URL always maps to
			// the same name, and URL_SAFE uses - and _ in place of + and /.
			fileName = Base64.encodeToString(md.digest(url.getBytes()), Base64.URL_SAFE | Base64.NO_WRAP)+".bin";
			
		} catch (NoSuchAlgorithmException e) {
			CLog.w("Utilities.convertUrlToFileName() no MD5 method");
			// Without MD5 the whole URL is encoded, so the name grows with the URL, about four
			// characters for every three bytes.
			fileName = Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)+".bin";
			
		}
		
		return fileName;
	}
	
	
        
	public static long parseTwitterDateToLong(String inputDate) {

		long result;

		try {
							
			sdf.setLenient(true);
			// The pattern expects text like Mon Jan 05 10:00:00 GMT followed by the year. Any
			// exception, including one from null input, yields 0.
			Date date = sdf.parse(inputDate);
			result=date.getTime();

		} catch (Exception e) {

			CLog.e("Error: parseTwitterDateToLong");
			result=Long.parseLong("0");
		}

		return result;

	}
	
	public static String parseTwitterDate(long timestamp) {

		String result;

		try {
			
			commingFormat.setLenient(true);
			// Formats in the default time zone, so timestamp 0 shows the epoch day in UTC but the
			// day before in zones west of it. The lenient flag set on commingFormat does not
			// affect this output.
			result = sdfDestination.format(new Date(timestamp));

		} catch (Exception e) {

			CLog.e("Error: parseFacebookDate");
			result="";
		}

		return result;

	}
	
	public static long getYesterdayDate() throws ParseException {
	    Calendar cal = new GregorianCalendar();
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH) + 1;
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    // sdf2 parses leniently by default. On the first of a month day - 1 is 0, which rolls back
	    // to the last day of the previous month, and in January it rolls back into December of the
	    // prior year, at local midnight.
	    String dateToParse = "00:00:00 "+ (day-1) + "/" + month + "/" + year;
	    Date date = sdf2.parse(dateToParse);
		return date.getTime();	
	}
	
	public static long getTodayDate() throws ParseException {
	    Calendar cal = new GregorianCalendar();
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH) + 1;
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    String dateToParse = "00:00:00 "+(day) + "/" + month + "/" + year;
	    // Returns local midnight at the start of today, in milliseconds.
	    Date date = sdf2.parse(dateToParse);
		return date.getTime();	
	}
	
	
	public static String LongDateToString(Long inputDate) {
		Date date=new Date();
		date.setTime(inputDate);
		// A null Long fails on unboxing, so callers must pass a value.
		return sdf3.format(date);
	}
	
	public static long parseFacebookDateToLong(String inputDate) {

		long result;

		try {
						
			commingFormat2.setLenient(true);
			// Z accepts offsets such as +0000 or +0100. The same text with +0100 gives a result
			// 3,600,000 ms earlier than with +0000. Any failure yields 0.
			Date date = commingFormat2.parse(inputDate);
			result=date.getTime();

		} catch (Exception e) {

			CLog.e("Error: parseFacebookDateToLong");
			result=Long.parseLong("0");
		}

		return result;

	}
	
	public static String parseFacebookDate(String inputDate) {

		String result;

		try {
			
			commingFormat2.setLenient(true);

			Date date = commingFormat2.parse(inputDate);
			
			// This local format shadows the static field and uses the default locale and time
			// zone, so the day shown can differ from the day in the input's own offset.
			SimpleDateFormat sdfDestination = new SimpleDateFormat("dd-MM-yyyy");
			
			result = sdfDestination.format(date);

		} catch (Exception e) {

			CLog.e("Error: parseFacebookDate");
			result="";
		}

		return result;

	}
	
	@SuppressLint("SimpleDateFormat")
	public static long getDateFromTokens(String year, String month, String day, String hour, String minute)
	{
		// Starts at epoch 0. That value is returned when parsing fails, or when neither the full
		// date nor both time tokens are given.
		Date mDate=new Date(0);
		if (year != null && month != null && day != null && hour != null && minute != null)
		{
		
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
			try {
				// Parsing is lenient by default, so single-digit tokens such as 3 or 9 fit MM and
				// HH, and out-of-range values roll over.
				mDate = df.parse(year+"/"+month+"/"+day+" "+hour+":"+minute);
			} catch (ParseException e) {
			}
			
		}
		else if (year != null && month != null && day != null && (hour == null || minute == null))
			{
				DateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
			try {
				mDate = df.parse(year+"/"+month+"/"+day);
			} catch (ParseException e) {
			}
			
		
		}
        else if (hour != null && minute != null && (year == null || month == null || day == null))
        {
                DateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
                try {
                        // With no date the parse lands on the epoch day: hour 9 and minute 5 give
                        // 32,700,000 ms in UTC, shifted by the local zone offset.
                        mDate = df.parse(hour+":"+minute);
                } catch (ParseException e) {
                }
		
        }

		return mDate.getTime();

	}
	

	public static String convertStreamToString(InputStream is) throws IOException {

		if (is != null) {

			Writer writer = new StringWriter();

			char[] buffer = new char[1024];

			try {

				// Decodes UTF-8 in 1024-char chunks. The finally block closes the stream even when
				// reading throws, and the IOException still reaches the caller.
				Reader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));

				int n;

				while ((n = reader.read(buffer)) != -1) {

					writer.write(buffer, 0, n);

				}
			} finally {

				is.close();
			}
			return writer.toString();
		} else {
			// A null stream yields an empty string instead of an exception.
			return "";
		}

	}
	
	
    /**
     * @param application
     * @param screenName
     * Uses the given Application to send packet of information to GA.
     */
    public static void sendScreenVisitToGA(MinJusApp application, String screenName) {
        Tracker t = application.getTracker();
        // The screen name stays set on the tracker, so later hits sent through it carry this name
        // too.
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }
    
    
    /**
     * Determines the device size
     */

    public static boolean isTablet(Context context) {

        // Masks the size bits of screenLayout. Only XLARGE counts, so LARGE screens return false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

    }
    
    /**
     * @param context
     * @param view
     * Helper to hide keyboard.
     */
    public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Works through the view's window token, and flag 0 adds no extra conditions.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}


    /**
     * @param context
     * @param view
     * Helper to show keyboard.
     */
    public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}


    /**
     * Helper to determine if device is in Portrait/Landscape mode
     * @param activity
     */
    public static boolean isPortrait(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }


	public static boolean isLandscape(Context ctx) {
		int orientation = ctx.getResources().getConfiguration().orientation;
		// An undefined orientation makes both isPortrait and isLandscape return false.
		return orientation == Configuration.ORIENTATION_LANDSCAPE;

	}
}
