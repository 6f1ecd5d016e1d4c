/*
 * Connects Dart's NativeToolApi calls to a PigeonSupport.ToolApi, using the same scheme as
 * NativeMainApiSetup. setUp registers one channel per method under
 * dev.flutter.pigeon.NativeToolApi.<method>, all on the shared codec. Each handle method unpacks
 * its arguments by position, calls the api, and replies with a one-element list holding the
 * result, or null for methods with no result. A Throwable anywhere in that path is caught, and the
 * reply becomes the list that PigeonSupport.wrapError builds instead.
 */
package app.nativemain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/**
 * Wrapper for the NativeToolApi host methods, responsible for processing messages from Dart.
 */

public final class NativeToolApiSetup  {
  /** The codec used by NativeToolApi. */
  public static @NonNull MessageCodec<Object> getCodec() {
    // This is the same codec object NativeMainApiSetup uses, so both APIs encode values the same
    // way.
    return PigeonSupport.CodecHolder.codec;
  }

  public static void handleHasLocationPermission(PigeonSupport.ToolApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // Replies [true] or [false] on success, or the wrapError list if hasLocationPermission
      // throws.
      __pigeon_wrapped.add(0, api.hasLocationPermission());
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleIsScreenOn(PigeonSupport.ToolApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      __pigeon_wrapped.add(0, api.isScreenOn());
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleIsPackageInstalled(PigeonSupport.ToolApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // A message that is not a list, or that has no first element, fails here. It gets an error
      // reply and the api is never called.
      ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
      String packageName = (String) args.get(0);
      // The package name is passed through unchecked, including an empty string.
      __pigeon_wrapped.add(0, api.isPackageInstalled(packageName));
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleOpenAppStorePage(PigeonSupport.ToolApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
      String appPkg = (String) args.get(0);
      // If opening the store page throws, Dart gets an error reply instead of [null].
      api.openAppStorePage(appPkg);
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
  public static void handleShareText(PigeonSupport.ToolApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
      // The two texts are read by position, first then second. Swapping their order on the sending
      // side passes each text into the other's parameter.
      String whatsappText = (String) args.get(0);
      String katanaText = (String) args.get(1);
      api.shareText(whatsappText, katanaText);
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
  public static void handleCreateShortcut(PigeonSupport.ToolApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
      // Four strings in the order id, icon, title, tip. The icon is a drawable resource name, not
      // an id; with DeviceApiImpl, an unknown name becomes resource id 0.
      String id = (String) args.get(0);
      String icon = (String) args.get(1);
      String title = (String) args.get(2);
      String tip = (String) args.get(3);
      // The Boolean from createShortcut is boxed into the reply as [true] or [false].
      __pigeon_wrapped.add(0, api.createShortcut(id, icon, title, tip));
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleEnsureShortcut(PigeonSupport.ToolApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      ArrayList<Object> args = (ArrayList<Object>) __pigeon_message;
      String shortcutId = (String) args.get(0);
      // Like the other void calls, this replies [null] once ensureShortcut returns without
      // throwing.
      api.ensureShortcut(shortcutId);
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
  public static void handleGetFirstInstallTime(PigeonSupport.ToolApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // The long is boxed as a Long, so Dart receives one integer per call, such as
      // [1700000000000].
      __pigeon_wrapped.add(0, api.getFirstInstallTime());
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }
  public static void handleGetLastUpdateTime(PigeonSupport.ToolApi api, Object __pigeon_message, BasicMessageChannel.Reply<Object>  __pigeon_reply) {
    ArrayList<Object> __pigeon_wrapped = new ArrayList<Object>();
    Throwable __pigeon_error = null;
    try {
      // Built the same way as the install time, from getLastUpdateTime's long.
      __pigeon_wrapped.add(0, api.getLastUpdateTime());
    }
    catch (Throwable exception) {
      __pigeon_error = exception;
    }
    if (__pigeon_error != null) {
      __pigeon_wrapped = PigeonSupport.wrapError(__pigeon_error);
    }
    __pigeon_reply.reply(__pigeon_wrapped);
  }

  /** Sets up an instance of `NativeToolApi` to handle messages through the `binaryMessenger`. */
  public static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable PigeonSupport.ToolApi api) {
    {
      // One channel per ToolApi method. The name here must exactly match the name the caller sends
      // to.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeToolApi.hasLocationPermission", getCodec());
      // With a null api, every ToolApi handler is removed rather than left pointing at an older
      // instance.
      if (api != null) {
        // The lambda captures this api, so messages reach it until setUp is called again.
        channel.setMessageHandler(
            (message, reply) -> handleHasLocationPermission(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeToolApi.isScreenOn", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleIsScreenOn(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeToolApi.isPackageInstalled", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleIsPackageInstalled(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeToolApi.openAppStorePage", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleOpenAppStorePage(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeToolApi.shareText", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleShareText(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeToolApi.createShortcut", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleCreateShortcut(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeToolApi.ensureShortcut", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleEnsureShortcut(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeToolApi.getFirstInstallTime", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> handleGetFirstInstallTime(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeToolApi.getLastUpdateTime", getCodec());
      if (api != null) {
        // Last ToolApi channel. A new ToolApi method needs its own handle method and a block here
        // before Dart can reach it.
        channel.setMessageHandler(
            (message, reply) -> handleGetLastUpdateTime(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
