// Stand-in for the AnyThink SDK's ATBannerView (com.anythink.banner.api): a banner ad view; the app uses it only as a type.
package com.anythink.banner.api;

public class ATBannerView {
}
