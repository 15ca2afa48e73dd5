package com.google.android.exoplayer2.g;

/** Stand-in for the media player library's transfer listener type, under its obfuscated name. */
public interface r {
}
