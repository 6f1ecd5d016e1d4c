// Stand-in for the Google Maps SDK's GoogleMapOptions (com.google.android.gms.maps); the app only passes null.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
