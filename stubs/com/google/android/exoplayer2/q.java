package com.google.android.exoplayer2;

/** Stand-in for the media player library's player interface, under the obfuscated name the app calls. */
public interface q {
    /** Player event listener. The stand-in player reports loading through a(boolean). */
    interface a {
        void a();

        void a(boolean isLoading);

        void b();

        void c();

        void d();
    }
}
