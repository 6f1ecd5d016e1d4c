/*
 * Connects Dart-side calls to a native PigeonSupport.Api implementation over Flutter
 * BasicMessageChannels. setUp opens one channel per operation under the
 * "dev.flutter.pigeon.NativeUpApi." prefix, all built with the codec from getCodec. It installs a
 * lambda that forwards each decoded message to the matching handle method, or clears every handler
 * when api is null. Each handler reads its arguments by position, turns any Number into a Long
 * (null stays null) and calls the api. It then replies with a one-element list holding null on
 * success, or with the list built by PigeonSupport.wrapError if the api call throws.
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
 * Wrapper for host method responsible for processing messages from Dart.
 */

public final class NativeUpApiSetup  {
  /** The codec used by NativeUpApi. */
  public static @NonNull MessageCodec<Object> getCodec() {
    // setUp passes this same codec to every channel it creates, so every operation decodes its
    // argument list the same way.
    return PigeonSupport.CodecHolder.codec;
  }

  /**
   * Expects the message to be a two-element list, [eventName, eventParams], in the order the Dart
   * side sends them. The casts and index reads run before the try block, so only exceptions thrown
   * by api.onEv are turned into an error reply.
   */
  public static void handleOnEv(PigeonSupport.Api api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    // The codec delivers the arguments as a list, and the unchecked cast relies on that. An index
    // shift on the Dart side would put the wrong value into each slot here.
    ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
    String eventName = (String) args.get(0);
    Map<String, Object> eventParams = (Map<String, Object>) args.get(1);
    Throwable __pigeon_error = null;
    try {
      
      api.onEv(eventName, eventParams);
      // Adding at index 0 of the empty list yields [null], the success reply for an operation with
      // no return value. This runs only if onEv returned normally.
      __pigeon_wrapped.add(0, null);
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      // The success list is replaced outright rather than appended to. If the api threw, the list
      // is still empty, because the add after the call never ran.
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    // Exactly one reply is sent per message, whether the call succeeded or failed.
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  /**
   * Uses the same [eventName, eventParams] layout and reply shape as handleOnEv, but routes to
   * api.onFire.
   */
  public static void handleOnFire(PigeonSupport.Api api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
    String eventName = (String) args.get(0);
    Map<String, Object> eventParams = (Map<String, Object>) args.get(1);
    Throwable __pigeon_error = null;
    try {
      
      api.onFire(eventName, eventParams);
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
  public static void handleOnAdErrorClick(PigeonSupport.Api api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
    // Integer fields are read as Number rather than Long so that any boxed integer type the codec
    // produces is accepted. For example, an Integer 42 becomes 42L after longValue.
    Number adid = (Number) args.get(0);
    Number appid = (Number) args.get(1);
    Number ad_code = (Number) args.get(2);
    Number ad_cache = (Number) args.get(3);
    String ex_adid = (String) args.get(4);
    Number app_origin = (Number) args.get(5);
    String ev = (String) args.get(6);
    Number ps = (Number) args.get(7);
    Throwable __pigeon_error = null;
    try {
      
      // Each ternary keeps a missing value as null instead of unboxing it, which would throw a
      // NullPointerException inside the try and turn into an error reply. Arguments are passed in
      // list order: adid, appid, ad_code, ad_cache, ex_adid, app_origin, ev, ps.
      api.onAdErrorClick((adid == null) ? null : adid.longValue(), (appid == null) ? null : appid.longValue(), (ad_code == null) ? null : ad_code.longValue(), (ad_cache == null) ? null : ad_cache.longValue(), ex_adid, (app_origin == null) ? null : app_origin.longValue(), ev, (ps == null) ? null : ps.longValue());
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
  /**
   * Takes six positional arguments. Three text fields, the nullable nonFatal flag and a JSON
   * string are passed through unchanged, and the stackFrames list is handed to api.recordErr as
   * the same object.
   */
  public static void handleRecordErr(PigeonSupport.Api api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
    String exceptionText = (String) args.get(0);
    String information = (String) args.get(1);
    String reason = (String) args.get(2);
    // nonFatal is a boxed Boolean and may be null. It is passed on without a default.
    Boolean nonFatal = (Boolean) args.get(3);
    // customKeysJson stays a raw string here; nothing in this handler parses it.
    String customKeysJson = (String) args.get(4);
    List<String> stackFrames = (List<String>) args.get(5);
    Throwable __pigeon_error = null;
    try {
      
      api.recordErr(exceptionText, information, reason, nonFatal, customKeysJson, stackFrames);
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
  /**
   * Takes two arguments, event_type and event_values. They have the same shapes as the
   * name-and-map pair used by handleOnEv, but go to api.onAf.
   */
  public static void handleOnAf(PigeonSupport.Api api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
    String event_type = (String) args.get(0);
    Map<String, Object> event_values = (Map<String, Object>) args.get(1);
    Throwable __pigeon_error = null;
    try {
      
      api.onAf(event_type, event_values);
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
  /**
   * Takes [platform, jsonData]. The platform number is widened to Long, and jsonData is forwarded
   * as an unparsed string.
   */
  public static void handleOnCoreAd(PigeonSupport.Api api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
    Number platform = (Number) args.get(0);
    String jsonData = (String) args.get(1);
    Throwable __pigeon_error = null;
    try {
      
      api.onCoreAd((platform == null) ? null : platform.longValue(), jsonData);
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
  /**
   * Takes a single-element list whose only entry, uuid, is passed straight to
   * api.onCoreNotifyShow.
   */
  public static void handleOnCoreNotifyShow(PigeonSupport.Api api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
    String uuid = (String) args.get(0);
    Throwable __pigeon_error = null;
    try {
      
      api.onCoreNotifyShow(uuid);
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
  /**
   * Takes a single-element list holding the event string for api.onCoreNotifyClick.
   */
  public static void handleOnCoreNotifyClick(PigeonSupport.Api api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
    String event = (String) args.get(0);
    Throwable __pigeon_error = null;
    try {
      
      api.onCoreNotifyClick(event);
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
  /**
   * Takes ten positional arguments and forwards them to api.onPingBack. It is registered on the
   * onPingBack channel in setUp, even though the handler name drops the "On".
   */
  public static void handlePingBack(PigeonSupport.Api api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
    Number adid = (Number) args.get(0);
    Number appid = (Number) args.get(1);
    Number ad_code = (Number) args.get(2);
    Number ad_cache = (Number) args.get(3);
    String ex_adid = (String) args.get(4);
    Number app_origin = (Number) args.get(5);
    String ev = (String) args.get(6);
    // Unlike the integer fields, eCPM at index 7 is cast straight to Double. That slot must
    // therefore hold a floating-point value or null, and any other type fails the cast before the
    // try block.
    Double eCPM = (Double) args.get(7);
    // direction at index 8 follows eCPM, so the integer fields resume after the floating-point
    // slot. network_appid at index 9 stays a string.
    Number direction = (Number) args.get(8);
    String network_appid = (String) args.get(9);
    Throwable __pigeon_error = null;
    try {
      
      api.onPingBack((adid == null) ? null : adid.longValue(), (appid == null) ? null : appid.longValue(), (ad_code == null) ? null : ad_code.longValue(), (ad_cache == null) ? null : ad_cache.longValue(), ex_adid, (app_origin == null) ? null : app_origin.longValue(), ev, eCPM, (direction == null) ? null : direction.longValue(), network_appid);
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
  /**
   * Uses the same ten-argument layout and conversions as handlePingBack, including the Double cast
   * at index 7, but calls api.onShowResult.
   */
  public static void handleOnShowResult(PigeonSupport.Api api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
    Number adid = (Number) args.get(0);
    Number appid = (Number) args.get(1);
    Number ad_code = (Number) args.get(2);
    Number ad_cache = (Number) args.get(3);
    String ex_adid = (String) args.get(4);
    Number app_origin = (Number) args.get(5);
    String ev = (String) args.get(6);
    Double eCPM = (Double) args.get(7);
    Number direction = (Number) args.get(8);
    String network_appid = (String) args.get(9);
    Throwable __pigeon_error = null;
    try {
      
      api.onShowResult((adid == null) ? null : adid.longValue(), (appid == null) ? null : appid.longValue(), (ad_code == null) ? null : ad_code.longValue(), (ad_cache == null) ? null : ad_cache.longValue(), ex_adid, (app_origin == null) ? null : app_origin.longValue(), ev, eCPM, (direction == null) ? null : direction.longValue(), network_appid);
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
  /**
   * Uses the same eight-argument layout as handleOnAdErrorClick, with ps last at index 7, but
   * calls api.onAdShowClick.
   */
  public static void handleOnAdShowClick(PigeonSupport.Api api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
    Number adid = (Number) args.get(0);
    Number appid = (Number) args.get(1);
    Number ad_code = (Number) args.get(2);
    Number ad_cache = (Number) args.get(3);
    String ex_adid = (String) args.get(4);
    Number app_origin = (Number) args.get(5);
    String ev = (String) args.get(6);
    Number ps = (Number) args.get(7);
    Throwable __pigeon_error = null;
    try {
      
      api.onAdShowClick((adid == null) ? null : adid.longValue(), (appid == null) ? null : appid.longValue(), (ad_code == null) ? null : ad_code.longValue(), (ad_cache == null) ? null : ad_cache.longValue(), ex_adid, (app_origin == null) ? null : app_origin.longValue(), ev, (ps == null) ? null : ps.longValue());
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
  /**
   * Takes nine arguments. iseCPM is inserted at index 7 as an integer Number, which moves ps to
   * index 8 compared with handleOnAdShowClick.
   */
  public static void handleOnAdClick(PigeonSupport.Api api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
    Number adid = (Number) args.get(0);
    Number appid = (Number) args.get(1);
    Number ad_code = (Number) args.get(2);
    Number ad_cache = (Number) args.get(3);
    String ex_adid = (String) args.get(4);
    Number app_origin = (Number) args.get(5);
    String ev = (String) args.get(6);
    // Although the name suggests eCPM, this slot is read as an integer and widened with longValue.
    // It is not cast to Double as in handlePingBack.
    Number iseCPM = (Number) args.get(7);
    Number ps = (Number) args.get(8);
    Throwable __pigeon_error = null;
    try {
      
      api.onAdClick((adid == null) ? null : adid.longValue(), (appid == null) ? null : appid.longValue(), (ad_code == null) ? null : ad_code.longValue(), (ad_cache == null) ? null : ad_cache.longValue(), ex_adid, (app_origin == null) ? null : app_origin.longValue(), ev, (iseCPM == null) ? null : iseCPM.longValue(), (ps == null) ? null : ps.longValue());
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

  /** Sets up an instance of `NativeUpApi` to handle messages through the `binaryMessenger`. */
  public static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable PigeonSupport.Api api) {
    {
      // The channel name is the routing key and must match the name the Dart side sends on
      // exactly. Each operation gets its own channel, so the registration order in this method
      // does not affect dispatch.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeUpApi.onEv", getCodec());
      // One null check decides the state of all twelve channels: a non-null api registers every
      // handler, and a null api clears them all.
      if (api != null) {
        // The lambda captures api, so messages arriving later go to the instance passed to this
        // call until setUp is called again.
        channel.setMessageHandler(
            (message, reply) -> handleOnEv(api, message, reply));
      } else {
        // Removing the handler detaches this channel name from any api passed to an earlier setUp
        // call.
        channel.setMessageHandler(null);
      }
    }
    {
      // Registers onFire using the same shared codec and the same register-or-clear pattern.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeUpApi.onFire", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleOnFire(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // Routes onAf messages to handleOnAf.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeUpApi.onAf", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleOnAf(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // Routes onCoreAd messages, which carry a platform number and a JSON string, to
      // handleOnCoreAd.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeUpApi.onCoreAd", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleOnCoreAd(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // Routes onCoreNotifyShow messages to the single-argument handler.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeUpApi.onCoreNotifyShow", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleOnCoreNotifyShow(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // Routes onCoreNotifyClick messages to the single-argument handler.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeUpApi.onCoreNotifyClick", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleOnCoreNotifyClick(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // The channel is named onPingBack while its handler is handlePingBack, so the channel
      // string, not the Java method name, is what the Dart side must match.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeUpApi.onPingBack", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handlePingBack(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // Routes onShowResult messages, which use the ten-argument layout with a Double at index 7.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeUpApi.onShowResult", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleOnShowResult(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // Routes onAdShowClick messages, which use the eight-argument layout.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeUpApi.onAdShowClick", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleOnAdShowClick(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // Routes onAdClick messages, the nine-argument layout that adds iseCPM.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeUpApi.onAdClick", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleOnAdClick(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // onAdErrorClick is registered after onAdClick here, but that order has no effect because
      // each channel name is independent.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeUpApi.onAdErrorClick", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleOnAdErrorClick(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // recordErr is the last channel set up. Like the others, it is cleared when api is null.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeUpApi.recordErr", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleRecordErr(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
