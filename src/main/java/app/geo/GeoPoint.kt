/*
 * A point with latitude, longitude and key, serialised as lat, lon, key.
 */
package app.geo

import com.google.gson.annotations.SerializedName

class GeoPoint(
    @SerializedName("lat") var latitude: Double = 0.0,
    @SerializedName("lon") var longitude: Double = 0.0,
    @SerializedName("key") var key: String = ""
)
