// Stand-in for the Tapsell Plus SDK (ir.tapsell.plus.AdShowListener), which no registry here serves.
package ir.tapsell.plus;

/** Listens to a shown banner; the app overrides nothing, and this stand-in shows none. */
public interface AdShowListener {
}
