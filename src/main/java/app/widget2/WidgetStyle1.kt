/*
 * Builds the RemoteViews for the first widget layout from the widget data's string map: values are
 * read with fallbacks, filled into icon, text and visibility settings, two click intents opening
 * the main activity are attached, and applyParams runs last for subclass settings.
 */
package app.widget2

import android.view.View
import android.widget.RemoteViews
import app.nativemain.PigeonSupport
import app.tracker.WeatherIconMapper
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.MainActivity
import com.zalritor.wtradar.MyApplication

/**
 * 组件样式1：天气图标、温度/描述、城市及气象警报。
 */
abstract class WidgetStyle1(styleId: Long) : DesktopWidgetBaseProvider(styleId) {

    /**
     * 样式1：图标+温度+描述+城市
     */
    override suspend fun buildRemoteViews(widgetId: Int, widgetParams: PigeonSupport.WidgetData): RemoteViews {
        // A null map is treated as empty, so every value below takes its default.
        val params = widgetParams.params ?: mapOf()
        val cityTimezone = params["cityTimezone"] ?: ""
        val cityName = params["cityName"] ?: "--"
        val isLoc = params["cityIsLoc"] == "1"
        val isNight = params["isNight"] == "1"
        val curTemp = params["curTemp"] ?: "--"
        val tempUnit = params["curTempUnit"] ?: ""
        val curCode = params["curCode"] ?: ""
        val curIcon = params["curIcon"]
        val curIconInt = try { curIcon?.toInt() ?: 0 } catch (_: Exception) { 0 }
        val weatherCodeDesc = params["weatherCodeDesc"] ?: "--"
        // A missing or non-numeric "size" becomes 0, which hides the warning icon below.
        val size = try { params["size"]?.toInt() ?: 0 } catch (_: Exception) { 0 }
        val alert = params["alert"] ?: "--"
        val iconRes = WeatherIconMapper.getIconRes(curCode, isNight)

        val views = RemoteViews(MyApplication.application.packageName, R.layout.desktop_widget_style1)
        // The two text clocks get the city time zone only when one is given; with an empty value
        // they are left untouched.
        if (cityTimezone.isNotEmpty()) {
            views.setString(R.id.tc_time1, "setTimeZone", cityTimezone)
            views.setString(R.id.tc_time2, "setTimeZone", cityTimezone)
        }
        // 温度、图标
        views.setImageViewResource(R.id.iv_weather_icon, iconRes)
        // Temperature and unit are joined without a space, e.g. "23" and "°C" give "23°C"; a
        // missing temperature shows "--".
        views.setTextViewText(R.id.tv_weather_degree, "$curTemp$tempUnit")
        views.setTextViewText(R.id.tv_weather_desc, weatherCodeDesc)
        // 城市
        views.setViewVisibility(R.id.iv_loc, if (isLoc) View.VISIBLE else View.GONE)
        views.setTextViewText(R.id.tv_city, cityName)
        // 气象警报
        views.setViewVisibility(R.id.iv_warning, if (size > 0) View.VISIBLE else View.GONE)
        views.setTextViewText(R.id.tv_warning, alert)
        // 点击事件 → 打开App
        val pendingIntentIndex = widgetParams.requestCode.toInt()
        views.setOnClickPendingIntent(R.id.fly_body,createPendingActivity(pendingIntentIndex,0,widgetId, MainActivity.buildWidgetIntent(cityIndex = widgetParams.targetId.toInt(), selDate = 0)))
        // A size above 1 picks 1, otherwise 2: size 3 gives 1, while size 1 or 0 gives 2. The same
        // value goes to createPendingActivity and to the intent's selDate, while the body click
        // uses 0 for both.
        var selDate = if (size > 1) 1 else 2
        views.setOnClickPendingIntent(R.id.lly_warning,createPendingActivity(widgetParams.requestCode.toInt(),selDate,widgetId, MainActivity.buildWidgetIntent(cityIndex = widgetParams.targetId.toInt(), selDate = selDate)))
        // 注入子类组件参数
        applyParams(views, params)
        // The views are returned after applyParams, so any value an override set replaces the one
        // set above.
        return views
    }

    /**
     * 加载子类样式参数
     * */
    open fun applyParams(
        remoteViews: RemoteViews,
        params: Map<String?, String?>
    ) {

    }
}
