/*
 * Shared constants that classes reach by implementing this interface, as InformationDialog, Utils
 * and NavigationUtils do. They cover the log tag, status codes for data-request replies, intent
 * extra and preference keys, menu ids and feature switches. Every field is implicitly public
 * static final, so the int and boolean values are fixed at compile time. GA_VIEWNAME is the one
 * field whose contents can change: its reference is fixed, but any class can add to the list.
 */
package net.cytenix.minjus.utils;

import java.util.ArrayList;

public interface Constants {
	
	/**
	 * As interface constants these are always 0. Sizes measured at run time come from
	 * Utils.getScreenWidth and getScreenHeight.
	 */
	int SCREEN_HEIGHT = 0;
	int SCREEN_WIDTH = 0;

	//Log tag
    String LOGTAG = "minjus";
    
    //Generic status codes for requesting data from repo
	int HANDLER_MSG_OK = 0;
	/**
	 * InformationDialog compares Message.what against these codes. It has no case for EMPTY, which
	 * there only ends the loading state.
	 */
	int HANDLER_MSG_NOT_OK = 1;	
	int HANDLER_MSG_ERROR = 2;	
	int HANDLER_MSG_EMPTY = 3;
	int HANDLER_MSG_OFFLINE = 4;
	
	//Splash duration
	int SPLASH_DURATION = 2000;
	
	// Prefs
	String PREF_REG_APP_NAME = "Min. VenJ";
	
	// Use cache by default
	boolean USE_CACHE = true;

	boolean DEBUG_MODE = false;

	String JS_INTERFACE = "MinjusAndroid";

    String SHOW_MENU_ICON = "SHOW_MENU_ICON";

	// Intent extras
	String INTENT_ID_NAVIGATION_SELECTION = "INTENT_ID_NAVIGATION_SELECTION";
    String INTENT_ID_SHARE_URL_STRING = "INTENT_ID_SHARE_URL_STRING";
    String INTENT_SEARCH_RESULT = "INTENT_SEARCH_RESULT";
    String INTENT_ID_SOCIAL_MEDIA_FACEBOOK_TOKEN = "INTENT_ID_SOCIAL_MEDIA_FACEBOOK_TOKEN";
    String INTENT_ID_LATITUDE = "INTENT_ID_LATITUDE";
    String INTENT_ID_LONGITUDE = "INTENT_ID_LONGITUDE";
    String INTENT_ID_WEBVIEW_USE_CACHE_ID = "INTENT_ID_WEBVIEW_USE_CACHE_ID";
    String INTENT_ID_WEBVIEW_GENERIC_URL_ID = "INTENT_ID_WEBVIEW_GENERIC_URL_ID";

	String INTENT_ID_NAVIGATION_FRAGMENT = "INTENT_ID_NAVIGATION_FRAGMENT";
	String INTENT_ID_VIDEO_URL_STRING = "INTENT_ID_VIDEO_URL_STRING";



    String PREFS_SOCIAL_FILTER_WARNING = "PREFS_SOCIAL_FILTER_WARNING";
	String PREFS_TOPICS_FILTER_WARNING = "PREFS_TOPICS_FILTER_WARNING";
	String PREFS_NEWS_FILTER_WARNING = "PREFS_NEWS_FILTER_WARNING";
	String PREFS_NEWS_DISABLED_ITEMS = "PREFS_NEWS_DISSABLED_ITEMS";

	//IDs for menu
    final int SHARE_ID = 1003;
    /**
     * Menu item ids must differ from each other and from any other ids added to the same menu.
     */
    final int MENU_ID = 1004;
    final int LOGOUT_ID = 1005;

	String PREF_HELP_SOCIAL_DISPLAYED = "com.cytenix.minjus.prefs.PREF_HELP_SOCIAL_DISPLAYED";
	String PREF_HELP_INTRO_DISPLAYED = "com.cytenix.minjus.prefs.PREF_HELP_INTRO_DISPLAYED";

	public static String GA_VIEW_LOG = "";

	public static ArrayList<String> GA_VIEWNAME = new ArrayList<String>();

	boolean USE_LIVE_ENV = true;

	boolean USE_CONSOLE_LOGS = true;



	/*
UI Split mode
 */
	boolean USE_SPLIT = true;


}
