// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), written from this app's
// calls (getInstance().getToken()). A plain stand-in: there is no token without Google's servers,
// so getToken() returns null.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
