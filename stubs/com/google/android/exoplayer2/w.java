package com.google.android.exoplayer2;

/** Stand-in for the media player library's player class, under the obfuscated name the app names. */
public class w {
    /** Stand-in for its builder, which the app creates and keeps but never uses. */
    public static class b {
    }
}
