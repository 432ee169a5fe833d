/*
 * Receives Firebase Cloud Messaging callbacks and turns each incoming notification payload into a
 * local system notification that opens MainActivity when tapped. onMessageReceived takes the title
 * and body and passes them to sendNotification. sendNotification builds the intent, makes sure the
 * channel exists and posts the notification.
 */
package eu.soldenix.vibcloud_pro.services.fcm;

import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eu.soldenix.vibcloud_pro.MainActivity;
import eu.soldenix.vibcloud_pro.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * A single fixed id, so each new notification replaces the one still showing instead of
     * stacking beside it.
     */
    private static final int NOTIFICATION_ID = 11223;

    private void sendNotification(final String title, final String body) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 and an equal intent on every call, so the system hands back the same
        // PendingIntent each time. FLAG_IMMUTABLE keeps whoever fires it from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)

                .setSmallIcon(R.mipmap.ic_launcher_round)

                .setContentTitle(title)
                .setContentText(body)

                .setAutoCancel(true)
                .setSound(defaultUri)

                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

        notificationManager.createNotificationChannel(notificationChannel); // if channel exists already then don't do anything.

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // check if message contains a notification payload
        if (remoteMessage.getNotification() != null) {

            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();

            sendNotification(title, body);
        }

    }

    @Override
    public void onNewToken(String token) {
        // The new token is not stored or sent anywhere; only the base class receives it.
        super.onNewToken(token);
    }

}
