// Stand-in for the Tapsell Plus SDK (ir.tapsell.plus.model.TapsellPlusAdModel), which no registry here serves.
package ir.tapsell.plus.model;

/** An answered ad request, named by its response id. */
public class TapsellPlusAdModel {
    private final String responseId;

    public TapsellPlusAdModel(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }
}
