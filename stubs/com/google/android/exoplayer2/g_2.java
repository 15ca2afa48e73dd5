package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for the media player library's player factory, under the obfuscated name the app calls. */
public final class g_2 {
    private g_2() {
    }

    public static v a(Context context, com.google.android.exoplayer2.f.c trackSelector, c_2 loadControl) {
        // The track selector and load control are dropped here, though the library's player runs
        // on them.
        return new v(context);
    }
}
