// Stand-in for the Tapsell Plus SDK (ir.tapsell.plus.model.AdNetworkError), which no registry here serves.
package ir.tapsell.plus.model;

public class AdNetworkError {
    private final String errorMessage;

    public AdNetworkError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
