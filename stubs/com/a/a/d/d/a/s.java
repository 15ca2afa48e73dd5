package com.a.a.d.d.a;

/**
 * Stand-in for the image-loading library's downsampler, under its obfuscated name. Frames are
 * kept at their decoded size, so it holds nothing.
 */
public class s {
    public s(byte unused) {
    }
}
