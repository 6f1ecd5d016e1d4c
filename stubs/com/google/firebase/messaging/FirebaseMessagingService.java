// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging): no Firebase
// backend is reachable here, so a message arrives as an Intent with action com.google.firebase.MESSAGING_EVENT
// that starts the service; as the real service does, it hands each message to onMessageReceived on a background
// thread and stops itself once the messages it was started for are handled.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
  static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent == null || !ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
      stopSelfResult(startId);
      return START_NOT_STICKY;
    }
    executor.execute(() -> {
      try {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
      } finally {
        stopSelfResult(startId);
      }
    });
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    executor.shutdown();
    super.onDestroy();
  }

  public void onMessageReceived(RemoteMessage message) {
  }
}
