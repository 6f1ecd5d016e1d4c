// Stand-in for the AnyThink SDK's AdMob interstitial adapter (com.anythink.network.admob); the app only checks its
// type and reads its unit group info.
package com.anythink.network.admob;

import com.anythink.core.api.ATBaseAdAdapter;

public class AdmobATInterstitialAdapter extends ATBaseAdAdapter {
}
