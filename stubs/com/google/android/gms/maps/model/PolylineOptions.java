// Stand-in for the Google Maps SDK's PolylineOptions (com.google.android.gms.maps.model). Nothing draws the line
// here, so its points and style are not kept.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    public PolylineOptions add(LatLng... points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions addSpan(StyleSpan span) {
        return this;
    }
}
