/*
 * Keeps a numeric range and a selected sub-range as longs, mapped linearly to pixels between thumb
 * centres at the track ends. A press picks a thumb; moves go through the clamping setters, so the
 * thumbs never cross. The listener hears of changes on every move or only on release, depending on
 * notifyWhileDragging. Drawing uses the current width each time, so values survive resizing.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;

/**
 * A bar with two thumbs selecting a whole-number range inside [min, max]. A touch drags the
 * nearer thumb. The setters never notify the listener, so a listener may write values back.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangeListener {
        void onRangeChanged(Number minValue, Number maxValue);
    }

    private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;
    private final int accentColor;
    /**
     * Defaults give 0 to 100, fully selected, until setRangeValues is called.
     */
    private long rangeMin = 0, rangeMax = 100;
    private long selectedMin = 0, selectedMax = 100;
    private boolean notifyWhileDragging;
    private int draggedThumb = NONE;
    private OnRangeChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackHeight = 4 * density;
        accentColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

    /** Sets the range and selects all of it. */
    public void setRangeValues(long min, long max) {
        rangeMin = min;
        // A max below min is raised to min, giving an empty range where both thumbs sit at the
        // left end.
        rangeMax = Math.max(min, max);
        selectedMin = rangeMin;
        selectedMax = rangeMax;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    /** Clamped to [range min, selected max]. */
    public void setSelectedMinValue(Number value) {
        // Example with range 0 to 100 and selected max 60: 75 becomes 60 and -5 becomes 0.
        selectedMin = Math.max(rangeMin, Math.min(value.longValue(), selectedMax));
        invalidate();
    }

    /** Clamped to [selected min, range max]. */
    public void setSelectedMaxValue(Number value) {
        selectedMax = Math.min(rangeMax, Math.max(value.longValue(), selectedMin));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits one thumb diameter plus vertical padding; width takes whatever the parent
        // offers.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float usableWidth() {
        // At least 1, so xToValue never divides by zero before layout or in a very narrow view.
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float valueToX(long value) {
        // With an empty range, both thumbs sit at the left end.
        if (rangeMax == rangeMin) return left();
        return left() + (float) (value - rangeMin) / (rangeMax - rangeMin) * usableWidth();
    }

    private long xToValue(float x) {
        // Inverse of valueToX, clamped to the track: with left 20, usable width 200 and range 0 to
        // 100, x 70 gives fraction 0.25 and value 25, and x 300 clamps to 100.
        float fraction = Math.max(0f, Math.min(1f, (x - left()) / usableWidth()));
        return rangeMin + Math.round(fraction * (rangeMax - rangeMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = valueToX(selectedMin), maxX = valueToX(selectedMax);
        // Grey full-length track first, then the accent segment and both thumbs on top of it.
        paint.setColor(0xFFBDBDBD);
        canvas.drawRect(left(), cy - trackHeight / 2, left() + usableWidth(), cy + trackHeight / 2, paint);
        paint.setColor(accentColor);
        canvas.drawRect(minX, cy - trackHeight / 2, maxX, cy + trackHeight / 2, paint);
        canvas.drawCircle(minX, cy, thumbRadius, paint);
        canvas.drawCircle(maxX, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - valueToX(selectedMin));
                float toMax = Math.abs(x - valueToX(selectedMax));
                // When both thumbs sit on one spot, the side of the touch picks the thumb.
                draggedThumb = toMin < toMax || (toMin == toMax && x < valueToX(selectedMin)) ? MIN_THUMB : MAX_THUMB;
                setPressed(true);
                // Stops a scrolling parent from taking over the gesture as the finger moves.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(x, notifyWhileDragging);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x, notifyWhileDragging);
                return true;
            case MotionEvent.ACTION_UP:
                // Release always notifies with the final values, even when notifyWhileDragging is
                // false.
                moveThumb(x, true);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                draggedThumb = NONE;
                setPressed(false);
                return true;
        }
        return false;
    }

    private void moveThumb(float x, boolean notify) {
        if (draggedThumb == MIN_THUMB) setSelectedMinValue(xToValue(x));
        else if (draggedThumb == MAX_THUMB) setSelectedMaxValue(xToValue(x));
        else return;
        // Reports the clamped values, so a thumb pushed past the other reports both values equal.
        if (notify && listener != null) listener.onRangeChanged(selectedMin, selectedMax);
    }
}
