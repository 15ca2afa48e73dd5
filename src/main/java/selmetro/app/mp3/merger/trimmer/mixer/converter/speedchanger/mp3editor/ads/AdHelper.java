/*
 * Decides whether a screen gets a banner and which slot the banner goes in. The constructor stores
 * the context in a static field that isPremium reads, so it must run before any banner is
 * requested. Premium status is the "IsPreminumVersion" preference.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads;

import android.content.Context;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.Mp3EditorApplication;

/**
 * Makes the screens' banners. Made once by Mp3EditorApplication, which gives it the app context.
 */
public class AdHelper {

    private static Context context;
    /**
     * Shared by all screens. getBannerCounter returns it and then increments it, so successive
     * calls get 0, 1, 2 and so on.
     */
    private static int bannerCounter = 0;

    public AdHelper(Context context) {
        AdHelper.context = context;
    }

    /** True when the user owns the premium version (set by the purchase flow). */
    static boolean isPremium() {
        return Mp3EditorApplication.getPreferences(context).getBoolean("IsPreminumVersion", false);
    }

    /** A banner for the given screen, or null for premium users. */
    public static AdView createBannerAd(Context screen) {
        return isPremium() ? null : new AdView(screen);
    }

    /**
     * Gives the same result as createBannerAd.
     */
    public static AdView createBannerAdView(Context screen) {
        return createBannerAd(screen);
    }

    /** The banner slot number; its parity picks the top or bottom slot. Advances on each call. */
    public static int getBannerCounter() {
        return bannerCounter++;
    }
}
