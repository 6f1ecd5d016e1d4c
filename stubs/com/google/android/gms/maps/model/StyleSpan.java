// Stand-in for the Google Maps SDK's StyleSpan (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

public final class StyleSpan {
    public StyleSpan(StrokeStyle style) {
    }
}
