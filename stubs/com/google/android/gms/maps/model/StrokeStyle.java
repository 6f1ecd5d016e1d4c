// Stand-in for the Google Maps SDK's StrokeStyle (com.google.android.gms.maps.model): a solid or gradient stroke.
package com.google.android.gms.maps.model;

public final class StrokeStyle {
    private StrokeStyle() {
    }

    public static Builder gradientBuilder(int fromColor, int toColor) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public StrokeStyle build() {
            return new StrokeStyle();
        }
    }
}
