/*
 * Receives Firebase Cloud Messaging pushes and logs the data payload as JSON. A notification
 * payload's body is logged along with the current thread name, then rebroadcast within the app
 * under an action string. The data payload is logged but never forwarded.
 */
package com.solrorel.fcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.smart.data.Nson;

public class FCMMessagingService extends FirebaseMessagingService {
    public FCMMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Nson body = null;


            if (remoteMessage.getData() != null) {
               // Wraps the key/value map in Nson so it can be logged as a single JSON string.
               body = new Nson(remoteMessage.getData());
                Log.i("FirebasegetData", body.toJson());
            }

            if (remoteMessage.getNotification() != null) {
                Log.i("FirebasegetNotification", String.valueOf(remoteMessage.getNotification().getBody()));
                Log.i("FirebasegetThread", Thread.currentThread().getName());

                Intent mIntent = new Intent();
                // Receivers listening for this action read the text from "body" and find
                // "notification" in "action". Only this app's own receivers get it.
                mIntent.setAction("com.nikita.generator.service");
                mIntent.setPackage(getPackageName());
                mIntent.putExtra("body", remoteMessage.getNotification().getBody());
                mIntent.putExtra("action", "notification");
                sendBroadcast(mIntent);

            }




        // Logged for every message, whether or not it carried data or a notification.
        Log.i("FirebasegetMessaging", "Messaging");
    }
}
