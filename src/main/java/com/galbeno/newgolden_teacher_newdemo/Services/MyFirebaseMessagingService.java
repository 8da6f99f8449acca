/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * SplashActivity. onMessageReceived takes title, body and subtitle from the data payload when it
 * has entries, and otherwise from the notification part. It then hands them to sendNotification,
 * which plays the default sound, sets a "notification" flag in default shared preferences and
 * posts the notification. The preferences editor is shared state: onMessageReceived assigns it
 * before calling sendNotification, which uses it without creating it. A message with neither a
 * data payload nor a notification part produces nothing.
 */
package com.galbeno.newgolden_teacher_newdemo.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galbeno.newgolden_teacher_newdemo.Activity.SplashActivity;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    DateFormat dateFormat, dateFormat1;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    List<Address> addresses;
    Date date, date1;
    Geocoder geocoder;
    private static final int MISSED_CALL_TYPE = 0;


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // If the application is in the foreground handle both data and notification messages here.
        // Also if you intend on generating your own notifications as a result of a received FCM
        // message, here is where that should be initiated. See sendNotification method below.

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Reassigned on every message, before either branch below reaches sendNotification.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();


        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


        // The data payload wins: if a message carries both data and a notification part, only the
        // data keys are used. A missing title or message key gives null, which the "" +
        // concatenation turns into the text "null". The subtitle is passed unchanged and may be
        // null.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            String title = remoteMessage.getData().get("title");
            String messagebody = remoteMessage.getData().get("message");
            String subtitle = remoteMessage.getData().get("subtitle");

            sendNotification("" + title, "" + messagebody, subtitle);


        } else if (remoteMessage.getNotification() != null) {

            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String title = remoteMessage.getNotification().getTitle();
            String messagebody = remoteMessage.getNotification().getBody();
            // The data map is empty in this branch, so subtitle is always null here.
            String subtitle = remoteMessage.getData().get("subtitle");
            sendNotification(title, messagebody, subtitle);

        }


    }


    private void sendNotification(String title, String messageBody, String subtitle) {
        // The low 32 bits of the current time serve as both the PendingIntent request code and the
        // notification id. Messages arriving in different milliseconds therefore get separate
        // notifications instead of replacing each other.
        int requestID = (int) System.currentTimeMillis();

        Intent intent = new Intent(this, SplashActivity.class);
        // If SplashActivity is already in the task, the activities above it are cleared before it
        // opens with the subtitle extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("subtitle", subtitle);
        // FLAG_ONE_SHOT lets this intent be sent only once, so only the first tap fires it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent,
                PendingIntent.FLAG_ONE_SHOT);


        // The flag "1" is committed before the notification is posted and stays set until other
        // code changes it.
        editor.putString("notification", "1").commit();

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), defaultSoundUri);
        r.play();
        NotificationCompat.Builder notificationBuilder = null;
        // Both branches create the builder the same way, and getNotificationIcon returns
        // R.drawable.logo too, so the small icon is the same on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(getNotificationIcon());
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.logo);
        }
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(messageBody);

        // The big text style lets the expanded notification show the whole body instead of one
        // truncated line.
        NotificationCompat.Style style = new NotificationCompat.BigTextStyle()
                .bigText(messageBody);
        notificationBuilder.setStyle(style);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setSound(defaultSoundUri);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(requestID, notificationBuilder.build());
    }


    private int getNotificationIcon() {
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.logo : R.drawable.logo;
    }


}
