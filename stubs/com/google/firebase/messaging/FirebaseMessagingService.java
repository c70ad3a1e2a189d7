// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging, not
// served by any registry). No Firebase backend is reached: a message arrives as an Intent started on
// the service (action com.google.firebase.MESSAGING_EVENT, the message's fields as string extras),
// a new token as an Intent with action NEW_TOKEN and the extra "token".
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Both callbacks run on the main thread inside onStartCommand in this stub, unlike
            // Firebase, which calls them on a background thread.
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
