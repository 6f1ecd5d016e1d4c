/*
 * Applies the weather background to the style-4 widget's RemoteViews. It parses the weatherBgId
 * param, looks up its background info with WeatherIconMapper, sets iv_bg, and shows iv_bg1 only
 * when a second layer exists.
 */
package com.zalritor.wtradar.desktopwidget.provider

import android.view.View
import android.widget.RemoteViews
import app.tracker.WeatherIconMapper
import app.widget2.WidgetStyle4
import com.daily.forecast.weather.radar.R

class DesktopWidgetStyle4BgProvider : WidgetStyle4(40L) {

    override fun applyParams(remoteViews: RemoteViews, params: Map<String?, String?>) {
        var bgId = 0
        // A missing or invalid id falls back to 0
        try {
            bgId = params["weatherBgId"]!!.toInt()
        } catch (e: Exception) {
        }
        val bg = WeatherIconMapper.getInfo(bgId)
        // When getInfo returns null, nothing is set and the views keep their previous state.
        if (bg != null) {
            remoteViews.setImageViewResource(R.id.iv_bg, bg.bgRes)
            if (bg.bg1Res != null) {
                remoteViews.setViewVisibility(R.id.iv_bg1, View.VISIBLE)
                remoteViews.setImageViewResource(R.id.iv_bg1, bg.bg1Res)
            } else {
                // Hidden explicitly so that a background without a second layer leaves no old
                // image in iv_bg1.
                remoteViews.setViewVisibility(R.id.iv_bg1, View.GONE)
            }
        }
    }
}
