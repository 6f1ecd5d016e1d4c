// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging): a message as the
// stand-in FirebaseMessagingService received it. The app reads none of its data.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
  public RemoteMessage(Bundle bundle) {
  }
}
