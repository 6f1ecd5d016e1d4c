// Stand-in for the Google Maps SDK's BitmapDescriptor (com.google.android.gms.maps.model): an image by
// resource id or bitmap, decoded when the map draws it.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Used by the stand-in map: the bitmap to draw; a resource that is not a bitmap throws, as on a device. */
    public Bitmap load(Context context) {
        if (bitmap != null) return bitmap;
        Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (decoded == null) {
            throw new IllegalArgumentException("Failed to decode image. The provided image must be a Bitmap.");
        }
        return decoded;
    }
}
