package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

// Stand-in for firebase-messaging's FirebaseMessagingService: a push is this service started with the message in the intent's extras.
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        zzm(zzF(intent));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected Intent zzF(Intent intent) {
        return intent;
    }

    public void zzm(Intent intent) {
        Bundle extras = intent.getExtras();
        onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
