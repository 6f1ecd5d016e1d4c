package app.tracker

import com.daily.forecast.weather.radar.R

/**
 * Weather code (with the night flag) → icon, and background id → background art, for the
 * notifications, the widgets and the lock-screen card.
 */
object WeatherIconMapper {

    /** bgRes is a bitmap (the media notification decodes it); bg1Res an optional overlay. */
    class WeatherUI(val bgRes: Int, val bg1Res: Int? = null)

    private val dayIcons = mapOf(
        "sunny" to R.drawable.ic_weather_sunny,
        "cloudy" to R.drawable.ic_weather_cloudy,
        "rain" to R.drawable.ic_weather_rain,
        "snow" to R.drawable.ic_weather_snow,
        "thunder" to R.drawable.ic_weather_thunder,
    )

    private val nightIcons = mapOf("sunny" to R.drawable.ic_weather_clear_night)

    private val backgrounds = mapOf(
        1 to WeatherUI(R.drawable.bg_weather_sunny),
        2 to WeatherUI(R.drawable.bg_weather_cloudy),
        3 to WeatherUI(R.drawable.bg_weather_rain, R.drawable.bg_weather_rain_drops),
        4 to WeatherUI(R.drawable.bg_weather_night),
    )

    /** An unknown code shows the cloudy icon; a code without a night icon keeps its day icon at night. */
    fun getIconRes(code: String, isNight: Boolean): Int =
        (if (isNight) nightIcons[code] else null) ?: dayIcons[code] ?: R.drawable.ic_weather_cloudy

    /** Null for an unknown id; callers then keep their own default art. */
    fun getInfo(weatherBgId: Int): WeatherUI? = backgrounds[weatherBgId]
}
