/*
 * Acts as both touch listener and item decoration on one RecyclerView, sharing draggedPosition.
 * The touch side sets it on a press inside the handle, advances it as the finger crosses rows and
 * clears it on release. The drawing side tints the row at that position, which only happens if the
 * helper is also added as a decoration. The owner sets dragHandleId and moveListener before
 * touches arrive.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reorders RecyclerView rows by dragging: a press on a row's dragHandleId child starts a drag,
 * and each time the finger passes onto another row moveListener.onItemMoved(from, to) is called
 * (the listener moves the item). The dragged row is tinted while the drag lasts.
 */
public class DragSortHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMoveListener {
        void onItemMoved(int from, int to);
    }

    public int dragHandleId;
    public OnItemMoveListener moveListener;

    /**
     * NO_POSITION means no drag is active; every handler checks it first.
     */
    private int draggedPosition = RecyclerView.NO_POSITION;
    private final Paint highlight = new Paint();

    public DragSortHelper() {
        // ARGB colour: black at low alpha, so the row stays readable under the tint.
        highlight.setColor(0x33000000);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Reset on every press so a position left from an unfinished gesture cannot carry into
            // this one.
            draggedPosition = RecyclerView.NO_POSITION;
            View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (row == null) return false;
            View handle = row.findViewById(dragHandleId);
            if (handle == null || handle.getVisibility() != View.VISIBLE) return false;
            // The handle's bounds in the RecyclerView's coordinates.
            float left = row.getLeft() + row.getTranslationX(), top = row.getTop() + row.getTranslationY();
            // Adds each view's offset inside its parent up to the row; when the handle is the row
            // itself the loop does not run, and child translations are not counted.
            for (View v = handle; v != row; v = (View) v.getParent()) {
                left += v.getLeft();
                top += v.getTop();
            }
            if (event.getX() < left || event.getX() > left + handle.getWidth()
                    || event.getY() < top || event.getY() > top + handle.getHeight()) return false;
            draggedPosition = recyclerView.getChildAdapterPosition(row);
            recyclerView.invalidate();
            // Claims the gesture only when the row has a valid adapter position.
            return draggedPosition != RecyclerView.NO_POSITION;
        }
        // RecyclerView asks again on the next event without passing it to onTouchEvent.
        if (draggedPosition == RecyclerView.NO_POSITION) return false;
        onTouchEvent(recyclerView, event);
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (draggedPosition == RecyclerView.NO_POSITION) return;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View over = recyclerView.findChildViewUnder(event.getX(), event.getY());
                int to = over == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(over);
                // Example: dragging from 2 onto row 3 calls onItemMoved(2, 3) and makes 3 the
                // dragged position, so the next comparison is against where the item now sits.
                // Without a listener the position still advances and only the tint moves.
                if (to != RecyclerView.NO_POSITION && to != draggedPosition) {
                    if (moveListener != null) moveListener.onItemMoved(draggedPosition, to);
                    draggedPosition = to;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedPosition = RecyclerView.NO_POSITION;
                break;
        }
        recyclerView.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        // Runs after the children are drawn, so the rectangle lies over the row; a dragged row
        // scrolled out of view has no holder and nothing is drawn.
        if (draggedPosition == RecyclerView.NO_POSITION) return;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(draggedPosition);
        if (holder == null) return;
        View row = holder.itemView;
        canvas.drawRect(row.getLeft(), row.getTop(), row.getRight(), row.getBottom(), highlight);
    }
}
