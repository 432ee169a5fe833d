/*
 * Starts MyFirebaseMessagingService with title and body extras in its start intent and checks that
 * the first notification posted carries both texts.
 */
package eu.soldenix.vibcloud_pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.soldenix.vibcloud_pro.services.fcm.MyFirebaseMessagingService;

//A push message reaching the messaging service (the stand-in delivers the title/body extras it is started with)
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void pushMessageShowsNotificationWithTitleAndBody() {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("title", "Route due").putExtra("body", "Route A is due today");
        // Create and then startCommand with flags 0 and start id 1 deliver the intent as a service
        // start; the notification is read straight afterwards with no waiting.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // The first notification in the shadow NotificationManager is the one checked.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Route due", shadowOf(notification).getContentTitle().toString());
        assertEquals("Route A is due today", shadowOf(notification).getContentText().toString());
    }
}
