// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), written from this app's
// calls. A plain stand-in: tokens come from Google's servers, so onTokenRefresh is only called by
// whoever drives the service.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token changes; does nothing unless overridden. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
