/*
 * Carries data between the Android side and Dart over Flutter platform channels. PushData and
 * WidgetData are flattened to fixed-order lists by toList and rebuilt from them by fromList.
 * PigeonCodec writes those lists behind tag bytes 128 and 129 and passes every other value to the
 * standard codec. CodecHolder holds the single codec instance that DataSyncTask uses for each
 * channel it opens to send the app's calls to Dart. The three interfaces list the calls coming in
 * from Dart, and wrapError turns a Throwable into a three-element error list.
 */
package app.nativemain;

import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 * Types, codec and error wrapping shared by the Pigeon host APIs (NativeUpApi, NativeMainApi,
 * NativeToolApi) and the Flutter API the app calls (DataSyncTask).
 */
public class PigeonSupport {

  /** Dart's error list: [code, message, details]. */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    // The list always holds three entries in this order. For an IllegalStateException with message
    // "busy" and no cause it is ["java.lang.IllegalStateException: busy", "IllegalStateException",
    // "Cause: null, Stacktrace: ..."].
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    errorList.add(exception.toString());
    errorList.add(exception.getClass().getSimpleName());
    // String concatenation prints a missing cause as "null", and Log.getStackTraceString supplies
    // the stack text, including any cause chain.
    errorList.add(
        "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorList;
  }

  /** A notification Dart asks for; NotifyManager.handlePush picks its kind by notifyId. */
  public static final class PushData {
    /**
     * The fields are boxed types and start as null. The NonNull marks are not enforced here, so
     * fromList or the setters must fill them before toList is used.
     */
    private @NonNull Long notifyId;
    private @NonNull String key;
    private @NonNull Long pushType;
    private @NonNull String channelId;
    private @NonNull Long smallIcon;
    private @NonNull Long largeIcon;
    private @NonNull Boolean isLock;
    private @NonNull Boolean isMedia;
    private @Nullable Map<String, String> extras;

    public @NonNull Long getNotifyId() { return notifyId; }
    public void setNotifyId(@NonNull Long setterArg) { this.notifyId = setterArg; }
    public @NonNull String getKey() { return key; }
    public void setKey(@NonNull String setterArg) { this.key = setterArg; }
    public @NonNull Long getPushType() { return pushType; }
    public void setPushType(@NonNull Long setterArg) { this.pushType = setterArg; }
    public @NonNull String getChannelId() { return channelId; }
    public void setChannelId(@NonNull String setterArg) { this.channelId = setterArg; }
    public @NonNull Long getSmallIcon() { return smallIcon; }
    public void setSmallIcon(@NonNull Long setterArg) { this.smallIcon = setterArg; }
    public @NonNull Long getLargeIcon() { return largeIcon; }
    public void setLargeIcon(@NonNull Long setterArg) { this.largeIcon = setterArg; }
    public @NonNull Boolean getIsLock() { return isLock; }
    public void setIsLock(@NonNull Boolean setterArg) { this.isLock = setterArg; }
    public @NonNull Boolean getIsMedia() { return isMedia; }
    public void setIsMedia(@NonNull Boolean setterArg) { this.isMedia = setterArg; }
    public @Nullable Map<String, String> getExtras() { return extras; }
    public void setExtras(@Nullable Map<String, String> setterArg) { this.extras = setterArg; }

    /**
     * The list order is the wire format, with notifyId at index 0 through extras at index 8, and
     * fromList reads the same indexes. A new field must take the same position in both methods.
     */
    @NonNull
    ArrayList<Object> toList() {
      return new ArrayList<Object>(
          Arrays.asList(notifyId, key, pushType, channelId, smallIcon, largeIcon, isLock, isMedia, extras));
    }

    /**
     * The list must have at least nine entries, or this throws IndexOutOfBoundsException. An entry
     * of the wrong type throws ClassCastException at its cast. Number fields go through toLong, so
     * Integer and Long both work.
     */
    static @NonNull PushData fromList(@NonNull ArrayList<Object> list) {
      PushData pigeonResult = new PushData();
      pigeonResult.setNotifyId(toLong(list.get(0)));
      pigeonResult.setKey((String) list.get(1));
      pigeonResult.setPushType(toLong(list.get(2)));
      pigeonResult.setChannelId((String) list.get(3));
      pigeonResult.setSmallIcon(toLong(list.get(4)));
      pigeonResult.setLargeIcon(toLong(list.get(5)));
      pigeonResult.setIsLock((Boolean) list.get(6));
      pigeonResult.setIsMedia((Boolean) list.get(7));
      // This cast is unchecked, so the keys and values are not verified as strings here, only when
      // they are read later.
      pigeonResult.setExtras((Map<String, String>) list.get(8));
      return pigeonResult;
    }
  }

  /** What a home-screen widget shows, as Dart answers DataSyncTask.syncWidget. */
  public static final class WidgetData {
    private @Nullable Map<String, String> params;
    private @NonNull Long requestCode;
    private @NonNull Long targetId;

    public @Nullable Map<String, String> getParams() { return params; }
    public void setParams(@Nullable Map<String, String> setterArg) { this.params = setterArg; }
    public @NonNull Long getRequestCode() { return requestCode; }
    public void setRequestCode(@NonNull Long setterArg) { this.requestCode = setterArg; }
    public @NonNull Long getTargetId() { return targetId; }
    public void setTargetId(@NonNull Long setterArg) { this.targetId = setterArg; }

    @NonNull
    ArrayList<Object> toList() {
      // The order params, requestCode, targetId matches the indexes fromList reads.
      return new ArrayList<Object>(Arrays.asList(params, requestCode, targetId));
    }

    /**
     * A null params entry stays null. A null requestCode or targetId passes through toLong as
     * null.
     */
    static @NonNull WidgetData fromList(@NonNull ArrayList<Object> list) {
      WidgetData pigeonResult = new WidgetData();
      pigeonResult.setParams((Map<String, String>) list.get(0));
      pigeonResult.setRequestCode(toLong(list.get(1)));
      pigeonResult.setTargetId(toLong(list.get(2)));
      return pigeonResult;
    }
  }

  // The standard codec sends a Dart int as an Integer when it fits in 32 bits, else as a Long.
  private static Long toLong(Object value) {
    // Null stays null, and any other Number is narrowed through longValue, so a Double 1.5 would
    // become 1. A non-Number value throws ClassCastException.
    return (value == null) ? null : ((Number) value).longValue();
  }

  /**
   * Everything other than the two data classes, including their nested lists and maps, is left to
   * StandardMessageCodec unchanged.
   */
  private static class PigeonCodec extends StandardMessageCodec {
    @Override
    protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        // Tags 128 and 129 lie above the type bytes the standard codec uses for its own values.
        // After the tag, readValue decodes the class's list, and fromList rebuilds the object from
        // it. Each tag must mean the same class here and in writeValue.
        case (byte) 128:
          return PushData.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 129:
          return WidgetData.fromList((ArrayList<Object>) readValue(buffer));
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      // Each class is written as its tag byte followed by its toList list, passed through
      // writeValue again. The standard codec then encodes that list, with entries such as the
      // extras map encoded the same way.
      if (value instanceof PushData) {
        stream.write(128);
        writeValue(stream, ((PushData) value).toList());
      } else if (value instanceof WidgetData) {
        stream.write(129);
        writeValue(stream, ((WidgetData) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  public static final class CodecHolder {
    /**
     * The JVM builds this when CodecHolder is first touched and only once, so every getCodec call
     * shares this instance.
     */
    public static final MessageCodec<Object> codec = new PigeonCodec();
  }

  /** NativeUpApi: Dart's analytics and ad reports. */
  public interface Api {
    void onEv(@Nullable String eventName, @Nullable Map<String, Object> eventParams);

    void onFire(@Nullable String eventName, @Nullable Map<String, Object> eventParams);

    void onAf(@Nullable String event_type, @Nullable Map<String, Object> event_values);

    void onCoreAd(@Nullable Long platform, @Nullable String jsonData);

    void onCoreNotifyShow(@Nullable String uuid);

    void onCoreNotifyClick(@Nullable String event);

    /**
     * onPingBack and onShowResult take the same ten parameters in the same order. onAdShowClick,
     * onAdClick and onAdErrorClick share the first seven and add their own trailing ones.
     */
    void onPingBack(@Nullable Long adid, @Nullable Long appid, @Nullable Long ad_code, @Nullable Long ad_cache, @Nullable String ex_adid, @Nullable Long app_origin, @Nullable String ev, @Nullable Double eCPM, @Nullable Long direction, @Nullable String network_appid);

    void onShowResult(@Nullable Long adid, @Nullable Long appid, @Nullable Long ad_code, @Nullable Long ad_cache, @Nullable String ex_adid, @Nullable Long app_origin, @Nullable String ev, @Nullable Double eCPM, @Nullable Long direction, @Nullable String network_appid);

    void onAdShowClick(@Nullable Long adid, @Nullable Long appid, @Nullable Long ad_code, @Nullable Long ad_cache, @Nullable String ex_adid, @Nullable Long app_origin, @Nullable String ev, @Nullable Long ps);

    void onAdClick(@Nullable Long adid, @Nullable Long appid, @Nullable Long ad_code, @Nullable Long ad_cache, @Nullable String ex_adid, @Nullable Long app_origin, @Nullable String ev, @Nullable Long iseCPM, @Nullable Long ps);

    void onAdErrorClick(@Nullable Long adid, @Nullable Long appid, @Nullable Long ad_code, @Nullable Long ad_cache, @Nullable String ex_adid, @Nullable Long app_origin, @Nullable String ev, @Nullable Long ps);

    void recordErr(@Nullable String exceptionText, @Nullable String information, @Nullable String reason, @Nullable Boolean nonFatal, @Nullable String customKeysJson, @Nullable List<String> stackFrames);
  }

  /** NativeMainApi: Dart's calls for notifications, widgets, the service, messaging and crashes. */
  public interface MainApi {
    /** Dart's word that it is running and listening; DataSyncTask calls wait for it. */
    void ready();

    /** The extras of the last notification or widget tap that opened MainActivity (null if none), once. */
    @Nullable
    Map<String, Object> getLaunchData();

    void handlePush(@NonNull PushData data);

    @NonNull
    Boolean isNotifyEnabled();

    void openNotificationSettings();

    void openFullScreenIntentSettings();

    @NonNull
    Boolean areAllChannelsEnabled();

    @NonNull
    Boolean canUseFullScreenIntent();

    @NonNull
    Boolean hasAnyWidgets();

    @NonNull
    Boolean isPinSupported();

    void requestPinWidget(@NonNull Long id);

    void sendUpdateBroadcasts();

    void startService();

    void stopService();

    void requestToken();

    @NonNull
    Boolean hasConsentString();

    /**
     * Here each stack element is a map of strings, whereas Api.recordErr takes each frame as a
     * string.
     */
    void reportException(@NonNull String exception, @NonNull String information, @Nullable String reason, @NonNull Boolean nonFatal, @Nullable String customKeysJson, @Nullable List<Map<String, String>> stackTraceElements);
  }

  /** NativeToolApi: device, sharing, shortcut and install-time helpers. */
  public interface ToolApi {
    @NonNull
    Boolean hasLocationPermission();

    @NonNull
    Boolean isScreenOn();

    @NonNull
    Boolean isPackageInstalled(@NonNull String packageName);

    void openAppStorePage(@NonNull String appPkg);

    void shareText(@NonNull String whatsappText, @NonNull String katanaText);

    /** icon is a drawable resource name; the shortcut opens MainActivity with the shortcut id. */
    @NonNull
    Boolean createShortcut(@NonNull String id, @NonNull String icon, @NonNull String title, @NonNull String tip);

    void ensureShortcut(@NonNull String shortcutId);

    @NonNull
    Long getFirstInstallTime();

    @NonNull
    Long getLastUpdateTime();
  }

  /** The app's calls to Dart. Each reply reaches the trailing callback, on the main thread. */
  public static class DataSyncTask {
    private final @NonNull BinaryMessenger binaryMessenger;

    public DataSyncTask(@NonNull BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    /** Public interface for sending reply. */
    public interface Reply<T> {
      void reply(T reply);
    }

    /**
     * Every DataSyncTask, and every channel it opens, encodes with this one shared instance and so
     * uses the same tags.
     */
    static @NonNull MessageCodec<Object> getCodec() {
      return CodecHolder.codec;
    }

    /**
     * The name is the fixed prefix plus the method, for example
     * dev.flutter.pigeon.DataSyncTask.syncWidget. The handler on that name must decode with the
     * same tags.
     */
    private BasicMessageChannel<Object> channel(String method) {
      return new BasicMessageChannel<>(
          binaryMessenger, "dev.flutter.pigeon.DataSyncTask." + method, getCodec());
    }

    public void notifyForeground(@NonNull Boolean isForegroundArg, @NonNull Reply<Void> callback) {
      // The single argument is wrapped in a one-element list. channelReply is never read, so the
      // callback gets null once a reply arrives, whatever the reply holds.
      channel("notifyForeground")
          .send(new ArrayList<Object>(Collections.singletonList(isForegroundArg)), channelReply -> callback.reply(null));
    }

    public void notifyTimeTick(@NonNull Reply<Void> callback) {
      // A call without arguments sends null as the message, not an empty list.
      channel("notifyTimeTick").send(null, channelReply -> callback.reply(null));
    }

    public void upload(@NonNull String tokenArg, @NonNull Reply<Void> callback) {
      channel("upload")
          .send(new ArrayList<Object>(Collections.singletonList(tokenArg)), channelReply -> callback.reply(null));
    }

    public void sendRemoteConfig(@NonNull Map<String, String> configArg, @NonNull Reply<Void> callback) {
      channel("sendRemoteConfig")
          .send(new ArrayList<Object>(Collections.singletonList(configArg)), channelReply -> callback.reply(null));
    }

    public void syncWidget(@NonNull Long styleIdArg, @NonNull Reply<WidgetData> callback) {
      // The codec has already turned a tag-129 reply into WidgetData before this cast. A null
      // reply reaches the callback as null, and a reply of any other type throws
      // ClassCastException inside the reply handler.
      channel("syncWidget")
          .send(
              new ArrayList<Object>(Collections.singletonList(styleIdArg)),
              channelReply -> callback.reply((WidgetData) channelReply));
    }

    public void reload(@NonNull Reply<Void> callback) {
      channel("reload").send(null, channelReply -> callback.reply(null));
    }
  }
}
