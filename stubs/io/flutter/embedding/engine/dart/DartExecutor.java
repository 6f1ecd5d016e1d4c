// Stand-in for the Flutter engine's DartExecutor (io.flutter.embedding.engine.dart). No Dart VM runs here: the
// executor is a pipe with two ends. getBinaryMessenger() is the app's end; getDartMessenger() is the Dart side's end,
// which tests and the start example use to play Dart. A message sent on one end reaches the handler set on the other
// end for that channel; delivery and replies are posted to the main Looper, as the engine does; a message with no
// handler on the other end is answered with null.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
  private final End appEnd = new End();
  private final End dartEnd = new End();

  public DartExecutor() {
    appEnd.peer = dartEnd;
    dartEnd.peer = appEnd;
  }

  public BinaryMessenger getBinaryMessenger() {
    return appEnd;
  }

  /** The Dart side's end of the pipe. */
  public BinaryMessenger getDartMessenger() {
    return dartEnd;
  }

  /** No Dart VM runs here: the Dart side is played through getDartMessenger(). */
  public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
  }

  @Override
  public void send(String channel, ByteBuffer message, BinaryReply callback) {
    appEnd.send(channel, message, callback);
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    appEnd.setMessageHandler(channel, handler);
  }

  private static ByteBuffer copy(ByteBuffer buffer) {
    if (buffer == null) {
      return null;
    }
    ByteBuffer source = buffer.duplicate();
    // An encoder may hand over a buffer still positioned at its end (as the engine accepts).
    if (source.position() != 0 && !source.hasRemaining()) {
      source.flip();
    }
    ByteBuffer out = ByteBuffer.allocate(source.remaining());
    out.put(source);
    out.flip();
    return out;
  }

  private static final class End implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private End peer;
    private Handler mainHandler;

    private synchronized Handler main() {
      if (mainHandler == null) {
        mainHandler = new Handler(Looper.getMainLooper());
      }
      return mainHandler;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
      ByteBuffer sent = copy(message);
      main().post(
          () -> {
            BinaryMessageHandler handler = peer.handlers.get(channel);
            if (handler == null) {
              if (callback != null) {
                callback.reply(null);
              }
              return;
            }
            handler.onMessage(
                sent,
                reply -> {
                  ByteBuffer answer = copy(reply);
                  if (callback != null) {
                    main().post(() -> callback.reply(answer));
                  }
                });
          });
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
      if (handler == null) {
        handlers.remove(channel);
      } else {
        handlers.put(channel, handler);
      }
    }
  }

  public static class DartEntrypoint {
    public static DartEntrypoint createDefault() {
      return new DartEntrypoint();
    }
  }
}
