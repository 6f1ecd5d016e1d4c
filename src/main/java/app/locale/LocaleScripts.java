/*
 * Finds the writing-system script of a Locale, first filling in likely subtags so that a bare
 * language still yields a script. The method chosen depends on the API level: ICU ULocale from API
 * 24, a reflected libcore ICU method taking a Locale on API 21–23, and reflected string-based ICU
 * methods below API 21. The static block resolves those reflected methods once at class load,
 * before getScriptForLocale can run.
 */
package app.locale;

import android.annotation.SuppressLint;
import android.icu.util.ULocale;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public final class LocaleScripts {
    @Nullable
    public static String getScriptForLocale(@NonNull Locale locale) {
        // Filling likely subtags turns a language-only locale such as "zh" into a full form such
        // as zh_Hans_CN, so getScript returns "Hans" instead of an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ULocaleHelper.getScript(
                    ULocaleHelper.addLikelySubtags(ULocaleHelper.toULocale(locale)));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The static block has already guaranteed a non-null method on these levels. If the
            // reflective call fails, the locale's own script is used instead, which is empty when
            // the locale never stated one.
            try {
                return LocaleScriptHelper.getScript((Locale) addLikelySubtagsMethod.invoke(null, locale));
            } catch (InvocationTargetException | IllegalAccessException e) {
                return LocaleScriptHelper.getScript(locale);
            }
        } else {
            // A null here can only come from the reflected ICU call, because the fallback path
            // returns the non-null locale.toString().
            String addLikelySubtags = addLikelySubtagsString(locale);
            if (addLikelySubtags != null) {
                return getScriptFromTag(addLikelySubtags);
            } else {
                return null;
            }
        }
    }

    @Nullable
    public static Method scriptMethod;

    @Nullable
    public static Method addLikelySubtagsMethod;

    static {
        // If lookup fails below API 21, both fields are nulled so that the string helpers quietly
        // fall back. If it fails on API 21–23, the IllegalStateException makes class
        // initialization fail. From API 24 neither field is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> classICU = Class.forName("libcore.icu.ICU");
                scriptMethod = classICU.getMethod("getScript", String.class);
                addLikelySubtagsMethod = classICU.getMethod("addLikelySubtags", String.class);
            } catch (Exception e) {
                scriptMethod = null;
                addLikelySubtagsMethod = null;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                addLikelySubtagsMethod = Class.forName("libcore.icu.ICU")
                        .getMethod("addLikelySubtags", Locale.class);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Convert the Locale to a string using Locale.toString().
     * Use only if SDK_INT < 21
     */
    @SuppressLint("BanUncheckedReflection")
    @Nullable
    public static String addLikelySubtagsString(Locale locale) {
        // toString gives the underscore form, such as "en_US", and that form is also the fallback
        // result.
        String localeString = locale.toString();
        try {
            if (addLikelySubtagsMethod != null) {
                return (String) addLikelySubtagsMethod.invoke(null, localeString);
            }
        } catch (IllegalAccessException | InvocationTargetException ignored) {
        }
        return localeString;
    }

    /**
     * Use only if SDK_INT < 21
     */
    @SuppressLint("BanUncheckedReflection")
    @Nullable
    public static String getScriptFromTag(String localeString) {
        try {
            if (scriptMethod != null) {
                return (String) scriptMethod.invoke(null, localeString);
            }
        } catch (IllegalAccessException | InvocationTargetException ignored) {
        }
        return null;
    }

    public static class ULocaleHelper {
        /**
         * Taking an Object and casting it means that any argument that is not a ULocale throws
         * ClassCastException.
         */
        public static ULocale addLikelySubtags(Object icuLocale) {
            return ULocale.addLikelySubtags((ULocale) icuLocale);
        }

        public static ULocale toULocale(Locale locale) {
            return ULocale.forLocale(locale);
        }

        public static String getScript(Object icuLocale) {
            return ((ULocale) icuLocale).getScript();
        }
    }

    public static class LocaleScriptHelper {
        public static String getScript(Locale locale) {
            return locale.getScript();
        }
    }
}
