package com.google.android.exoplayer2.f;

import com.google.android.exoplayer2.f.a.a_2;

/** Stand-in for the media player library's track selector, under its obfuscated name; MediaPlayer picks tracks itself. */
public class c {
    public c() {
    }

    /**
     * The factory is ignored here, while the library's selector builds adaptive selections with
     * it.
     */
    public c(a_2 trackSelectionFactory) {
    }
}
