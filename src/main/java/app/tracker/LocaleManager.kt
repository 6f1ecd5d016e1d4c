/*
 * Chooses the app language and applies it to the JVM default locale and to Android contexts. The
 * chosen value is stored in SettingsStore as an app-specific code such as "kr", "jp", "arb" or
 * "pt_br". applySavedLanguage and withSavedLocale read that code or derive one from the device
 * locale. languageCodeToLocale or toRegionalLocale turns the code into a Locale. applyLocale then
 * matches it to an installed locale, sets it as default and updates the context's configuration.
 */
package app.tracker

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.MyApplication
import java.util.Locale

object LocaleManager {
    /**
     * Only when no language is stored does this derive one, store it and then apply it; a stored
     * value is applied as is.
     */
    fun applySavedLanguage(context: Context) {
        val key = "language"
        var lang = SettingsStore.getString("language")
        if (TextUtils.isEmpty(lang)) {
            val locale = Locale.getDefault()
            lang = locale.language
            val country = locale.country
            var newLang = lang + "_" + country
            // Only the first true branch runs. lang may be renamed to an app code, and newLang may
            // become a country-qualified code. Example: pt_BR gives lang "pt" and newLang "pt_br";
            // zh_HK gives newLang "zh_TW"; ko_KR gives lang "kr".
            when {
                "zh" == lang && TextUtils.isEmpty(country) -> newLang = "zh"
                "ko" == lang -> lang = "kr"
                "ja" == lang -> lang = "jp"
                "in" == lang -> lang = "id"
                "ar" == lang -> lang = "arb"
                "vi" == lang -> lang = "vn"
                "pt" == lang && !TextUtils.isEmpty(country) && "BR" == country ->
                    newLang = lang + "_" + country.lowercase(Locale.getDefault())

                "es" == lang && !TextUtils.isEmpty(country) && "US" == country -> newLang = lang + "_la"
                "zh" == lang && "CN" != country -> newLang = "zh_TW"
                "de" == lang -> newLang = "de"
                else -> {}
            }
            val languageKey = context.resources.getStringArray(R.array.language_key)
            val len = languageKey.size
            var indexLang = 0
            // The first entry equal to either lang or newLang wins, with lang checked first at
            // each index. A newLang match also replaces lang.
            for (i in 0 until len) {
                if (languageKey[i] == lang) {
                    indexLang = i
                    break
                } else if (languageKey[i] == newLang) {
                    indexLang = i
                    lang = newLang
                    break
                }
            }
            // A match at index 0 and no match at all both end here, so either case stores "en".
            if (indexLang == 0) {
                lang = "en"
            }
            SettingsStore.putString(key, lang)
        }
        applyLanguageCode(context, lang)
    }

    /**
     * Returns the first installed locale with the same language and country. If none matches or
     * the lookup throws, the argument is returned unchanged.
     */
    fun resolveAvailableLocale(locale: Locale): Locale {
        try {
            val language = locale.language
            val country = locale.country
            for (availableLocale in Locale.getAvailableLocales()) {
                if (language == availableLocale.language &&
                    (country == null || country == availableLocale.country)
                ) {
                    return availableLocale
                }
            }
        } catch (t: Throwable) {
        }
        return locale
    }

    fun getConfigLocale(configuration: Configuration): Locale {
        // From API 24 (N) the first entry of the locale list is used.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.locales.get(0)
        } else {
            configuration.locale
        }
    }

    /**
     * A stored value is returned even when empty. Only a missing key falls back to the
     * device-derived code with "en" as default.
     */
    fun getSavedLanguage(): String {
        var ret = "en"
        val lang = SettingsStore.getString("language")
        if (lang != null) {
            ret = lang
        } else {
            ret = resolveLanguageCode(ret)
        }
        return ret
    }

    fun resolveLanguageCode(defLang: String): String {
        var ret = defLang
        val locale = Locale.getDefault()
        val lang = locale.language
        val country = locale.country
        when {
            // The Russian-region check comes first. A device with language "ko" and country KZ
            // therefore gets "ru", not "kr".
            isRussianRegion(lang, country) -> ret = "ru"
            "ko" == lang -> ret = "kr"
            "ja" == lang -> ret = "jp"
            "in" == lang -> ret = "id"
            "ar" == lang -> ret = "arb"
            "vi" == lang -> ret = "vn"
            "pt" == lang && "BR" == country -> ret = "pt_br"
            "es" == lang && "US" == country -> ret = "es_la"
            else -> {}
        }
        return ret
    }

    fun applyLanguageCode(
        context: Context,
        languageCode: String?,
    ) {
        // With no code given, the device language and country are mapped through toRegionalLocale
        // instead of languageCodeToLocale.
        if (languageCode.isNullOrEmpty()) {
            val locale = Locale.getDefault()
            val language = locale.language
            val country = locale.country
            applyLocale(context, toRegionalLocale(language, country))
        } else {
            applyLocale(context, languageCodeToLocale(languageCode))
        }
    }

    /**
     * True for any of the listed country codes, whatever the language, or for language "ru" in any
     * letter case.
     */
    fun isRussianRegion(
        lang: String,
        region: String,
    ): Boolean =
        ("AM" == region ||
            "GE" == region ||
            "UA" == region ||
            "TJ" == region ||
            "KZ" == region ||
            "BY" == region ||
            "AZ" == region ||
            "TM" == region ||
            "KG" == region ||
            "ru".equals(
                lang,
                ignoreCase = true,
            ))

    fun toRegionalLocale(
        language: String,
        region: String,
    ): Locale {
        val config =
            MyApplication.appContext
                .resources
                .configuration
        val cfgLocale: Locale = getConfigLocale(config)
        return when {
            // Most branches keep the language mapping but take the country from the application's
            // current configuration. Only zh CN/TW, pt BR and es US set a fixed country.
            isRussianRegion(language, region) -> Locale("ru", cfgLocale.country)
            "zh" == language && "CN" == region -> Locale("zh", "CN")
            "zh" == language && "TW" == region -> Locale("zh", "TW")
            "kr" == language -> Locale("ko", cfgLocale.country)
            "id" == language -> Locale("in", cfgLocale.country)
            "jp" == language -> Locale("ja", cfgLocale.country)
            "arb" == language -> Locale("ar", cfgLocale.country)
            "vn" == language -> Locale("vi", cfgLocale.country)
            "pt" == language && "BR" == region -> Locale("pt", "BR")
            "es" == language && "US" == region -> Locale("es", "US")
            else -> Locale(language, cfgLocale.country)
        }
    }

    /**
     * If any step throws, including applyLocale returning null, the context passed in is returned.
     */
    fun withSavedLocale(context: Context): Context? {
        var ctx = context
        try {
            val language = getSavedLanguage()
            val locale = languageCodeToLocale(language)
            ctx = applyLocale(ctx, locale)!!
        } catch (ignored: Exception) {
        }
        return ctx
    }

    /**
     * Unknown codes are used directly as the language with the configuration's country. Example:
     * "de" with a configuration country of AT gives de_AT.
     */
    fun languageCodeToLocale(languageCode: String): Locale {
        val config =
            MyApplication.appContext
                .resources
                .configuration
        val cfgLocale: Locale = getConfigLocale(config)
        return when (languageCode) {
            "zh_TW" -> Locale("zh", "TW")
            "zh_CN" -> Locale("zh", "CN")
            "kr" -> Locale("ko", cfgLocale.country)
            "id" -> Locale("in", cfgLocale.country)
            "jp" -> Locale("ja", cfgLocale.country)
            "arb" -> Locale("ar", cfgLocale.country)
            "vn" -> Locale("vi", cfgLocale.country)
            "pt_br" -> Locale("pt", "BR")
            "es_la" -> Locale("es", "US")
            else -> Locale(languageCode, cfgLocale.country)
        }
    }

    fun updateContextLocale(
        context: Context,
        locale: Locale,
    ): Context {
        val resources = context.resources
        val configuration = resources.configuration
        val curLoc = getConfigLocale(configuration)
        // Nothing changes when the language and country already match the current configuration.
        if (curLoc != null && locale.language == curLoc.language) {
            val country = locale.country
            if (country == null || country == curLoc.country) {
                return context
            }
        }
        var ctx = context
        val sdk = Build.VERSION.SDK_INT
        // Layout direction is set from the locale so right-to-left languages such as Arabic flip
        // the layout.
        if (sdk >= Build.VERSION_CODES.KITKAT) {
            configuration.setLayoutDirection(locale)
        }
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale)
            if (sdk >= Build.VERSION_CODES.N) {
                configuration.setLocales(LocaleList(locale))
            }
            // From API 17 a new configuration context is returned. On older levels the original
            // context is returned and only the resources' configuration is changed.
            ctx = context.createConfigurationContext(configuration)
        } else {
            configuration.locale = locale
        }
        // The resources of the context passed in are also updated, so its strings follow the new
        // locale as well as the returned context.
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return ctx
    }

    /**
     * If either argument is null, nothing is changed and the context is returned as given.
     */
    fun applyLocale(
        context: Context?,
        l: Locale?,
    ): Context? {
        var ctx = context
        if (context != null && l != null) {
            val locale = resolveAvailableLocale(l)
            // This changes the process-wide default, which later Locale.getDefault calls in this
            // object read.
            Locale.setDefault(locale)
            ctx = updateContextLocale(context, locale)
        }
        return ctx
    }
}
