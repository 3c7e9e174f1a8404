package gr.welrelin.evotion.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.app.activity.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AlertMessagingServiceTest extends AppTest {

    private AlertMessagingService service() {
        return Robolectric.buildService(AlertMessagingService.class).create().get();
    }

    @Test
    public void pushShowsANotificationOpeningTheHomeScreen() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String data : new String[]{null, "reminder"}) {
            Bundle push = new Bundle();
            push.putString("gcm.n.e", "1"); // FCM's mark of a notification message
            push.putString("gcm.notification.title", "Title " + data);
            push.putString("gcm.notification.body", "Body " + data);
            if (data != null) {
                push.putString("name", data);
            }
            service().onMessageReceived(new RemoteMessage(push));

            Notification shown = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("Title " + data, shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Body " + data, shown.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void sentAndSendErrorsAreLogged() {
        service().onMessageSent("m1");
        service().onSendError("m2", new IllegalStateException("offline"));
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AlertMessagingService")) {
            log += item.msg + "\n";
        }
        assertEquals("onMessageSent: m1\nonSendError: m2\nException: java.lang.IllegalStateException: offline\n", log);
    }
}
