package com.google.android.exoplayer2.g;

/** Stand-in for the media player library's default bandwidth meter, under its obfuscated name; measures nothing. */
public class j implements d, r {
}
