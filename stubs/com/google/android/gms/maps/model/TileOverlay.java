// Stand-in for the Google Maps SDK's TileOverlay (com.google.android.gms.maps.model): an overlay kept on the
// stand-in map with the tiles its provider has given, by "zoom/x/y".
package com.google.android.gms.maps.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TileOverlay {
    private final List<TileOverlay> owner;
    private final Runnable onChange;
    private final TileProvider tileProvider;
    private final Map<String, Tile> tiles = new HashMap<>();
    private float transparency;
    private boolean visible = true;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner, Runnable onChange) {
        this.owner = owner;
        this.onChange = onChange;
        tileProvider = options.getTileProvider();
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public void remove() {
        owner.remove(this);
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    /** Tiles fetched so far; a key mapped to null is being fetched. */
    public Map<String, Tile> getTiles() {
        return tiles;
    }
}
