/*
 * The same native ad factory, inflating layout native_ad_12 instead.
 */
package nativead

import com.daily.forecast.weather.radar.R

class NativeAdFactory12 : NativeAdFactory1(R.layout.native_ad_12)
