package geo

import app.geo.GeoPoint

/**
 * One storm's detail as Dart sends it (JSON read by Gson): the storm, its track and history dots, the
 * head icon's rotation and the bounds to show. Defaults let Gson build an instance when fields are absent.
 */
class StormDetail(
    var storm: GeoPoint? = null,
    var track: List<Point>? = null,
    var history: List<Point>? = null,
    var rotation: Double? = null,
    var minLat: Double? = null,
    var minLng: Double? = null,
    var maxLat: Double? = null,
    var maxLng: Double? = null,
) {
    /** A path dot: position, wind level (1-5, or 11-15 for the faded colours) and range radius in metres. */
    class Point(
        var latitude: Double = 0.0,
        var longitude: Double = 0.0,
        var level: Int = 0,
        var radius: Double = 0.0,
    )
}
