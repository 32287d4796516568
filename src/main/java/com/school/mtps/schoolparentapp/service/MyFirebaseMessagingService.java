/*
 * Handles incoming push messages: a "showScreen" data value is saved through FCMDataHandler, an
 * "unreadMessageCount" value becomes the launcher badge number, and a message with a notification
 * part is posted as a system notification. The notification's text picks its target: a body
 * containing "Assignment" opens the Assignment activity, and any other body opens MainActivity.
 * Both posting methods use notification ID 0, so a new notification replaces the one still shown.
 * zzm reads the same two data keys from intent extras before handing the intent to the superclass,
 * and zzF only logs extras.
 */
package com.school.mtps.schoolparentapp.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.school.mtps.schoolparentapp.MainActivity;
import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.activities.Assignment;
import com.school.mtps.schoolparentapp.util.FCMDataHandler;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        // The notification part is read once and is null for data-only messages, so the log line
        // and the early return below both check it.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Log.e(TAG, "Notification Message Body: " + (notification != null ? notification.getBody() : null));
        Log.e(TAG, "Notification Message Data: " + remoteMessage.getData());
        if(remoteMessage.getData().containsKey("showScreen")){
            // Each message carrying this key overwrites the value saved before, so only the latest
            // screen name is kept.
            new FCMDataHandler(getApplicationContext()).setFCMData(remoteMessage.getData().get("showScreen"));
        }
        if(remoteMessage.getData().containsKey("unreadMessageCount")){
            // A value that is not a decimal integer makes parseInt throw NumberFormatException,
            // and the method ends before any notification is posted.
            int count = Integer.parseInt(remoteMessage.getData().get("unreadMessageCount"));
            Log.e(TAG, "Unread Count "+count);
            ShortcutBadger.applyCount(getApplicationContext(),count);
        }

        // A data-only message has no notification to post
        if (notification == null) {
            return;
        }
        // The match is case-sensitive: "New Assignment posted" opens Assignment, while "new
        // assignment posted" opens MainActivity.
        if(remoteMessage.getNotification().getBody().contains("Assignment")){
            Log.e("Enter", "Enter");
            sendNotificationAssignment(remoteMessage.getNotification().getBody());
        }else {
            sendNotification(remoteMessage.getNotification().getBody());
        }

    }
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed and it is
        // brought to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT makes this PendingIntent usable only once, so a second tap on the same
        // notification has no effect.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle("MTPS")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 0 is also used by sendNotificationAssignment, so whichever notification is
        // posted last replaces the other.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * This differs from sendNotification only in the target activity: Assignment instead of
     * MainActivity.
     */
    private void sendNotificationAssignment(String messageBody) {
        Intent intent = new Intent(this, Assignment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle("MTPS")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Reads showScreen and unreadMessageCount from the intent extras in the same way as
     * onMessageReceived. A non-numeric count throws here too.
     */
    @Override
    public void zzm(Intent intent) {
        if (intent.getExtras() != null) {
            Log.e(TAG, intent.getExtras().toString());
            if(intent.getStringExtra("showScreen")!=null){
                new FCMDataHandler(getApplicationContext()).setFCMData(intent.getStringExtra("showScreen"));
            }
            if(intent.getStringExtra("unreadMessageCount")!=null){
                int count = Integer.parseInt(intent.getStringExtra("unreadMessageCount"));
                Log.e(TAG, "Unread Count "+count);
                ShortcutBadger.applyCount(getApplicationContext(),count);
            }
        }
        // This call runs whether or not extras were present, so the superclass still receives
        // every intent.
        super.zzm(intent);
    }

    /**
     * Logs the extras with a "-" prefix and returns the superclass result unchanged.
     */
    @Override
    protected Intent zzF(Intent intent) {
        if (intent.getExtras() != null) {
            Log.e(TAG, "-" + intent.getExtras().toString());
        }
        return super.zzF(intent);
    }
}
