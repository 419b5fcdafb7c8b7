// Stand-in for the Tapsell Plus SDK (ir.tapsell.plus.model.AdNetworks), which no registry here serves.
package ir.tapsell.plus.model;

/** The ad networks an initialization reports on. */
public enum AdNetworks {
    TAPSELL
}
