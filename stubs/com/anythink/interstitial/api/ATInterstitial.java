// Stand-in for the AnyThink SDK's ATInterstitial (com.anythink.interstitial.api): an interstitial ad loader; the app uses it only as a type.
package com.anythink.interstitial.api;

public class ATInterstitial {
}
