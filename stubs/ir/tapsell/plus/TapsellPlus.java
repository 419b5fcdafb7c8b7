// Stand-in for the Tapsell Plus SDK (ir.tapsell.plus.TapsellPlus), which no registry here serves.
// Plain stand-in: no ad network is reached, so initialization reports that it failed and every
// banner request answers that no ad is available.
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import ir.tapsell.plus.model.AdNetworkError;
import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.model.TapsellPlusBannerType;

public class TapsellPlus {
    private static final String NO_AD = "No ad is available: no ad network is reachable from this build.";

    public static void initialize(Context context, String appKey, TapsellPlusInitListener listener) {
        listener.onInitializeFailed(AdNetworks.TAPSELL, new AdNetworkError(NO_AD));
    }

    public static void requestStandardBannerAd(Activity activity, String zoneId, TapsellPlusBannerType bannerType,
                                               AdRequestCallback callback) {
        callback.error(NO_AD);
    }

    /** Shows the banner of an answered request; no request is ever answered here, so nothing is shown. */
    public static void showStandardBannerAd(Activity activity, String responseId, ViewGroup adContainer,
                                            AdShowListener listener) {
    }
}
