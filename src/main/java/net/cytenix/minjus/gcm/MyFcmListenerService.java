package net.cytenix.minjus.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.cytenix.minjus.io.comm.api.ApiConstants;
import net.cytenix.minjus.model.dto.push.PushNotification;
import net.cytenix.minjus.ui.activities.MainNavActivity;
import net.cytenix.minjus.ui.fragments.WebViewGenericFragment;

import rijksoverheid.minvenj.R;

/**
 * Receives FCM messages. A push with "ef" data goes to an open mApp page by broadcast, and a
 * notification is posted for every message.
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Every notification uses this id, so a new push replaces the one on screen instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Notice that user could be using the app and so this push message should be forwarded to
        // the enabled Activities through a broadcast.
        // If no Activity is enabled, it will be forwarded to the MainNavActivity which will decide
        // to discard it or to launch the navigation to the corresponding Fragment.
        Map<String, String> data = message.getData();
        handlePushNotification(data);
    }

    /**
     * The "ef" and "message" values are cast to String, so any other value type under those keys
     * throws ClassCastException.
     */
    public void handlePushNotification(Map data) {
        PushNotification pushNotification = PushNotification
                .parsePushNotification(getApplicationContext(), (String) data.get("ef"), (String) data.get("message") );
        // The broadcast goes out only when the push has ef JSON and an mApp page is loaded and
        // active. Otherwise only the notification reaches the user.
        if (pushNotification.getEfJson() != null && WebViewGenericFragment.isMappLoadedAndActive()) {
            // There is a valid push notification from MINJUS and a Minjus Fragment is opened
            Intent pushIntent = new Intent();
            pushIntent.putExtra(ApiConstants.MAPP_PUSH_NOTIFICATION_PARAMETER, pushNotification);
            pushIntent.setAction(ApiConstants.GCM_PUSH_NOTIFICATION_BROADCAST_RECEIVER_TAG);
            getApplicationContext().sendBroadcast(pushIntent);

        }
        // The notification is posted in both cases. When the broadcast already delivered the push,
        // tapping it opens nothing.
        createNotification(pushNotification);
    }

    /**
     * Create and show a simple notification containing a bundle with the push notification information
     *
     */
    private void createNotification(final PushNotification pushNotification) {
        final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            final Context context = this;
            PendingIntent contentIntent;
            // No ef JSON means there is nothing to navigate to, and an active mApp already got the
            // broadcast. Either way the tap target is an Intent with no component.
            if (pushNotification.getEfJson() == null || WebViewGenericFragment.isMappLoadedAndActive()) {
                // Create empty PendingIntent
                Intent emptyIntent = new Intent();
                contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, emptyIntent, 0);
            } else {
                // There is a valid push notification from MINJUS and no mApp in use
                Intent intent = new Intent(this, net.cytenix.minjus.ui.activities.MainNavActivity.class);
                intent.putExtra(ApiConstants.MAPP_PUSH_NOTIFICATION_PARAMETER, pushNotification);
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0, so the
                // extra holds this push rather than an older one.
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            NotificationCompat.Builder notificationBuilder;

            // From API 26 a notification without a channel is not shown. Creating a channel that
            // already exists with the same id does not reset its user settings.
            if (Build.VERSION.SDK_INT >= 26) {
                String CHANNEL_ID = "rijksoverheid.minvenj";
                String CHANNEL_NAME = getString(R.string.app_name);

                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT);
                // VISIBILITY_SECRET hides the notification on a secure lock screen.
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

                nm.createNotificationChannel(channel);

                notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this);
            }

            notificationBuilder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_stat_action_about)
                    .setContentTitle(getString(R.string.notification_app_name))
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentText(pushNotification.getMessage())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(pushNotification.getMessage()));

            nm.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }
}
