// Stand-in for the Google Maps SDK's StrokeStyle (com.google.android.gms.maps.model): a solid or gradient stroke.
package com.google.android.gms.maps.model;

public final class StrokeStyle {
    public final int fromColor;
    public final int toColor;

    private StrokeStyle(int fromColor, int toColor) {
        this.fromColor = fromColor;
        this.toColor = toColor;
    }

    public static Builder gradientBuilder(int fromColor, int toColor) {
        return new Builder(fromColor, toColor);
    }

    public static final class Builder {
        private final int fromColor;
        private final int toColor;

        private Builder(int fromColor, int toColor) {
            this.fromColor = fromColor;
            this.toColor = toColor;
        }

        public StrokeStyle build() {
            return new StrokeStyle(fromColor, toColor);
        }
    }
}
