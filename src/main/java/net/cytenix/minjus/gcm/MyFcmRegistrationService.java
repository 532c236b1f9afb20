/*
 * Fetches the current Firebase registration token and posts it as a URL-encoded form to the
 * backend's push subscription endpoint, along with the app name, the app version and the device
 * manufacturer, model and SDK level. The work runs in onHandleIntent on the IntentService worker
 * thread, so the blocking HTTP call stays off the main thread. The JSON reply's "code" field is
 * compared with "201" and the outcome is only logged. Any exception, such as a network or parsing
 * error, is logged as a failure and is neither rethrown nor retried.
 */
package net.cytenix.minjus.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import net.cytenix.minjus.io.comm.api.ApiConstants;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyFcmRegistrationService extends IntentService {

    /**
     * The name passed to super names the worker thread that runs onHandleIntent.
     */
    public MyFcmRegistrationService() {
        super(MyFcmRegistrationService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The token is passed on unchecked, so whatever getToken returns is what the form sends.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationIdToBackend(refreshedToken);
    }

    /**
     * Send the registration token to the backend of the application so the server can start
     * sending push messages to this device, and log whether the backend accepted it (code 201).
     * @param regId <code>String</code> with the new registration token
     */
    private void sendRegistrationIdToBackend(String regId) {
        CLog.v("Registration on backend");

        // With minjus.server unset this is the live host followed by /push/subscribe; with it set,
        // that server replaces the host.
        String regURL = ApiConstants.BASE_HOST_LIVE + ApiConstants.GCM_BACKEND_REGISTRATION;

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(regURL);
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<>(6);
            nameValuePairs.add(new BasicNameValuePair("appname", "Min. VenJ"));
            nameValuePairs.add(new BasicNameValuePair("appversion", String.valueOf(24)));
            nameValuePairs.add(new BasicNameValuePair("registration_id", regId));
            nameValuePairs.add(new BasicNameValuePair("devicename", Build.MANUFACTURER));
            nameValuePairs.add(new BasicNameValuePair("devicemodel", Build.MODEL));
            nameValuePairs.add(new BasicNameValuePair("deviceversion", String.valueOf(Build.VERSION.SDK_INT)));

            // UrlEncodedFormEntity can throw for an unsupported encoding, which lands in the catch
            // below.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            String responseString = Utils.convertStreamToString(response.getEntity().getContent());
            CLog.v("REGISTRATION RESULT: " + responseString);
            // A reply that is not a JSON object, or a getString call on a missing "code", throws
            // and is also logged as a failure.
            JSONObject rootObject = new JSONObject(responseString);
            String code = rootObject.getString("code");
            if (code != null && code.equals("201")) {
                CLog.v("Registration OK");
            } else {
                CLog.v("Registration failed");
            }
        } catch (Exception e) {
            CLog.v("Registration failed");
        }
    }
}
