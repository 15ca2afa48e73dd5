// Plain stand-in for the Google Mobile Ads SDK AdListener.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; the SDK's AdListener has further callbacks, such as onAdLoaded.
 */
public abstract class AdListener {

    /** Called when an interstitial is closed. */
    public void onAdClosed() {
    }
}
