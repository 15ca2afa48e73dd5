package com.a.a.h.b;

/** Stand-in for the image-loading library's simple target, under its obfuscated name. */
public abstract class g {
    /** Receives the loaded resource (a Bitmap). */
    public abstract void a(Object resource, com.a.a.h.a.c transition);
}
