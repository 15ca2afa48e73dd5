/*
 * Holds app-wide ad state in static fields: whether the SDK was started and the single
 * interstitial. loadAds does nothing until initialize has run, creates the interstitial at most
 * once and never for premium users. showInterstitial shows it only when it is loaded. The
 * constructor also makes the BillingHelper that the instance exposes.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.BillingHelper;

/**
 * Starts the ad SDK and keeps the interstitial. Made once by Mp3EditorApplication.
 */
public class AppInitializer {

    /**
     * Set by the constructor, so other code can reach billingHelper through it.
     */
    public static AppInitializer instance;
    public static InterstitialAd interstitialAd;
    private static boolean started = false;
    public BillingHelper billingHelper;

    public AppInitializer(Context context) {
        instance = this;
        // The same placeholder key DashboardActivity passes: no purchase verifies against it.
        billingHelper = new BillingHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
    }

    /** Starts the ad SDK once; the stand-in SDK has no server to reach. */
    public static void initialize() {
        started = true;
    }

    /** Loads an interstitial into interstitialAd once the SDK is started (none for premium users). */
    public static void loadAds(Context context) {
        // All three must hold: started, no interstitial yet, not premium. A repeat call keeps the
        // existing interstitial.
        if (started && interstitialAd == null && !AdHelper.isPremium()) {
            interstitialAd = new InterstitialAd();
        }
    }

    /** Shows the interstitial when one is loaded. */
    public static void showInterstitial(Context context) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
