/*
 * Checks the push path through AlertMessagingService. A notification message, sent as the same
 * broadcast Play services would send, is stored as a NotificationMessage and shown with a tap that
 * opens MainActivity. A data-only message shows nothing, and the send callbacks write to the log.
 * The service shows its notification from another thread, so shown() polls the NotificationManager
 * instead of asserting at once.
 */
package gr.welrelin.evotion.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.app.activity.MainActivity;
import gr.welrelin.evotion.entity.NotificationMessage;
import gr.welrelin.evotion.util.Storage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AlertMessagingServiceTest extends AppTest {

    private AlertMessagingService service() {
        return Robolectric.buildService(AlertMessagingService.class).create().get();
    }

    /** The notification that the service's worker thread shows */
    private static Notification shown(NotificationManager manager) {
        // Waits up to five seconds; if no notification has come by then, get(0) throws
        // IndexOutOfBoundsException and the test fails.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(manager).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void pushIsStoredAndShownAsANotificationOpeningTheHomeScreen() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row is title, body and an optional data field "name"; the second row checks that
        // the extra data does not keep the notification from being shown.
        String[][] pushes = {{"Fitting", "Your fitting is on Friday", null}, {"Noise", "Loud day yesterday", "reminder"}};
        for (String[] push : pushes) {
            // delivered as Play services delivers it; Android then starts the service that the receivers ask for
            shadowOf(app).clearStartedServices();
            // Clearing both between the two pushes means getNextStartedService and shown() see
            // only the current push's service and notification.
            manager.cancelAll();
            Intent broadcast = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                    .putExtra("gcm.notification.e", "1") // FCM's mark of a notification message
                    .putExtra("gcm.notification.title", push[0])
                    .putExtra("gcm.notification.body", push[1]);
            if (push[2] != null) {
                broadcast.putExtra("name", push[2]);
            }
            app.sendBroadcast(broadcast);
            // The broadcast's receivers run on the main looper; idling it lets them ask for the
            // service before the test reads the started service.
            shadowOf(Looper.getMainLooper()).idle();
            // The service is started with exactly the intent the receivers asked for, so the push
            // reaches it by the same route as on a device.
            Robolectric.buildService(AlertMessagingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

            Notification shown = shown(manager);
            assertEquals(push[0], shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(push[1], shown.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        List<NotificationMessage> stored = Storage.getInstance().load(NotificationMessage.class);
        // Both pushes are kept in the order they came, so index 1 is the second push.
        assertEquals(2, stored.size());
        assertEquals("Loud day yesterday", stored.get(1).getBody());
    }

    @Test
    public void aDataMessageWithoutNotificationShowsNothing() {
        service().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("name", "reminder").build());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void sentAndSendErrorsAreLogged() {
        service().onMessageSent("m1");
        service().onSendError("m2", new IllegalStateException("offline"));
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AlertMessagingService")) {
            log += item.msg + "\n";
        }
        // Each log entry is one line; the error call writes two, the id and then the exception's
        // toString.
        assertEquals("onMessageSent: m1\nonSendError: m2\nException: java.lang.IllegalStateException: offline\n", log);
    }
}
