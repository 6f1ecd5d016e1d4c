/*
 * Static helpers for the analytics layer. They cover device facts (brand, locale, network
 * operator, IPv4 address), the id UniqueIdentities resolves, MD5 hashing, random strings, a
 * fixed-rate scheduling shortcut, and dates in the time zone UpOptions sets. The only state kept
 * is the shared Random.
 */
package v4;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import analytics.core.UniqueIdentities;
import app.ads2.UpOptions;

public class DeviceUtils {

    /**
     * One unseeded Random, public and shared by every caller, including randomString.
     */
    public static final Random random = new Random();

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** The activity's fully qualified class name, the form the filters hold. */
    public static String getClassName(Activity activity) {
        return activity.getClass().getName();
    }

    /** The identity UniqueIdentities resolved (advertising id or its fallback); null until then. */
    public static String getDeviceId() {
        return UniqueIdentities.INSTANCE.getGuid();
    }

    public static String getUpDeviceID() {
        String id = getDeviceId();
        // A device id that is not yet resolved becomes "" so it can go straight into a payload.
        return id != null ? id : "";
    }

    public static ScheduledFuture<?> scheduleFixedRate(Runnable runnable, long initialDelayMs, long periodMs,
                                                       ScheduledExecutorService executor) {
        // Times are in milliseconds. A shut-down executor rejects the task with
        // RejectedExecutionException.
        return executor.scheduleAtFixedRate(runnable, initialDelayMs, periodMs, TimeUnit.MILLISECONDS);
    }

    public static String deviceBrand() {
        return Build.BRAND;
    }

    public static String deviceLocale() {
        return Locale.getDefault().toString();
    }

    public static String networkOperator() {
        Context context = Utils.lastAppContext();
        // Returns "" until Utils has an application context.
        if (context == null) return "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service also gives "".
        return tm != null ? tm.getNetworkOperator() : "";
    }

    /** The first non-loopback IPv4 address of this device, or "" when there is none. */
    public static String ipAddress(Context context) {
        try {
            // Any exception here, including a null interface list reaching Collections.list, ends
            // in "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4. "First" follows the order in which the system
                    // lists interfaces and their addresses.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String md5(String text) {
        try {
            // The MD5 digest of the UTF-8 bytes. A missing algorithm is rethrown as
            // IllegalStateException rather than returned as a value.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits (a negative byte such as -1 prints as
            // ff), giving 32 characters in all.
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        // Each character is drawn uniformly from the 62 in CHARS; a length of 0 gives "".
        for (int i = 0; i < length; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return sb.toString();
    }

    /** Whether both times fall on the same calendar day in the report time zone. */
    public static boolean isSameDay(long a, long b, String tag) {
        // Compares the yyyyMMdd strings. In UTC, for example, 23:30 on one day and 00:30 the next
        // give different strings, so the result is false.
        return formatDate(a).equals(formatDate(b));
    }

    public static String formatDate(long time) {
        // A new formatter is built on every call, so no formatter instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        TimeZone zone = UpOptions.instance.getTimeZone();
        // With no zone configured, the device's default zone is used.
        if (zone != null) format.setTimeZone(zone);
        return format.format(new Date(time));
    }
}
