package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.g.f;

/** Stand-in for the media player library's extractor media source, under its obfuscated name: the Uri to play. */
public class c {
    public final Uri a;

    /**
     * Only the Uri is kept; both factories are ignored, unlike the library, which reads through
     * them.
     */
    public c(Uri uri, f.a dataSourceFactory, com.google.android.exoplayer2.c.c_2 extractorsFactory) {
        this.a = uri;
    }
}
