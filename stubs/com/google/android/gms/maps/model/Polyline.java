// Stand-in for the Google Maps SDK's Polyline (com.google.android.gms.maps.model): a line kept on the
// stand-in map until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
