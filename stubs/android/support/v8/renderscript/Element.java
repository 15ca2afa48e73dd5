package android.support.v8.renderscript;

/** Stand-in for the support RenderScript element type; only 4 unsigned bytes per pixel are used. */
public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        // This stub makes a new object on each call, unlike RenderScript, which reuses one per
        // context.
        return new Element();
    }
}
