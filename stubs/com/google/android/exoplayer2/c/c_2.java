package com.google.android.exoplayer2.c;

/** Stand-in for the media player library's extractors factory, under its obfuscated name; MediaPlayer extracts itself. */
public class c_2 {
}
