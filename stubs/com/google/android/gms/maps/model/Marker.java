// Stand-in for the Google Maps SDK's Marker (com.google.android.gms.maps.model): a marker kept on the
// stand-in map until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private Object tag;
    private float rotation;

    public Marker(LatLng position, List<Marker> owner) {
        this.position = position;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * The anchor is ignored here; the SDK moves the icon's attachment point.
     */
    public void setAnchor(float anchorU, float anchorV) {
    }

    public void remove() {
        owner.remove(this);
    }
}
