// Stand-in for the Google Maps SDK's CameraUpdateFactory (com.google.android.gms.maps): the camera moves the
// app asks for, computed on the Web Mercator world of 256-pixel tiles the real map uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(current -> cameraPosition);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(current -> new CameraPosition(current.target, current.zoom + 1, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(current -> new CameraPosition(current.target, current.zoom - 1, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(current -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /** Centres the bounds and picks the largest zoom at which they fit in width x height pixels less padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(current -> {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan <= 0) lngSpan += 360;
            double latSpan = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double zoomX = log2((width - 2.0 * padding) / 256.0 / (lngSpan / 360.0));
            double zoomY = log2((height - 2.0 * padding) / 256.0 / latSpan);
            return new CameraPosition(bounds.getCenter(), (float) Math.min(zoomX, zoomY), current.tilt, current.bearing);
        });
    }

    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
