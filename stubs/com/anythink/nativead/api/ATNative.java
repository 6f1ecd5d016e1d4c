// Stand-in for the AnyThink SDK's ATNative (com.anythink.nativead.api): a native ad loader; the app uses it only as a type.
package com.anythink.nativead.api;

public class ATNative {
}
