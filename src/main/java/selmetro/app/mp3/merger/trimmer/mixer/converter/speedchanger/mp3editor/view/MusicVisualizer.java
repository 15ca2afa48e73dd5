/*
 * Connects an audio session to a waveform display. setPlayer creates a platform Visualizer whose
 * capture callback stores each waveform and requests a redraw. onDraw samples that latest array
 * into a fixed number of bars. A new session or detaching the view releases the previous
 * Visualizer first, so at most one is held.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Draws the waveform of an audio session as vertical bars in one colour. The Visualizer is
 * released when the view leaves its window.
 */
public class MusicVisualizer extends View {

    private static final int BARS = 48;
    // Captures per second in milliHertz (10 per second), below the platform's maximum.
    private static final int CAPTURE_RATE = 10000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Visualizer visualizer;
    /**
     * Latest capture, replaced wholesale by the callback and never modified in place.
     */
    private byte[] waveform;

    public MusicVisualizer(Context context) {
        this(context, null);
    }

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Follows the given audio session; a device without the effect leaves the view empty. */
    public void setPlayer(int audioSessionId) {
        // Frees any earlier Visualizer before creating one for the new session.
        release();
        try {
            visualizer = new Visualizer(audioSessionId);
            // The arguments after the listener request waveform data only, no FFT, at
            // CAPTURE_RATE.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                    waveform = bytes;
                    postInvalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                }
            }, CAPTURE_RATE, true, false);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            Log.e("MusicVisualizer", "Visualizer unavailable", e);
            release();
        }
    }

    private void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Read once into a local so a capture arriving mid-draw cannot switch arrays between bars.
        byte[] data = waveform;
        if (data == null || data.length == 0) return;
        float barWidth = (float) getWidth() / BARS;
        float cy = getHeight() / 2f;
        for (int i = 0; i < BARS; i++) {
            // Samples are unsigned 8-bit with silence at 128.
            int sample = (data[i * data.length / BARS] & 0xFF) - 128;
            // Full scale (127) reaches nearly the full half height; silence still gets a 1 px
            // half, drawn as a 2 px line.
            float half = Math.max(1f, Math.abs(sample) / 128f * cy);
            float x = i * barWidth;
            // Each bar fills the middle 70% of its slot, leaving gaps between bars.
            canvas.drawRect(x + barWidth * 0.15f, cy - half, x + barWidth * 0.85f, cy + half, paint);
        }
    }
}
