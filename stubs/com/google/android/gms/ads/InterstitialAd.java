// Plain stand-in for the Google Mobile Ads SDK interstitial. No ad server exists here, so an
// interstitial never loads and showing it shows nothing.
package com.google.android.gms.ads;

public class InterstitialAd {

    /** Whether an ad is loaded: no ad server answers, so never. */
    public boolean isLoaded() {
        // This is fixed at false here; the SDK returns true once an ad has loaded.
        return false;
    }

    /** Sets the listener told when the interstitial closes; one that never shows never closes. */
    public void setAdListener(AdListener listener) {
    }

    /** Shows the interstitial when loaded; with no ad server it never is, so nothing shows. */
    public void show() {
    }
}
