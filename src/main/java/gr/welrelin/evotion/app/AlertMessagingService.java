package gr.welrelin.evotion.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.util.Util;

/**
 * This class extends FirebaseMessagingService
 * The service is triggered after the "onMessageReceived" event and shows a system notification with the message that has been received from Evotion's web server.
 */
public class AlertMessagingService extends FirebaseMessagingService {

    private static final String TAG = "AlertMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().get("name"));
            // A data message may come without a notification part: then nothing is shown
            if (remoteMessage.getNotification() != null) {
                Util.sendNotification(remoteMessage.getNotification().getBody(),
                        remoteMessage.getNotification().getTitle(),
                        this);
            }
        }

        // Check if message contains a notification payload.
        else {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Util.sendNotification(remoteMessage.getNotification().getBody(),
                    remoteMessage.getNotification().getTitle(),
                    this);
        }

    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        Log.d(TAG, "onMessageSent: " + msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
        Log.e(TAG, "onSendError: " + msgId);
        Log.e(TAG, "Exception: " + e.toString());
    }
}
