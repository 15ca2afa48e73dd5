package com.google.android.exoplayer2.h;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Stand-in for the media player library's utility class, under its obfuscated name. */
public final class u {
    /** The platform's SDK level. */
    public static final int a_4 = Build.VERSION.SDK_INT;

    private u() {
    }

    /** A user-agent string: the name, the app's version name and the Android release. */
    public static String a(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // The library appends its own name and version after the closing parenthesis, but this
        // stub stops there.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
