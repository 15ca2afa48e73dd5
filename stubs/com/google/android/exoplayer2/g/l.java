package com.google.android.exoplayer2.g;

import android.content.Context;

/**
 * Stand-in for the media player library's default data source factory, under its obfuscated
 * name. The stand-in player reads the Uri through MediaPlayer, so this holds nothing.
 */
public class l implements f.a {
    /**
     * All arguments are ignored here, while the library's factory builds data sources from them.
     */
    public l(Context context, String userAgent, r listener) {
    }
}
