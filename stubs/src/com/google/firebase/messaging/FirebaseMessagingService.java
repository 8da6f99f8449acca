// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), written from this
// app's calls. A plain stand-in: push needs Google's servers, so nothing delivers messages here;
// a test drives a subclass by calling onMessageReceived(new RemoteMessage(map)).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each incoming message; does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
