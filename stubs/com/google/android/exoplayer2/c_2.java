package com.google.android.exoplayer2;

/** Stand-in for the media player library's load control, under the obfuscated name the app calls; holds nothing. */
public class c_2 {
}
