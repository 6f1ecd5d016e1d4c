// Stand-in for the Flutter engine's BinaryMessenger (io.flutter.plugin.common): raw messages on named channels.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
  default void send(String channel, ByteBuffer message) {
    send(channel, message, null);
  }

  void send(String channel, ByteBuffer message, BinaryReply callback);

  /** A null handler removes the channel's handler; messages to it are then answered with null. */
  void setMessageHandler(String channel, BinaryMessageHandler handler);

  interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
  }

  interface BinaryReply {
    void reply(ByteBuffer reply);
  }
}
