/* Stand-in for the FCM service: a delivered com.google.firebase.MESSAGING_EVENT intent (extra "from", the rest
   as string data) reaches onMessageReceived. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) { }

    /**
     * Never called by this stub; Firebase calls it when the server has deleted pending messages.
     */
    public void onDeletedMessages() { }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            Map<String, String> data = new HashMap<>();
            for (String k : extras.keySet())
                if (!k.equals("from")) data.put(k, String.valueOf(extras.get(k)));
            onMessageReceived(new RemoteMessage(extras.getString("from"), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
