/*
 * Connects Dart's NativeMainApi calls to a PigeonSupport.MainApi. setUp registers one channel per
 * method, named dev.flutter.pigeon.NativeMainApi.<method>, and all channels share one codec. Each
 * channel's handler calls the matching static handle method. That method unpacks arguments by
 * position from the incoming list, calls the api, and replies with a list whose first element is
 * the result, or null for methods with no result. Any Throwable from unpacking or from the call is
 * caught, and the reply becomes the list that PigeonSupport.wrapError builds instead.
 */
package app.nativemain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/**
 * Wrapper for the NativeMainApi host methods, responsible for processing messages from Dart.
 */

public final class NativeMainApiSetup  {
  /** The codec used by NativeMainApi. */
  public static @NonNull MessageCodec<Object> getCodec() {
    // NativeToolApiSetup.getCodec returns this same object. handleHandlePush casts its argument to
    // PushData, so the codec must be able to decode that type.
    return PigeonSupport.CodecHolder.codec;
  }

  /**
   * Sets the pattern every handler below follows: one reply per message, sent after the try block,
   * holding either the result list or the wrapError list. The message is ignored here because
   * ready takes no arguments.
   */
  public static void handleReady(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    // Starts empty, so add(0, …) makes a success reply a list with exactly one element.
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    // Kept outside the try so the reply is built and sent after the catch, never from inside it.
    Throwable __pigeon_error = null;
    try {
      api.ready();
      // A void call still replies [null], so a success reply is never an empty list.
      __pigeon_wrapped.add(0, null);
    }
    catch (Throwable exception) {
      // Catching Throwable turns Errors as well as exceptions into an error reply, instead of
      // letting them escape the channel handler.
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      // The whole success list is replaced, so a partly filled result is never sent alongside an
      // error.
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    // Sent on both the success and the error path. Without this call, the caller would get no
    // answer at all.
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  /**
   * getLaunchData clears the data as it reads it, so only the first call after a launch returns
   * the map and later calls return null.
   */
  public static void handleGetLaunchData(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // A null map is added as is, which gives [null].
      __pigeon_wrapped.add(0, api.getLaunchData());
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleHandlePush(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // Arguments arrive as a list in declaration order. A message that is not an ArrayList throws
      // ClassCastException here, and it is answered as an error.
      ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
      // An empty list makes get(0) throw, and that is caught like any other failure; a wrong
      // element type fails the cast the same way.
      PigeonSupport.PushData data = (PigeonSupport.PushData) args.get(0);
      // MainApiImpl.handlePush only launches a coroutine. With that api, [null] means the push was
      // accepted, not that it was handled.
      api.handlePush(data);
      __pigeon_wrapped.add(0, null);
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleIsNotifyEnabled(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // The Boolean is boxed into the list, so Dart sees [true] or [false].
      __pigeon_wrapped.add(0, api.isNotifyEnabled());
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleOpenNotificationSettings(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // If starting the settings activity throws, for example because no activity handles the
      // intent, Dart gets an error reply instead of [null].
      api.openNotificationSettings();
      __pigeon_wrapped.add(0, null);
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleOpenFullScreenIntentSettings(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // Follows the same path as openNotificationSettings with a different intent, so a failed
      // activity start also becomes an error reply.
      api.openFullScreenIntentSettings();
      __pigeon_wrapped.add(0, null);
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleAreAllChannelsEnabled(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      __pigeon_wrapped.add(0, api.areAllChannelsEnabled());
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleCanUseFullScreenIntent(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      __pigeon_wrapped.add(0, api.canUseFullScreenIntent());
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleHasAnyWidgets(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      __pigeon_wrapped.add(0, api.hasAnyWidgets());
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleIsPinSupported(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      __pigeon_wrapped.add(0, api.isPinSupported());
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleRequestPinWidget(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
      // Read as Number rather than Long, so any boxed integer type that comes out of decoding is
      // accepted. longValue then widens it; for example, an Integer 7 becomes 7L.
      Number id = (Number) args.get(0);
      // A null id skips the conversion and is passed on as null.
      api.requestPinWidget((id == null) ? null : id.longValue());
      __pigeon_wrapped.add(0, null);
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleSendUpdateBroadcasts(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // [null] only confirms that sendUpdateBroadcasts returned without throwing.
      api.sendUpdateBroadcasts();
      __pigeon_wrapped.add(0, null);
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleStartService(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // With MainApiImpl, this goes to WTService.startServiceSafely. Any exception that escapes it
      // reaches Dart as an error reply.
      api.startService();
      __pigeon_wrapped.add(0, null);
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleStopService(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // MainApiImpl stops the service by sending a broadcast, so [null] here does not mean the
      // service has already stopped.
      api.stopService();
      __pigeon_wrapped.add(0, null);
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleRequestToken(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // Nothing comes back to Dart through this reply; it is [null] as soon as requestToken
      // returns.
      api.requestToken();
      __pigeon_wrapped.add(0, null);
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleHasConsentString(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      __pigeon_wrapped.add(0, api.hasConsentString());
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleReportException(PigeonSupport.MainApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // Six positional arguments, in this order: the exception and information strings, a nullable
      // reason, the nonFatal flag, a nullable customKeysJson, and a nullable list of string maps
      // for stack frames. The order must match what the sender puts in the list.
      ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
      String exception = (String) args.get(0);
      String information = (String) args.get(1);
      String reason = (String) args.get(2);
      Boolean nonFatal = (Boolean) args.get(3);
      String customKeysJson = (String) args.get(4);
      // The generic cast is unchecked, so only the List type is verified at run time. A map
      // holding non-String values fails later, where its entries are read.
      List<Map<String, String>> stackTraceElements = (List<Map<String, String>>) args.get(5);
      // If reporting itself fails, the failure goes back to Dart as an error reply, not as another
      // crash report.
      api.reportException(exception, information, reason, nonFatal, customKeysJson, stackTraceElements);
      __pigeon_wrapped.add(0, null);
    }
    catch (Throwable exception) {
      // The catch parameter can reuse the name exception because the String exception declared
      // inside the try block is out of scope here.
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }

  /** Sets up an instance of `NativeMainApi` to handle messages through the `binaryMessenger`. */
  public static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable PigeonSupport.MainApi api) {
    {
      // Each block creates a separate channel on the same messenger. Dart reaches this handler
      // only through this exact name.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.ready", getCodec());
      // A null api unregisters the handler rather than skipping the block, so setUp(messenger,
      // null) detaches a MainApi set earlier from every channel.
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleReady(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.getLaunchData", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleGetLaunchData(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // This channel's messages carry a PushData object, which the shared codec has to decode.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.handlePush", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleHandlePush(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.isNotifyEnabled", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleIsNotifyEnabled(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.openNotificationSettings", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleOpenNotificationSettings(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.openFullScreenIntentSettings", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleOpenFullScreenIntentSettings(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.areAllChannelsEnabled", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleAreAllChannelsEnabled(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.canUseFullScreenIntent", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleCanUseFullScreenIntent(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.hasAnyWidgets", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleHasAnyWidgets(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.isPinSupported", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleIsPinSupported(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.requestPinWidget", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleRequestPinWidget(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.sendUpdateBroadcasts", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleSendUpdateBroadcasts(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.startService", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleStartService(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.stopService", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleStopService(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.requestToken", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleRequestToken(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.hasConsentString", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleHasConsentString(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // Last MainApi channel. A method added to MainApi needs its own handle method and a block
      // here, or Dart's calls to it find no handler.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeMainApi.reportException", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleReportException(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
