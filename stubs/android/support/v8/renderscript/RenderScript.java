package android.support.v8.renderscript;

import android.content.Context;

/** Stand-in for the support RenderScript context; the stand-in scripts run in plain Java. */
public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        // The context is ignored here, while RenderScript reads it to set up its native context.
        return new RenderScript();
    }

    /** Nothing native to free: the stand-in holds no resources. */
    public void destroy() {
    }
}
