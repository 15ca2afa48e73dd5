// Plain stand-in for the Google Mobile Ads SDK banner view (class e). No ad server exists here:
// the banner stays an empty container.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class e extends FrameLayout {

    public e(Context context) {
        super(context);
    }

    /** Resume: no ad is ever loading, so there is nothing to resume. */
    public void a() {
    }

    /** Pause: nothing to pause. */
    public void b() {
    }

    /** Destroy: nothing loaded to release. */
    public void c() {
    }
}
