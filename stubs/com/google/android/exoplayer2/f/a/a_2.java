package com.google.android.exoplayer2.f.a;

import com.google.android.exoplayer2.g.d;

/** Stand-in for the media player library's track selection factory, under its obfuscated name; holds nothing. */
public class a_2 {
    /**
     * The meter is ignored here, while the library's factory keeps it to adapt track quality.
     */
    public a_2(d bandwidthMeter) {
    }
}
