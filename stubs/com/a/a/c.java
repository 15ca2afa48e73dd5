package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.a.a.d.d.a.h;
import com.a.a.h.b.g;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the image-loading library's request builder, under the obfuscated name the app
 * calls. Loads synchronously: album art through the ContentResolver, or a video frame when a
 * video decoder is set.
 */
public class c {
    private final Context context;
    private final String model;
    private Drawable placeholder;
    private Drawable error;
    private h videoDecoder;

    c(Context context, String model) {
        this.context = context;
        this.model = model;
    }

    /** Deliver a Bitmap. Every result here is a Bitmap already, so nothing changes. */
    public c a() {
        return this;
    }

    public c a(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public c b(Drawable error) {
        this.error = error;
        return this;
    }

    public c a(h videoDecoder) {
        this.videoDecoder = videoDecoder;
        return this;
    }

    /** Shows the placeholder, then the loaded bitmap, or the error drawable if loading fails. */
    public void a(ImageView view) {
        view.setImageDrawable(placeholder);
        Bitmap bitmap = load();
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (error != null) {
            view.setImageDrawable(error);
        }
    }

    /** Hands the loaded bitmap to the target; a failed load delivers nothing. */
    public void a(g target) {
        Bitmap bitmap = load();
        if (bitmap != null) {
            target.a(bitmap, null);
        }
    }

    private Bitmap load() {
        if (model == null) {
            return null;
        }
        if (videoDecoder != null) {
            return videoDecoder.a(model);
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(model))) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.w("ImageLoader", "Cannot load " + model + ": " + e);
            return null;
        }
    }
}
