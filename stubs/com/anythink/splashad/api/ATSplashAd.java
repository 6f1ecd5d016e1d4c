// Stand-in for the AnyThink SDK's ATSplashAd (com.anythink.splashad.api): a splash ad loader; the app uses it only as a type.
package com.anythink.splashad.api;

public class ATSplashAd {
}
