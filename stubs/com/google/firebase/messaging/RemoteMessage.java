// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging): a message as the
// stand-in FirebaseMessagingService received it, its data being the starting Intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle != null ? bundle : new Bundle();
  }
}
