package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/** Stand-in for the support RenderScript allocation: a copy of a bitmap's pixel bytes. */
public class Allocation {
    final Type type;
    final byte[] data;

    private Allocation(Type type) {
        this.type = type;
        this.data = new byte[type.rowBytes * type.height];
    }

    /** The bitmap must hold 4 bytes per pixel (ARGB_8888). */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight(), bitmap.getRowBytes()));
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(allocation.data));
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    /** Nothing native to free: the pixel bytes go with the object. */
    public void destroy() {
    }

    public Type getType() {
        return type;
    }

    /** Writes the pixels into a bitmap of the same size and config. */
    public void copyTo(Bitmap bitmap) {
        // Unlike RenderScript, this stub checks neither size nor config, so a smaller bitmap just
        // takes the leading bytes instead of being rejected.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
    }
}
