package com.a.a.d.d.a;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.a.a.d.a_2;
import com.a.a.d.b.a.c;

import java.io.IOException;

/**
 * Stand-in for the image-loading library's video-frame decoder, under its obfuscated name.
 * Reads a frame of a video file with MediaMetadataRetriever.
 */
public class h {
    private final a_2 format;

    public h(s downsampler, c bitmapPool, a_2 format) {
        this.format = format;
    }

    /** The frame nearest the start of the video at path, or null when none can be read. */
    public Bitmap a(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null && format == a_2.PREFER_ARGB_8888 && frame.getConfig() != Bitmap.Config.ARGB_8888) {
                frame = frame.copy(Bitmap.Config.ARGB_8888, false);
            }
            return frame;
        } catch (IOException | RuntimeException e) {
            Log.w("ImageLoader", "Cannot read a frame of " + path + ": " + e);
            return null;
        }
    }
}
