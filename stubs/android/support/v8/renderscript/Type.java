package android.support.v8.renderscript;

/** Stand-in for the support RenderScript allocation type: a 2D grid of 4-byte pixels. */
public class Type {
    final int width;
    final int height;
    final int rowBytes;

    Type(int width, int height, int rowBytes) {
        this.width = width;
        this.height = height;
        this.rowBytes = rowBytes;
    }
}
