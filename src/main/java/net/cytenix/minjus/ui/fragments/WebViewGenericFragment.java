/*
 * Hosts a MinJusWebView that loads a URL taken from the fragment arguments and turns the page's
 * callbacks into native actions: sharing, logout, calendar events, email, dialing and file
 * downloads. The page reports state through callbacks: shareHandler fills sharingUrl and
 * isSomethingToShare, and showLogoutButton sets isLogoutActivated. Each of these then invalidates
 * the options menu, so onPrepareOptionsMenu shows or hides the matching items. A push notification
 * reaches the page either from the arguments, when loadPushNotificationParameter is called, or
 * from a broadcast caught by the receiver registered in onCreate and unregistered in onDestroy. In
 * both cases it becomes an escaped VWNW.redirect script. Downloads run in FileDownloader, which
 * caches files under the cache dir's "documents" folder and opens them through a FileProvider URI.
 */
package net.cytenix.minjus.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import net.cytenix.minjus.model.dto.push.PushNotification;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.web.IApiCalls;
import net.cytenix.minjus.ui.fragments.web.IPushNotificationCallbacks;
import net.cytenix.minjus.ui.fragments.web.IUICallbacks;
import net.cytenix.minjus.ui.fragments.web.JavaScriptInterface;
import net.cytenix.minjus.ui.fragments.web.MinJusWebView;
import net.cytenix.minjus.ui.interfaces.DetailInterface;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

@SuppressLint("NewApi")
public class WebViewGenericFragment extends CustomFragment implements IApiCalls, DetailInterface, IUICallbacks, IPushNotificationCallbacks {

    private static final String TAG = WebViewGenericFragment.class.getName();
    private View mRootView;
    private MinJusWebView mainWebView;
    private String loadingUrl;
    /**
     * Stays false until shareHandler receives a URL from the page. While false,
     * onPrepareOptionsMenu keeps the Share item hidden.
     */
    private boolean isSomethingToShare = false;
    /**
     * Set only by showLogoutButton. It controls whether the Logout item is visible.
     */
    private boolean isLogoutActivated = false;
    private String sharingUrl;
    /**
     * Read from the arguments and null when none was passed. A null value also keeps the web view
     * from getting a push callback in onCreateView.
     */
    private PushNotification pushNotification;
    /**
     * Created together with the fragment. onCreate registers it on the activity and onDestroy
     * unregisters it, and the two calls must stay paired because unregistering a receiver that was
     * never registered throws IllegalArgumentException.
     */
    private PushNotificationBroadcastReceiver pushNotificationReceiver = new PushNotificationBroadcastReceiver();

    /**
     * Static, so it is shared by every instance of this fragment. Each onCreateView overwrites it
     * from its own arguments, defaulting to false.
     */
    private static boolean isMAppLoaded = false;
    /**
     * Static and toggled in onResume and onPause. isMappLoadedAndActive needs this flag and
     * isMAppLoaded to both be true.
     */
    private static boolean isWebViewOnForeground = false;
    /**
     * Set by showBackButton(String, boolean). The value "webback" makes the back action step
     * through web history instead of the activity's back stack.
     */
    private String backButtonType;

    /**
     * Receives the page's share address from JavaScriptInterface and shows the Share item.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sharingUrl = msg.getData().getString(INTENT_ID_SHARE_URL_STRING);
            isSomethingToShare = true;
            // A message can arrive after the fragment has left its activity, so the null check
            // skips the menu refresh in that case. Invalidating the menu reruns
            // onPrepareOptionsMenu with the new share flag.
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction(PushNotificationBroadcastReceiver.PUSH_NOTIFICATION_BROAD_CAST);
        // Registered on the activity, so onDestroy has to unregister it from that same activity.
        getActivity().registerReceiver(pushNotificationReceiver, filter);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset first, so that missing arguments leave the web view loading a null URL instead of
        // a stale one.
        loadingUrl = null;
        if (getArguments() != null) {
            loadingUrl = getArguments().getString("INTENT_ID_WEBVIEW_GENERIC_URL_ID");
            isMAppLoaded = getArguments().getBoolean("com.cytenix.minjus.IS_ACTIVE", false);
            pushNotification = getArguments().getParcelable("com.cytenix.minjus.push_notification");
        } else {
            CLog.w(getClass().getSimpleName() + "onCreateView() Houston, we have a problem: getArguments() == null");
        }
        mRootView = inflater.inflate(R.layout.fragment_webview_generic, container, false);

        mainWebView = (MinJusWebView) mRootView.findViewById(R.id.fragment_webview_generic_webview);
        mainWebView.setInitialScale(getResources().getInteger(R.integer.webzoom));
        mainWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The push callback is passed only when a notification arrived in the arguments, so
        // loadPushNotificationParameter is not offered to the web view when there is nothing to
        // deliver.
        mainWebView.setCallbacks(this, this, pushNotification != null ? this : null);
        // The bridge gets shareHandler, so share links posted by the page are handled on the
        // handler's thread and can update the menu there.
        mainWebView.addJavascriptInterface(new JavaScriptInterface(shareHandler), JS_INTERFACE);
        mainWebView.getSettings().setAllowContentAccess(true);
        mainWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        mainWebView.getSettings().setUseWideViewPort(true);
        // The cache flag comes from the arguments. When true, cached content is used before the
        // network; when false or absent, nothing is served from cache.
        if (getArguments() != null && getArguments().getBoolean("INTENT_ID_WEBVIEW_USE_CACHE_ID", false)) {
            mainWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            mainWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // setLayerType only exists from Honeycomb on, so older devices keep the default layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mainWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        CLog.d(getClass().getSimpleName() + " loading: " + loadingUrl);
        mainWebView.loadUrl(loadingUrl);

        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_webview, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Both items stay hidden until the page's callbacks have set their flags.
        menu.findItem(R.id.item_share).setVisible(isSomethingToShare);
        menu.findItem(R.id.item_logout).setVisible(isLogoutActivated);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandled;

        switch (item.getItemId()) {

            // The action-bar up arrow follows the same path as the back key, so web-history
            // navigation applies here too.
            case android.R.id.home:
                onBackButton();
                isHandled = true;
                break;

            case R.id.item_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getString(R.string.msg_logout));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Logout is carried out by running the page's own logout script in the web
                        // view.
                        mainWebView.logout("VWNW.logOut()");
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss(); // User cancelled the dialog
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                isHandled = true;
                break;

            case R.id.item_share:
                // With a null or empty share URL, the item is still reported as handled but
                // nothing opens.
                if (sharingUrl != null && sharingUrl.length() > 0) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingUrl);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_through)));
                }

                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    @Override
    public void onResume() {
        super.onResume();
        isWebViewOnForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isWebViewOnForeground = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the loading indicator and brings the bottom bar back, so neither carries over
        // after this view is torn down.
        super.removeLoading();
        this.showBottomBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(pushNotificationReceiver);
    }

    // UICallbacks (UI modifications)
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void addLoading() {
        super.addLoading();
    }

    @Override
    public void removeLoading() {
        super.removeLoading();
    }

    /**
     * Runs the page's getShareLink script. The Share item appears only once shareHandler has
     * received a URL.
     */
    public void checkShareButton() {
        if (mainWebView != null) {
            mainWebView.loadUrl("javascript:MINJUS.getShareLink(0);");
        }
    }

    @Override
    public void showBackButton() {
        if (getActivity() != null && getActivity().getActionBar() != null) {
            // The up arrow is shown only while the web view has an earlier page to return to.
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(mainWebView.canGoBack());
        }
    }

    public boolean isWebBack() {
        // Calling equals on the constant makes an unset (null) backButtonType count as not
        // "webback".
        return "webback".equals(backButtonType);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mainWebView != null) {
            // Queues a redraw of the web view after rotation or another configuration change.
            mainWebView.postInvalidate();
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setCalendarAppointment(String dateDebut, String dateFin, String annonce, String description, String lieu) {

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, annonce);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, lieu);

        // A date without a time part sets no begin or end time.
        String[] splittedDateTime = dateDebut.split(" ");
        // A value with a space gives a date part split on '-' and a time part split on ':'. For
        // example "Y-M-D h:m:s" yields three date tokens and three time tokens. The first two time
        // tokens are passed on and the seconds are ignored.
        String[] splittedDate = splittedDateTime[0].split("-");
        String[] splittedTime = splittedDateTime.length > 1 ? splittedDateTime[1].split(":") : new String[0];
        // The begin time is set only when the date has exactly three tokens and the time has at
        // least two. Otherwise the calendar editor opens without a begin time.
        if (splittedDate.length == 3 && splittedTime.length >= 2) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Utils.getDateFromTokens(splittedDate[0], splittedDate[1], splittedDate[2], splittedTime[0], splittedTime[1]));
        }

        // The end value is parsed the same way and is skipped under the same conditions.
        splittedDateTime = dateFin.split(" ");
        splittedDate = splittedDateTime[0].split("-");
        splittedTime = splittedDateTime.length > 1 ? splittedDateTime[1].split(":") : new String[0];
        if (splittedDate.length == 3 && splittedTime.length >= 2) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Utils.getDateFromTokens(splittedDate[0], splittedDate[1], splittedDate[2], splittedTime[0], splittedTime[1]));
        }

        startActivity(intent);
    }

    @Override
    public void showBackButton(String type, boolean isActivated) {
        backButtonType = type;
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(isActivated);
        }
    }

    @Override
    public void showLogoutButton(boolean isActivated) {
        // The flag is stored first, so the menu rebuild that follows can read it in
        // onPrepareOptionsMenu.
        isLogoutActivated = isActivated;
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public String getDeviceToken() {
        // FirebaseInstanceId.getToken returns null while no token has been generated yet, so the
        // page may receive null.
        return FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    public void sendEmail(String emailUrl) {
        // MailTo.parse expects a mailto: URI. The recipient, subject, CC and body are copied into
        // a plain-text ACTION_SEND intent.
        MailTo mt = MailTo.parse(emailUrl);
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
        // When there is no CC, a null extra is put instead of an array containing null.
        i.putExtra(android.content.Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
        i.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.err_browser));
        }
    }

    @Override
    public void displayPhoneDial(String phoneNo) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The string is parsed as a URI, so it must carry its tel: scheme. ACTION_DIAL only opens
        // the dialer and does not place the call.
        intent.setData(Uri.parse(phoneNo));
        // A device without a phone app, such as a tablet, has nothing to dial with.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.err_browser));
        }
    }

    @Override
    public void downloadFile(String url) {

        // A fresh task is created for every request, because an AsyncTask instance can be executed
        // only once.
        FileDownloader downloader = new FileDownloader(url);
        downloader.execute();

    }

    public static boolean isMappLoadedAndActive() {
        return isMAppLoaded && isWebViewOnForeground;
    }

    public void onBackButton() {

        // In "webback" mode the web history is stepped back when possible, and nothing happens at
        // its start. Otherwise a synthetic back key-down is sent to the activity.
        if (isWebBack()) {
            if (mainWebView.canGoBack()) {
                mainWebView.goBack();
            }
        } else {

            getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
    }

    @Override
    public void loadPushNotificationParameter() {

        if (pushNotification != null) {
            // The "EF" placeholder in the template is replaced by the escaped JSON. This keeps
            // quotes inside the JSON from closing the single-quoted JavaScript string.
            mainWebView.loadPushNotification("VWNW.redirect('EF')".replace("EF", escapeJsString(pushNotification.getEfJson().toString())));
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * onPreExecute shows a cancelable dialog on the UI thread, doInBackground fetches the file
     * into the cache, and onPostExecute opens it. Cancelling the dialog does not stop the
     * transfer; it only sets canceled, which stops the file from being opened.
     */
    public class FileDownloader extends AsyncTask<Void, Integer, Void> {

        private String url;
        private boolean canceled = false;
        private ProgressDialog progressDialog;
        private String filePath;

        public FileDownloader(String _url) {
            url = _url;
            canceled = false;
        }

        @Override
        protected void onPreExecute() {
            // The last three arguments make the dialog indeterminate and cancelable, and tie its
            // cancel action to the canceled flag.
            progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.downloading), true, true, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    canceled = true;
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // The file name is everything after the URL's last slash, with '+' replaced by
                // '_'. For example, .../docs/a+b.pdf is stored as a_b.pdf, and any query string
                // stays part of the name.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                fileName = fileName.replace("+", "_");

                File dir = new File(getContext().getCacheDir(), "documents");

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File file = new File(dir, fileName);
                filePath = file.getPath();

                // Integer division to kilobytes makes any file under 1024 bytes count as 0.
                long file_size = file.length() / 1024;

                // A cached file of 1 KB or more is reused without downloading. A missing or
                // smaller file is fetched again.
                if (!file.exists() || file_size <= 0) {
                    downloadFile(url, filePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            removeLoading();
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            // Nothing opens once the fragment is left; a failed download, or a task that failed
            // before it named the file, leaves no file to open.
            if (!canceled && isAdded()) {
                if (filePath != null && new File(filePath).exists()) {
                    openFile();
                } else {
                    showToast(getString(R.string.err_request_error));
                }
            }
        }

        private void openFile() {
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            Uri fileUri = FileProvider.getUriForFile(getContext(), "rijksoverheid.minvenj.fileprovider", new File(filePath));

            String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
            // An unknown or empty extension gives a null MIME type, and the viewer intent is then
            // sent without a type.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The read grant lets the receiving app open the content URI without access to the
            // cache dir itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no viewer exists, PDF and MP3 files get a dialog with a store link. Other
                // types are only logged.
                if (filePath.toLowerCase(Locale.ENGLISH).endsWith(".pdf") == true)
                    onNoAppInstalledDialog(getString(R.string.err_no_app_installed), getString(R.string.err_adobe), "https://play.google.com/store/apps/details?id=com.google.android.apps.pdfviewer&hl=nl");
                else if (filePath.toLowerCase(Locale.ENGLISH).endsWith(".mp3")) {
                    onNoAppInstalledDialog(getString(R.string.err_no_app_installed), getString(R.string.err_music), "https://play.google.com/store/apps/details?id=com.doubleTwist.androidPlayer");
                } else {
                    CLog.e("filetype not supported");
                }
            } catch (Exception e) {
                CLog.e("filetype not supported");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                // Shows the count passed to publishProgress as kilobytes downloaded.
                progressDialog.setMessage(values[0] + " Kbs "
                        + getActivity().getResources().getString(R.string.downloaded));
            }
        }

        /**
         * Streams the response to the target path in 1024-byte chunks. The loop ends when read
         * returns -1 at the end of the stream.
         */
        private void downloadFile(String from, String to) {
            try {
                // (1) Create a URL
                URL url_ = new URL(from);
                // (2) Create a HTTP connection
                HttpURLConnection c = (HttpURLConnection) url_.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                // (3) Prepare output file and input streams
                FileOutputStream fos = new FileOutputStream(to);
                InputStream input = c.getInputStream();
                byte[] buffer = new byte[1024];
                for (int len; (len = input.read(buffer)) > 0; ) {
                    fos.write(buffer, 0, len);
                }
                // (4) Close output stream
                fos.close();
            } catch (MalformedURLException e) {
                // (1) MalformedURLException
                e.printStackTrace();
            } catch (IOException e) {
                // (2) IOException: a partial or empty file is not kept
                e.printStackTrace();
                // Deleting the partial file means doInBackground downloads again next time, and
                // onPostExecute finds no file and shows the error toast.
                new File(to).delete();
            }
        }
    }

    /**
     * Delivers push notifications that arrive while this fragment is registered. Each one is
     * turned into the same escaped redirect script that loadPushNotificationParameter uses.
     */
    public class PushNotificationBroadcastReceiver extends BroadcastReceiver {

        public static final String PUSH_NOTIFICATION_BROAD_CAST = "net.cytenix.minjus.PushNotificationBroadcast";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without extras are ignored. Otherwise the notification is read from the same
            // key that onCreateView reads from the arguments.
            if (intent.getExtras() != null) {
                PushNotification pushNotification = intent.getParcelableExtra("com.cytenix.minjus.push_notification");
                mainWebView.loadPushNotification("VWNW.redirect('EF')".replace("EF", escapeJsString(pushNotification.getEfJson().toString())));
            }
        }

    }
}
