// Stand-in for the Tapsell Plus SDK (ir.tapsell.plus.model.TapsellPlusBannerType), which no registry here serves.
package ir.tapsell.plus.model;

public enum TapsellPlusBannerType {
    BANNER_320x50
}
