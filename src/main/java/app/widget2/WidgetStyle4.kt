/*
 * Builds the RemoteViews for the fourth widget layout from the widget data's string map, like the
 * first style but without time zone setup. Missing keys fall back to "--", "" or 0. Two click
 * intents open the main activity, and applyParams runs last for subclass settings.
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
 * 组件样式4：天气图标、气温、单位与气象描述、城市及气象警报。
 */
abstract class WidgetStyle4(styleId: Long) : DesktopWidgetBaseProvider(styleId) {

    override suspend fun buildRemoteViews(widgetId: Int, widgetParams: PigeonSupport.WidgetData): RemoteViews {
        // A null map is treated as empty, so all values below use their defaults.
        val params = widgetParams.params ?: mapOf()
        val cityName = params["cityName"] ?: "--"
        val isLoc = params["cityIsLoc"] == "1"
        val isNight = params["isNight"] == "1"
        val curTemp = params["curTemp"] ?: "--"
        val tempUnit = params["curTempUnit"] ?: ""
        val curCode = params["curCode"] ?: ""
        val curIcon = params["curIcon"]
        val curIconInt = try { curIcon?.toInt() ?: 0 } catch (_: Exception) { 0 }
        val weatherCodeDesc = params["weatherCodeDesc"] ?: "--"
        val tempRange = params["tempRange"]
        // A missing or non-numeric "size" becomes 0, which hides the warning icon.
        var size = try { params["size"]?.toInt() ?: 0 } catch (_: Exception) { 0 }
        var alert = params["alert"] ?: "--"
        val iconRes = WeatherIconMapper.getIconRes(curCode, isNight)



        val views = RemoteViews(MyApplication.application.packageName, R.layout.desktop_widget_style4)
        // 温度、图标
        views.setImageViewResource(R.id.iv_weather_icon, iconRes)
        // The temperature is shown alone here; a missing one shows "--".
        views.setTextViewText(R.id.tv_weather_degree, "$curTemp")
        // The unit leads the description, e.g. "°C" and "Sunny" give "°C Sunny"; a missing unit
        // leaves a leading space.
        views.setTextViewText(R.id.tv_weather_desc, "$tempUnit $weatherCodeDesc")
        // 城市
        views.setViewVisibility(R.id.iv_loc, if (isLoc) View.VISIBLE else View.GONE)
        views.setTextViewText(R.id.tv_city, cityName)
        // 气象警报
        views.setViewVisibility(R.id.iv_warning, if (size > 0) View.VISIBLE else View.GONE)
        views.setTextViewText(R.id.tv_warning, alert)
        // 点击事件
        val pendingIntentIndex = widgetParams.requestCode.toInt()
        // The body click always passes 0 as both the second argument and selDate.
        views.setOnClickPendingIntent(R.id.fly_body,createPendingActivity(pendingIntentIndex,0,widgetId, MainActivity.buildWidgetIntent(cityIndex = widgetParams.targetId.toInt(), selDate = 0)))
        // A size above 1 gives 1, otherwise 2: size 3 gives 1, size 1 or 0 gives 2. This value is
        // passed both as createPendingActivity's second argument and as selDate.
        var warningType = if (size > 1) 1 else 2
        views.setOnClickPendingIntent(R.id.lly_warning,createPendingActivity(widgetParams.requestCode.toInt(),warningType,widgetId, MainActivity.buildWidgetIntent(cityIndex = widgetParams.targetId.toInt(), selDate = warningType)))
        // 注入子类组件参数
        applyParams(views, params)
        // Returned after applyParams, so subclass changes replace the values set above.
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
