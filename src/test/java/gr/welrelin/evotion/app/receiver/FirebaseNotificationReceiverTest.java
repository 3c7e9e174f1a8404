/*
 * Delivers a cloud-messaging broadcast carrying a notification title and body. It checks that the
 * message is stored with a timestamp taken during delivery and that it shows as the first row of
 * the notifications list, using NotificationsActivityTest's openList and row helpers.
 */
package gr.welrelin.evotion.app.receiver;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import gr.welrelin.evotion.AppTest;
import gr.welrelin.evotion.entity.NotificationMessage;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Util;

import static gr.welrelin.evotion.app.activity.NotificationsActivityTest.openList;
import static gr.welrelin.evotion.app.activity.NotificationsActivityTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FirebaseNotificationReceiverTest extends AppTest {

    @Test
    public void pushIsStoredAndListed() {
        // This time and the time after idling bound the stored timestamp.
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gcm.notification.title", "Noise alert")
                .putExtra("gcm.notification.body", "Protect your ears"));
        shadowOf(app.getMainLooper()).idle();

        NotificationMessage stored = Storage.getInstance().load(NotificationMessage.class).get(0);
        assertTrue(stored.getTimestamp() >= before && stored.getTimestamp() <= System.currentTimeMillis());
        ListView list = openList();
        // A row reads as title, "|", body, a newline and then the timestamp formatted by
        // Util.convertMillisToDate.
        assertEquals("Noise alert|Protect your ears\n" + Util.convertMillisToDate(stored.getTimestamp()), row(list, 0));
    }
}
