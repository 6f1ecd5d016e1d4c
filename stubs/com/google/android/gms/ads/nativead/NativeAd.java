// Stand-in for the Google Mobile Ads SDK's NativeAd (com.google.android.gms.ads.nativead): the assets of a
// loaded native ad, which the app lays out itself.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract Image getIcon();

    public abstract String getCallToAction();
}
