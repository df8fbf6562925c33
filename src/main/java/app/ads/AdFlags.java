package app.ads;

/**
 * Ad state that other screens read.
 */
public final class AdFlags {

    /**
     * True while an interstitial shown by InterstitialAdManager is on screen; cleared when it is
     * closed.
     */
    public static volatile boolean active = false;

    private AdFlags() {
    }
}
