package com.galdatro.darsyar.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.galdatro.darsyar.data.Persistance;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusBannerType;

/**
 * Puts a banner ad in a screen's ad container: only while the account is not active and the
 * server allows ads (/loadApp "ad").
 */
public class AdHolderTapsell {
    private static final String BANNER_ZONE_ID = "YOUR_TAPSELL_BANNER_ZONE";

    public static void requestAd(final Activity activity, final ViewGroup container) {
        if (container == null || Persistance.isActive(activity) || !Persistance.getHasAd(activity)) return;
        TapsellPlus.requestStandardBannerAd(activity, BANNER_ZONE_ID, TapsellPlusBannerType.BANNER_320x50,
                new AdRequestCallback() {
                    @Override
                    public void response(TapsellPlusAdModel adModel) {
                        TapsellPlus.showStandardBannerAd(activity, adModel.getResponseId(), container, new AdShowListener() {
                        });
                    }

                    @Override
                    public void error(String message) {
                        // No ad: the container stays empty.
                    }
                });
    }
}
