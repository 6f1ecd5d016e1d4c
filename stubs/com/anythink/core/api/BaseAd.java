// Stand-in for the AnyThink SDK's BaseAd (com.anythink.core.api): an ad object a bid may carry.
package com.anythink.core.api;

public abstract class BaseAd {
}
