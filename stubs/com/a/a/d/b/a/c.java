package com.a.a.d.b.a;

/**
 * Stand-in for the image-loading library's bitmap pool, under its obfuscated name. The app only
 * passes it on to the video-frame decoder; this stand-in pools nothing.
 */
public class c {
}
