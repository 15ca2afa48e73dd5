/*
 * Checks RangeSeekBar through its setters and through touch. layOut sets a 0..1000 range and sizes
 * the bar so one pixel equals one unit between the thumb insets. drag then sends down, move and up
 * events at the pixel positions of given values. Setters must clamp without calling the listener,
 * and each released drag must report the range once.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

/** RangeSeekBar keeps min <= max inside its range, and a drag moves the nearer thumb. */
@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {
    private final RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication());
    private final List<String> reported = new ArrayList<>();
    /** The thumbs' centres sit one thumb radius (10 dp) inside each end of the bar. */
    private final float inset = 10 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;

    /** Lays the bar out so one pixel is one unit of a 0..1000 range. */
    private void layOut() {
        bar.setRangeValues(0, 1000);
        // The width is 1000 plus an inset on each side, so value v sits at x = inset + v; e.g. at
        // density 1, value 250 is at x 260.
        bar.layout(0, 0, Math.round(1000 + 2 * inset), 40);
        bar.setOnRangeSeekBarChangeListener((min, max) -> reported.add(min + ".." + max));
    }

    private void drag(long fromValue, long toValue) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The move passes halfway, e.g. 650 on a drag from 700 to 600, before the up lands on the
        // target.
        float[] xs = {inset + fromValue, inset + (fromValue + toValue) / 2f, inset + toValue};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i, actions[i], xs[i], 20, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void settersClampToTheRangeAndKeepMinBelowMax() {
        layOut();
        bar.setSelectedMinValue(-50);
        bar.setSelectedMaxValue(5000);
        assertEquals(0L, bar.getSelectedMinValue());
        assertEquals(1000L, bar.getSelectedMaxValue());
        // With max at 300, asking for a min of 700 stops at 300, and asking for a max of 100 stays
        // at the min of 300.
        bar.setSelectedMaxValue(300);
        bar.setSelectedMinValue(700);
        assertEquals(300L, bar.getSelectedMinValue());
        bar.setSelectedMaxValue(100);
        assertEquals(300L, bar.getSelectedMaxValue());
        // Setters never call the listener.
        assertEquals(List.of(), reported);
    }

    @Test
    public void aDragMovesTheNearerThumbAndReportsTheRangeOnRelease() {
        layOut();
        bar.setSelectedMinValue(200);
        bar.setSelectedMaxValue(800);
        // From 700 the max thumb (800) is nearer than the min (200), so max goes to 600. From 250
        // min is nearer and goes to 100. From 590 max (600) is nearer, so max heads for 20 but
        // stops at min, giving 100..100.
        drag(700, 600);
        drag(250, 100);
        drag(590, 20);
        assertEquals(List.of("200..600", "100..600", "100..100"), reported);
        assertEquals(100L, bar.getSelectedMaxValue());
    }
}
