// Plain stand-in for the Google Mobile Ads SDK AdView. No ad server exists here: the banner stays
// an empty container.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * This stub has no loadAd, unlike the SDK view, so no banner ever loads.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /** No ad is ever loading, so there is nothing to resume. */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
