// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging): no Firebase backend is
// reachable here, so the registration token is one generated on first request and kept for the process's life.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.UUID;

public class FirebaseMessaging {
  private static final FirebaseMessaging instance = new FirebaseMessaging();

  private String token;

  public static FirebaseMessaging getInstance() {
    return instance;
  }

  public synchronized Task<String> getToken() {
    if (token == null) token = UUID.randomUUID().toString().replace("-", "");
    TaskCompletionSource<String> source = new TaskCompletionSource<>();
    source.setResult(token);
    return source.getTask();
  }
}
