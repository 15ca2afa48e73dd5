package com.a.a;

import android.content.Context;

/**
 * Stand-in for the image-loading library's entry point, under the obfuscated name the app calls.
 * Each a(String) starts a new request.
 */
public class g_2 {
    /** The bitmap pool handed to the video-frame decoder. */
    public final com.a.a.d.b.a.c b = new com.a.a.d.b.a.c();
    private final Context context;

    private g_2(Context context) {
        this.context = context;
    }

    public static g_2 a(Context context) {
        return new g_2(context);
    }

    public static g_2 b(Context context) {
        return a(context);
    }

    /** Starts a request for a content URI (album art) or, with a video decoder, a file path. */
    public c a(String model) {
        return new c(context, model);
    }
}
