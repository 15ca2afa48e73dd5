package com.google.android.exoplayer2;

/** Stand-in for the media player library's playback parameters, under the obfuscated name the app calls. */
public class p {
    public final float speed;
    public final float pitch;

    public p(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
