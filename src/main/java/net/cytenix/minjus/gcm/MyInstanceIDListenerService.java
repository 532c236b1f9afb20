/*
 * Starts MyFcmRegistrationService whenever Firebase refreshes the token, so the backend receives
 * the new one.
 */
package net.cytenix.minjus.gcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, MyFcmRegistrationService.class);
        startService(intent);
    }
}
