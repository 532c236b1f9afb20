/*
 * Holds the custom-call URL prefix, the button type values read from the type query parameter, and
 * two JavaScript snippets that call a VWNW object.
 */
package net.cytenix.minjus.ui.fragments.web;

/**
 * Constants used in webview callbacks of JS API.
 */
public class WebConstants {
    public static final String PREFIX_CUSTOM_CALL = "vwnw://";

    public static final String API_TYPE_MENU = "menu";
    public static final String API_TYPE_NATIVE_BACK = "nativeback";
    public static final String API_TYPE_WEB_BACK = "webback";
    public static final String API_TYPE_BACK = "back";
    public static final String API_LOGOUT = "VWNW.logOut()";
    public static final String API_REDIRECT = "VWNW.redirect('EF')";
}
