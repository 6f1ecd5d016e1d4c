/*
 * Static facade over one private SharedPreferences file, "up_report". Init stores the file handle
 * in a static field. Each getter and putter copies that field once into a local, so a concurrent
 * init cannot swap the handle between the null check and the call. Writes go through apply, which
 * queues the disk write and returns at once.
 */
package v4;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The report SDK's key-value store (identity, register/launch/interact times, server settings),
 * kept in the app's SharedPreferences. Reads before init give the default; writes are dropped.
 */
public class PrefsStore {

    /**
     * Volatile, so a handle set by init on one thread is seen by callers on other threads.
     */
    private static volatile SharedPreferences prefs;

    public static void init(Context context) {
        // The application context keeps the store from holding an activity that was passed in.
        // Calling init again only replaces the handle.
        prefs = context.getApplicationContext().getSharedPreferences("up_report", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sp = prefs;
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = prefs;
        if (sp != null) sp.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = prefs;
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = prefs;
        if (sp != null) sp.edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences sp = prefs;
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences sp = prefs;
        if (sp != null) sp.edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences sp = prefs;
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences sp = prefs;
        if (sp != null) sp.edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        SharedPreferences sp = prefs;
        if (sp != null) sp.edit().remove(key).apply();
    }
}
