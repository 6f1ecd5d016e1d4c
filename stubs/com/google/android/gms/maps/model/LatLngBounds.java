// Stand-in for the Google Maps SDK's LatLngBounds (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Unlike the SDK, this accepts a northeast corner south of southwest.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2;
        double span = northeast.longitude - southwest.longitude;
        if (span < 0) span += 360;
        return new LatLng(lat, southwest.longitude + span / 2);
    }
}
