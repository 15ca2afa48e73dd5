package com.a.a.d;

/** Stand-in for the image-loading library's decode format option, under its obfuscated name. */
public enum a_2 {
    PREFER_ARGB_8888
}
