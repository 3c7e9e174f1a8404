/*
 * Stores each incoming push notification's title and body, read from the gcm.notification extras,
 * as a NotificationMessage stamped with the current time. Broadcasts without extras are ignored,
 * and a missing title or body leaves that field null.
 */
package gr.welrelin.evotion.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import gr.welrelin.evotion.entity.NotificationMessage;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Util;

public class FirebaseNotificationReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "NotificationReceiver";

    private static final String TITLE_KEY = "gcm.notification.title";
    private static final String BODY_KEY = "gcm.notification.body";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        if (intent.getExtras() != null) {
            NotificationMessage notification = new NotificationMessage();
            notification.setBody(intent.getExtras().getString(BODY_KEY));
            notification.setTitle(intent.getExtras().getString(TITLE_KEY));
            // The timestamp is the time the broadcast was received here.
            notification.setTimestamp(Util.currentTimestamp());

            Storage.getInstance().insert(notification);
        }
    }
}
