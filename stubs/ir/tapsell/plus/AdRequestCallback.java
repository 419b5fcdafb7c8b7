// Stand-in for the Tapsell Plus SDK (ir.tapsell.plus.AdRequestCallback), which no registry here serves.
package ir.tapsell.plus;

import ir.tapsell.plus.model.TapsellPlusAdModel;

/** The answer to an ad request: an ad to show, or why there is none. */
public interface AdRequestCallback {
    void response(TapsellPlusAdModel adModel);

    void error(String message);
}
