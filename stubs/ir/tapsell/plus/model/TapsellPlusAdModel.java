// Stand-in for the Tapsell Plus SDK (ir.tapsell.plus.model.TapsellPlusAdModel), which no registry here serves.
package ir.tapsell.plus.model;

/** An answered ad request, named by its response id; no request is ever answered here (see TapsellPlus). */
public class TapsellPlusAdModel {
    private String responseId;

    public String getResponseId() {
        return responseId;
    }
}
