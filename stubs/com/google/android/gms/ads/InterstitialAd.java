// Plain stand-in for the Google Mobile Ads SDK interstitial. No ad server exists here, so an
// interstitial never loads and showing it shows nothing.
package com.google.android.gms.ads;

public class InterstitialAd {

    /** Load state of this interstitial. */
    public final State a = new State();

    /** Sets the listener told when the interstitial closes; one that never shows never closes. */
    public void a(AdListener listener) {
    }

    /** Shows the interstitial when loaded; with no ad server it never is, so nothing shows. */
    public void a() {
    }

    public static class State {
        /** Whether an ad is loaded: no ad server answers, so never. */
        public boolean a() {
            return false;
        }
    }
}
