// Stand-in for the Google Maps SDK's TileProvider (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    /** Called on a worker thread; null means the tile is not available now and is asked for again later. */
    Tile getTile(int x, int y, int zoom);
}
