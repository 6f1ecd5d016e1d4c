// Stand-in for the Google Maps SDK's MapView (com.google.android.gms.maps). As with the real view the map is
// created in onCreate and getMapAsync callbacks are delivered on the main looper once it exists; the lifecycle
// calls the host forwards are kept as a state a test can read.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;
    private String lifecycleState = "initialized";

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        deliver();
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null && !"destroyed".equals(lifecycleState)) map = new GoogleMap(getContext());
        lifecycleState = "created";
        deliver();
    }

    public void onStart() {
        lifecycleState = "started";
    }

    public void onResume() {
        lifecycleState = "resumed";
    }

    public void onPause() {
        lifecycleState = "paused";
    }

    public void onStop() {
        lifecycleState = "stopped";
    }

    public void onDestroy() {
        lifecycleState = "destroyed";
        pending.clear();
        if (map != null) map.release();
    }

    /** The last lifecycle call forwarded to this view. */
    public String getLifecycleState() {
        return lifecycleState;
    }

    /** The map, once onCreate has made it. */
    public GoogleMap getMap() {
        return map;
    }

    private void deliver() {
        if (map == null) return;
        for (OnMapReadyCallback callback : pending) {
            GoogleMap ready = map;
            mainHandler.post(() -> {
                if (!"destroyed".equals(lifecycleState)) callback.onMapReady(ready);
            });
        }
        pending.clear();
    }
}
