package com.google.android.exoplayer2.g;

/** Stand-in for the media player library's data source type, under its obfuscated name. */
public interface f {
    /** Data source factory type. */
    interface a {
    }
}
