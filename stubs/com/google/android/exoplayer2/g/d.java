package com.google.android.exoplayer2.g;

/** Stand-in for the media player library's bandwidth meter type, under its obfuscated name. */
public interface d {
}
