/*
 * When Firebase reports a new registration token, onTokenRefresh reads it and saves it twice:
 * through SharedPrefFireBaseId and under the key "firebasetoken" in the app's default shared
 * preferences. Code reading either store therefore sees the latest token.
 */
package com.galbeno.newgolden_teacher_newdemo.Services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.galbeno.newgolden_teacher_newdemo.Classes.SharedPrefFireBaseId;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "Teacher_App";
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Logging the token refresh without the token itself
        Log.d(TAG, "Refreshed token received");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        SharedPrefFireBaseId sharedPrefFireBaseId = new SharedPrefFireBaseId(this);
        sharedPrefFireBaseId.setFirebaseId(refreshedToken);

        // commit() writes synchronously before the callback returns and replaces any earlier token
        // stored under the same key.
        editor.putString("firebasetoken", refreshedToken).commit();

    }
}
