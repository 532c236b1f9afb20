package net.cytenix.minjus.ui.fragments.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

/**
 * Customized webview for loading Rijksoverheid Minvenj portal.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MinJusWebView extends WebView {

    private static final String TAG = MinJusWebView.class.getSimpleName();

    /**
     * Receives the native actions the page asks for; it is dereferenced without null checks, so
     * setCallbacks must run before navigation starts.
     */
    private IApiCalls mCallback;
    /**
     * Shows and hides the loading dialogue and refreshes the back button; it is used on every
     * navigation and on every page finish.
     */
    private IUICallbacks mUICallback;
    /**
     * One-shot push action: onPageFinished runs it and then clears the field, so it fires only
     * after the first page that finishes once it has been set.
     */
    private IPushNotificationCallbacks mPushCallback;

    private static final String API_ACTION_SHOW_BUTTON = "/showButton/";
    private static final String API_ACTION_HIDE_BUTTON = "/hideButton/";
    private static final String API_ACTION_CALENDAR = "/calendar/";
    private static final String API_ACTION_GET_TOKEN = "/getToken/";
    private static final String API_ACTION_GA = "/setGA/";

    /**
     * Context from the constructor, kept for the leave-app dialog, its browser intent and the
     * error toast.
     */
    private Context ctx;

    /**
     * Created on the thread that constructs the view, so loadUrl runs on that thread's looper;
     * msg.obj holds a complete javascript: URL built by sendCallback.
     */
    private final Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            CLog.d("Time", "loadUrl() : " + msg.obj);
            loadUrl((String)msg.obj);
        }
    };

    /**
     * Web client displaying console messages.
     */
    private final WebChromeClient webChromeClient = new WebChromeClient(){
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            CLog.d(TAG, "#" + consoleMessage.lineNumber() + " source: " + consoleMessage.sourceId() +
                    " : " + consoleMessage.message());
            // Returns the default result, so the message is still handled as a plain
            // WebChromeClient would handle it.
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            CLog.d(TAG, "onJSAlert: " + url + ", message: " + message);
            // Let browser also handle alert
            return false;
        }
    };

    /**
     * Web client handling URL loads. Will handle customer API calls and deeplinks.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            CLog.e(TAG, "onReceivedError: " + errorCode + " desc: " + description + " failingUrl: " + failingUrl);
            // Passes the failing URL through onLoadResource so it also shows up in the resource
            // log.
            onLoadResource(view, failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            CLog.e(TAG, "onReceivedSslError: " + error.getPrimaryError());
            // The superclass default cancels the load; the dialog below only informs the user and
            // gives no option to continue.
            super.onReceivedSslError(view, handler, error);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.err_ssl_cert_invalid);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            CLog.i(TAG, "onPageStarted:" + url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            CLog.i(TAG, "onLoadResource: " + url);
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the URL was handled natively and must not be
            // loaded; only the last branch, through the superclass default, returns false.
            boolean webLoad = false;
            CLog.i(TAG, "shouldOverrideUrlLoading:" + url);
            // Display loading dialogue
            mUICallback.addLoading();

            if (url.startsWith(WebConstants.PREFIX_CUSTOM_CALL)) {
                CLog.i(TAG, "Custom call: " + url);
                handleCustomUrl(url);
                webLoad = true;
            } else if (url.startsWith("mailto:")) {
                CLog.i(TAG, "mail to: " + url.substring("mailto:".length()));
                // Send an email with native client email with recipient that has been supplied
                mCallback.sendEmail(url);
                // No page loads, so no page finish removes the loading
                mUICallback.removeLoading();
                webLoad = true;
            } else if (url.startsWith("tel:")) {
                CLog.i(TAG, "tel: " + url.substring("tel:".length()));
                // Optionally launch native phone application with number that has been supplied
                mCallback.displayPhoneDial(url);
                mUICallback.removeLoading();
                webLoad = true;
            } else if (url.toLowerCase(Locale.ENGLISH).endsWith(".pdf") ) {
                // The suffix is matched case-insensitively, so report.PDF is downloaded as well,
                // and the whole URL is passed on.
                CLog.i(TAG, ".pdf: " + url);
                mCallback.downloadFile(url);
                webLoad = true;
            } else  if (url.toLowerCase(Locale.ENGLISH).endsWith(".mp3") ) {
                CLog.i(TAG, ".mp3: " + url);
                mCallback.downloadFile(url);
                webLoad = true;
            } else if (url.startsWith("callto:")) {
                // callto: links trigger no native action; only the loading dialogue is cleared.
                CLog.i(TAG, "call to: " + url.substring("callto:".length()));
                mUICallback.removeLoading();
                webLoad = true;
            } else if (url.startsWith("http")) {
                CLog.i(TAG, "load external http: " + url);
                // Any http or https link not caught above counts as leaving the app: the user must
                // confirm before the system opens it with ACTION_VIEW.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(ctx.getString(R.string.msg_leave_app));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // If no app can view the URL, a short toast reports the problem instead of
                        // letting the exception propagate.
                        try {
                            ctx.startActivity(intent);
                        }
                        catch (ActivityNotFoundException e){
                            Toast.makeText(ctx, ctx.getString(R.string.err_browser), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // The dialog does not block, so loading is cleared straight away, not after the
                // user has chosen.
                mUICallback.removeLoading();
                webLoad = true;
            } else
                webLoad = super.shouldOverrideUrlLoading(view, url);

            // For other schemes, the superclass default lets the WebView load the URL itself, and
            // onPageFinished later clears the loading dialogue.
            return webLoad;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CLog.i(TAG, "onPageFinished: " + url);
            // Clears the loading started in shouldOverrideUrlLoading and lets the UI decide
            // whether the new page gets a back button.
            mUICallback.removeLoading();
            mUICallback.showBackButton();
            // Sometimes push notifications fire before internal website has loaded, so trigger action after load has finished
            if (mPushCallback != null) {
                mPushCallback.loadPushNotificationParameter();
                mPushCallback = null;
            }
            super.onPageFinished(view, url);
        }

        /**
         * Handling of a custom URL. Format:
         *      protocol   path                          parameters                                  anchor
         * vwnw://showButton/?type=nativeback|menu|webback[&callback=CALLBACK]
         * @param url
         */
        private void handleCustomUrl(String url) {
            CLog.i(TAG, "handleCustomUrl: " + url);
            try {
                // Any exception from parsing or from a handler is caught below and shown as a
                // toast, so a malformed call never leaves the WebViewClient.
                Uri apiCall = Uri.parse(url);
                String action = apiCall.getPath();
                // Optional JavaScript to run after the action; it is null when the query has no
                // callback parameter.
                String callback = apiCall.getQueryParameter("callback");
                CLog.i(TAG, "action:" + action);
                CLog.i(TAG, "callback:" + callback);
                if (API_ACTION_SHOW_BUTTON.equals(action)) {
                    String type = apiCall.getQueryParameter("type");
                    // A missing or unknown type matches no branch and is ignored, but the callback
                    // still runs.
                    if (WebConstants.API_TYPE_MENU.equals(type)) {
                        // Display logout button, don't wait with callback for button use, directly send callback
                        mCallback.showLogoutButton(true);
                    } else if (WebConstants.API_TYPE_NATIVE_BACK.equals(type)) {
                        mCallback.showBackButton(WebConstants.API_TYPE_NATIVE_BACK, true);
                    } else if (WebConstants.API_TYPE_WEB_BACK.equals(type)) {
                        mCallback.showBackButton(WebConstants.API_TYPE_WEB_BACK, true);
                    }
                } else if (API_ACTION_HIDE_BUTTON.equals(action)) {
                    String type = apiCall.getQueryParameter("type");
                    if (WebConstants.API_TYPE_MENU.equals(type)) {

                        mCallback.showLogoutButton(false);
                    } else if (WebConstants.API_TYPE_NATIVE_BACK.equals(type) || WebConstants.API_TYPE_WEB_BACK.equals(type)) {
                        // Both back types are hidden the same way, with an empty button name.
                        mCallback.showBackButton("", false);
                    }
                } else if (API_ACTION_CALENDAR.equals(action)) {
                    // startDate and endDate are passed on as given and may be null; title, note
                    // and location default to an empty string when absent.
                    String startDate = apiCall.getQueryParameter("startDate");
                    String endDate = apiCall.getQueryParameter("endDate");
                    String title = apiCall.getQueryParameter("title");
                    if (title == null) {
                        title = "";
                    }
                    String note = apiCall.getQueryParameter("note");
                    if (note == null) {
                        note = "";
                    }
                    String location = apiCall.getQueryParameter("location");
                    if (location == null) {
                        location = "";
                    }
                    mCallback.setCalendarAppointment(startDate, endDate, title, note, location);
                } else if (API_ACTION_GET_TOKEN.equals(action)) {
                    // The callback carries a TOKEN placeholder that is replaced by the device
                    // token; for example, setToken('TOKEN') with token abc becomes
                    // setToken('abc'). A null callback or token makes this throw, and the catch
                    // reports it.
                    String token = mCallback.getDeviceToken();
                    callback = callback.replace("TOKEN", token);
                } else if (API_ACTION_GA.equals(action)) {
                    String page = apiCall.getQueryParameter("page");
                    CLog.v(getClass().getSimpleName() + "Send Google Analytics page visit: " + page);
                    // Each call builds a new tracker from the tracker XML, then sends one screen
                    // view hit named after the page parameter.
                    Tracker t = GoogleAnalytics.getInstance(getContext()).newTracker(R.xml.tracker);
                    t.setScreenName(page);
                    t.send(new HitBuilders.ScreenViewBuilder().build());
                }
                // Always send the callback if present, regardless if action could not be handled
                if (callback != null) {
                    sendCallback(callback);
                }
            } catch (Exception e) {
                CLog.e(TAG, "handleCustomUrl: " + e.getMessage());
                // The toast shows the user the full URL and the exception message.
                mCallback.showToast("Unknown API call or invalid parameters url:" + url + " e:" + e.getLocalizedMessage());
            }

            // Remove loading
            mUICallback.removeLoading();
        }
    };

    /**
     * Standard constructor
     *
     * @param context
     */
    public MinJusWebView(Context context) {
        super(context);
        // All three constructors end with init, so the settings and clients are the same however
        // the view is created.
        init(context);
    }

    /**
     * Standard constructor with layout parameters.
     *
     * @param context
     * @param attrs
     */
    public MinJusWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Standard constructor with layout parameters and definition from styles.
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MinJusWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Initialize webview
     *
     * @param context
     */
    @SuppressLint("NewApi")
    private void init(Context context) {
        CLog.i(TAG, "init: ");
        ctx = context;
        // Support Javascript
        getSettings().setJavaScriptEnabled(true);
        // Also enable JS console messages
        setWebChromeClient(webChromeClient);
        // Also handle webview logging through device log
        setWebViewClient(webViewClient);

        // Enable local storage
        getSettings().setDomStorageEnabled(true);
        // Pages are never taken from the cache; each load fetches from the network.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Lets file: URLs load local files inside the WebView.
        getSettings().setAllowFileAccess(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Render the webview with a software layer (layer types exist from API 11: Android 3.0)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Must be called before the first navigation. A null pushCallback means no push action runs
     * after a page loads.
     */
    public void setCallbacks(IApiCalls callback, IUICallbacks uiCallback, IPushNotificationCallbacks pushCallback) {
        mCallback = callback;
        mUICallback = uiCallback;
        mPushCallback = pushCallback;
    }

    /**
     * Send JS callback to webview for when a push notification has been received.
     * @param jsCallback
     */
    public void loadPushNotification(String jsCallback) {
        // Forwards the given script unchanged; sendCallback drops it if it is null or empty.
        sendCallback(jsCallback);
    }

    /**
     * Trigger logout of mijnoverheid web sessoin.
     * @param jsCallback
     */
    public void logout(String jsCallback) {
        // Uses the same path as push notifications: the script runs in the current page through
        // the Handler.
        sendCallback(jsCallback);
    }

    /**
     * Trigger supplied javascript action.
     *
     * @param jsCallback
     */
    private void sendCallback(final String jsCallback) {
        CLog.i(TAG, "sendCallback:" + jsCallback);
        // Needs to be run on UI thread
        if(jsCallback != null && !"".equals(jsCallback)){
            Message msg = new Message();
            // The javascript: prefix makes loadUrl run the text in the current page; for example,
            // foo() becomes javascript:foo().
            msg.obj = "javascript:" + jsCallback;
            mHandler.sendMessage(msg);
        }
    }
}
