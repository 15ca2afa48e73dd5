package android.support.v8.renderscript;

/**
 * Stand-in for the support RenderScript blur intrinsic. Blurs each of the 4 byte channels with a
 * box of the given radius, run horizontally then vertically, three times over (close to a
 * Gaussian). Edge pixels are repeated past the border.
 */
public class ScriptIntrinsicBlur {
    private float radius;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        // The element is ignored here, unlike RenderScript, which accepts only U8 or U8_4
        // elements.
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        // Any value is kept; RenderScript throws outside 0 < r <= 25, while here 0 or less still
        // blurs at box radius 1.
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Drops the input it was given. */
    public void destroy() {
        input = null;
    }

    public void forEach(Allocation output) {
        Type t = input.type;
        int r = Math.max(1, Math.round(radius / 2));
        byte[] a = input.data.clone();
        byte[] b = new byte[a.length];
        for (int pass = 0; pass < 3; pass++) {
            box(a, b, t.width, t.height, 4, t.rowBytes, r);
            box(b, a, t.height, t.width, t.rowBytes, 4, r);
        }
        System.arraycopy(a, 0, output.data, 0, a.length);
    }

    /** Averages along lines of length n (step along, next line at step across), per channel. */
    private static void box(byte[] src, byte[] dst, int n, int lines, int along, int across, int r) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * across;
            for (int ch = 0; ch < 4; ch++) {
                int sum = 0;
                for (int k = -r; k <= r; k++) {
                    sum += at(src, base, ch, along, clamp(k, n));
                }
                for (int i = 0; i < n; i++) {
                    dst[base + i * along + ch] = (byte) ((sum + r) / window);
                    sum += at(src, base, ch, along, clamp(i + r + 1, n)) - at(src, base, ch, along, clamp(i - r, n));
                }
            }
        }
    }

    private static int at(byte[] data, int base, int ch, int along, int i) {
        return data[base + i * along + ch] & 0xff;
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
