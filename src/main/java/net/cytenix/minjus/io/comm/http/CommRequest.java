/*
 * Runs one HTTP GET or POST as an AsyncTask and hands the resulting bytes to a CustomParser.
 * doInBackground first tries the download cache, keyed by url and post body. If that fails, and
 * there is no network and the listener is an EmergencyParser, it reads a bundled asset. Otherwise
 * it calls doRequest up to four times until a non-null body arrives. A 200 response that the
 * listener does not flag as an error is written back to the cache when a lifespan above zero was
 * given. The ActivityCallback's loading indicator is turned on before the work and off afterwards,
 * and the context, callback and listener are dropped when the task ends.
 */
package net.cytenix.minjus.io.comm.http;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import net.cytenix.minjus.io.cache.DownloadCacheQueue;
import net.cytenix.minjus.io.common.ActivityCallback;
import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.io.exceptions.OfflineException;
import net.cytenix.minjus.io.parsers.EmergencyParser;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Constants;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

public class CommRequest extends AsyncTask<Object, Integer, byte[]> implements Constants {

    /**
     * A server that stalls while sending times out like one that never answers the connect.
     */
    private static final int TIMEOUT_READ = 20000;
    /**
     * With both timeouts at 20 s, one attempt can block about 20 s on connect and another 20 s on
     * each stalled read.
     */
    private static final int TIMEOUT_CONNECT = 20000;


    /**
     * Counts attempts, not extra retries: after the fourth failed doRequest call retried reaches 4
     * and the loop stops.
     */
    private static final int NUMBER_OF_MAX_RETRIES_IN_CASE_OF_TIMEOUT = 4;

    public static final String PREFIX_HTTPS = "https://";
    public static final String PREFIX_HTTP = "http://";

    /**
     * Receives every outcome through processIncomingData, which is called from doInBackground and
     * so on the worker thread, not the UI thread.
     */
    private CustomParser listener;

    private String url;
    private String postContent;

    private boolean persistResult = true;
    /**
     * A lifespan of 0 or less sets persistResult false, which skips both the cache read and the
     * cache write.
     */
    private long cacheLifespan = 0L;

    private Context context = null;
    private ActivityCallback callback = null;

    /**
     * Set by doRequest from the response code, or to 200 on the cache and asset paths; it decides
     * caching and is passed to the listener.
     */
    private int status;

    /**
     * Reset at the start of each doRequest call, so the logged duration covers one attempt only.
     */
    private long startTime;

    /**
     * Keeps every instance going through the public constructor, which starts the task itself.
     */
    private CommRequest() {};

    /**
     * The constructor calls execute(), so callers must not execute it again, and under AsyncTask
     * rules it must be built on the UI thread.
     */
    public CommRequest(ActivityCallback _callback, String _url, String _postContent, CustomParser _listener, Context _context, long cacheLifespan) {
        this.context = _context;
        this.callback = _callback;
        this.listener = _listener;
        this.postContent = _postContent;
        this.url = _url;
        this.cacheLifespan = cacheLifespan;
        this.persistResult = (cacheLifespan > 0);
        CLog.v("Post Content: "+_postContent);
        CLog.v("Url: "+_url);
        execute();
    }

    /**
     * Reads and writes both build the key from the same url and post body, so a cache hit needs
     * the same pair.
     */
    private String getStorageString(String url, String personalizedString) {
        return DownloadCacheQueue.getStorageString(url, personalizedString);
    }

    /**
     * Runs on the UI thread before doInBackground, which is where the loading indicator is
     * switched on.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        addLoading();
    };

    @Override
    protected byte[] doInBackground(Object... params) {
        CLog.v("CommManagerRequest.doInBackground()");
        byte[] result = null;

        // Serve the result from the cache when it is persisted
        if (persistResult) {
            try {
                // Any exception from the lookup or read is only logged, and the request falls
                // through to the asset check and the network.
                FileInputStream is = DownloadCacheQueue.getFile(getStorageString(url, postContent), context);
                result = Utils.convertInputStreamToByteArray(is);
                status = HttpURLConnection.HTTP_OK;
                // A cache hit is delivered and returned at once, so there is no network call and
                // no cache write.
                listener.processIncomingData(result, status);
                return result;
            } catch (Exception e) {
                CLog.w("CommRequest.doInBackground() using network connection due to exception when using cache: " + e.getLocalizedMessage());
            }
        }
        try {
            // Without a network connection the emergency section is read from the bundled assets
            if (!Utils.isNetworkAvailable(context) && listener instanceof EmergencyParser) {
                CLog.d("using emergency contacts from assets, OFFLINE MODE");
                InputStream is = context.getAssets().open("noodnummer.json");
                result = Utils.convertInputStreamToByteArray(is);
                status = HttpURLConnection.HTTP_OK;
                listener.processIncomingData(result, status);
                return result;
            }
        } catch (Exception e) {
            CLog.w("CommRequest.doInBackground() using network connection due to exception when using offline section cache: " + e.getLocalizedMessage());
        }
        int retried = 0;
        boolean retry = true;
        boolean allright = false;
        while (retry) {
            Exception exception = null;
            try {
                // Only a null body counts as failure; a non-200 reply with no error body gives an
                // empty array, which ends the loop without a retry.
                result = doRequest(url, postContent);
                if (result == null) {
                    throw new Exception("Empty response for url: " + url);
                } else {
                    allright = true;
                }
            } catch (Exception e) {
                exception = e;
            }
            ++retried;
            // This reduces to allright || retried >= 4. Example: if attempts 1 and 2 throw and
            // attempt 3 succeeds, the loop ends with retried 3 and nothing is reported.
            if (allright || (!allright && retried >= NUMBER_OF_MAX_RETRIES_IN_CASE_OF_TIMEOUT)) {
                retry = false;
                // Report the last failure to the listener
                if (exception != null) {
                    result = null;
                    if (exception instanceof OfflineException)
                        listener.setOffline(true);
                    else
                        listener.setErrorMessage(exception.getMessage());
                }
            }
            if (retry) CLog.w("retrying...");
        }
        if (result == null || result.length == 0) {
            CLog.e("ERROR: Empty response from server");
        }
        // Caching needs a non-empty body, a positive lifespan, status 200 and hasError false, so
        // error bodies from other codes are never stored.
        if (result != null && result.length > 0 && persistResult && status == HttpURLConnection.HTTP_OK) {
            try {
                if (!listener.hasError(result))
                    DownloadCacheQueue.add(getStorageString(url,postContent), context, result, cacheLifespan);
            } catch (Exception e) {
                CLog.w("CommRequest.doInBackground() not adding to cache due to exception: "+e.getLocalizedMessage());
            }
        }
        // Called even after all attempts failed, with result null, so processIncomingData must
        // accept null; status is whatever the last response set.
        listener.processIncomingData(result, status);

        return result;
    }

    /**
     * Runs on the UI thread after doInBackground; clearing the references stops the finished task
     * from holding the Activity context.
     */
    protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);
        removeLoading();
        this.context = null;
        this.callback = null;
        this.listener = null;
    };

    /**
     * Function to be called when setting loading animation on
     */
    private void addLoading() {
        // With a null callback the request runs without any loading indicator.
        if(this.callback!=null)
            this.callback.addLoading();
    }

    /**
     * Function to be called when setting loading animation off
     */
    private void removeLoading() {
        if (this.callback != null)
            this.callback.removeLoading();
    }

    /**
     * Returns the response body or, for non-200 codes, the error body (empty when there is none).
     * An unknown host becomes OfflineException. Any other IOException, a socket timeout and the
     * malformed-url one thrown below included, is logged and rethrown.
     */
    public byte[] doRequest(String urlLink, String content) throws Exception {
        startTime = System.currentTimeMillis();
        byte[] result = null;
        try {
            URL url = new URL(urlLink);
            HttpURLConnection con = null;

            // The cast only differs in type; both branches open the connection from the same URL.
            if (urlLink.startsWith(PREFIX_HTTP)) {
                con = (HttpURLConnection)url.openConnection();
            } else if (urlLink.startsWith(PREFIX_HTTPS)) {
                con = (HttpsURLConnection)url.openConnection();
            } else {
                throw new MalformedURLException("CommRequest.doRequest(): Malformed url: "+urlLink);
            }
            con.setReadTimeout(TIMEOUT_READ);
            con.setConnectTimeout(TIMEOUT_CONNECT);
            // Any non-null content, even an empty string, makes the request a POST.
            if (content != null) {
                con.setRequestMethod("POST");
            } else {
                con.setRequestMethod("GET");
            }

            // Every request, GET or POST, carries the API-VERSION header with value 3.
            con.setRequestProperty("API-VERSION", "3");
            con.setDoInput(true);
            if (content != null) {
                con.setDoOutput(true);
                OutputStream oStrm = null;
                if (urlLink.startsWith(PREFIX_HTTP)) {
                    oStrm = con.getOutputStream();
                } else {
                    oStrm = ((HttpsURLConnection)con).getOutputStream();
                }
                // The body is encoded with the platform default charset via getBytes().
                oStrm.write(content.getBytes());
                oStrm.flush();
            }

            // Writing the body has already connected a POST, and connect() on an open connection
            // is ignored; getResponseCode drives the exchange.
            con.connect();
            status = con.getResponseCode();
            CLog.v("response code: "+status);
            InputStream is = null;
            // Only 200 reads the input stream; any other code, 201 or 404 alike, reads the error
            // stream, which is null when the server sent no body.
            switch (con.getResponseCode()) {
                case HttpURLConnection.HTTP_OK :
                    is = con.getInputStream();
                    result = convertInputStreamToByteArray(is);
                    break;
                default:
                    is = con.getErrorStream();
                    result = is == null ? new byte[0] : convertInputStreamToByteArray(is);
                    break;
            }
        } catch (SocketTimeoutException ste) {
            CLog.w("SocketTimeoutException");
            throw ste;
        } catch (UnknownHostException uhe) {
            // These catches must stay before IOException because both exceptions are its
            // subclasses.
            throw new OfflineException(context.getString(R.string.err_offline));
        } catch (IOException e) {
            CLog.e("CommRequest.doRequest(): "+e.getMessage());
            throw e;
        }

        long duration = System.currentTimeMillis()-startTime;
        // Integer division logs whole seconds, e.g. 1999 ms is logged as 1.
        CLog.i("Request took "+(duration/1000)+" secs for url: "+urlLink);
        return result;
    }

    /**
     * Copies the stream in 16 KB chunks until read returns -1; an empty stream yields a
     * zero-length array.
     */
    private byte[] convertInputStreamToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[16384];

        while ((nRead = is.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();
        return buffer.toByteArray();
    }

}
