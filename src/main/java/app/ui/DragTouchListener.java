/*
 * Tells a tap from a drag on a piece view. A down event records the start point in holders
 * supplied by the caller. A move beyond the slop distance starts a drag-and-drop once. An up event
 * performs a click only when no drag began.
 */
package app.ui;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

final public class DragTouchListener implements View.OnTouchListener {
    // Tracks the starting x coordinate of the touch interaction

    private final Ref.FloatRef startX;
    private final Ref.FloatRef startY;
    /**
     * Reset on each down and set only by the first move past the slop, so a drag starts at most
     * once per touch sequence.
     */
    private final Ref.BooleanRef dragState;
    private final float slop;
    private final Function1 onDrag;
    private final Character piece;

    public DragTouchListener(final Ref.FloatRef startX, final Ref.FloatRef startY, final Ref.BooleanRef dragState, final float slop, final Function1 onDrag, final Character piece) {

        this.startX = startX;
        this.startY = startY;
        this.dragState = dragState;
        this.slop = slop;
        this.onDrag = onDrag;
        this.piece = piece;
    }


    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getActionMasked()) {
            // Action codes 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE; every event,
            // including others such as cancel, is consumed by returning true.
            case 0:
                this.startX.element = event.getX();
                this.startY.element = event.getY();
                this.dragState.element = false;
                return true;
            case 1:
                if (!this.dragState.element) {
                    v.performClick();
                }
                return true;
            case 2:
                final float dx = event.getX() - this.startX.element;
                final float dy = event.getY() - this.startY.element;
                // Example: with slop 8, a move of dx 6 and dy 8 gives distance 10 and starts the
                // drag, while dx 3 and dy 4 gives 5 and does nothing.
                if (!this.dragState.element && (float) Math.hypot(dx, dy) > this.slop) {
                    this.dragState.element = true;

                    // onDrag runs before the drag starts; the piece goes out both as clip text and
                    // as the drag's local state.
                    this.onDrag.invoke(v);
                    View.DragShadowBuilder shadow = new View.DragShadowBuilder(v);

                    v.startDragAndDrop(ClipData.newPlainText("piece", piece.toString()), shadow, piece, 0);
                    return true;
                } else {
                    return true;
                }

        }
        return true;
    }
}
