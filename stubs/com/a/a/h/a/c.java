package com.a.a.h.a;

/**
 * Stand-in for the image-loading library's transition type, under its obfuscated name. Targets
 * receive null: results are shown without animation.
 */
public interface c {
}
