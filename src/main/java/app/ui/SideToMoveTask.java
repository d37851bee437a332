/*
 * Sets the side to move in the board editor and then moves on to the castling dialog. Variant 0
 * passes true to setEditorSideToMove, and any other variant passes false. In both cases the popup
 * in the first array slot is dismissed, if set, before ScreenViews.showCastlingDialog opens with
 * the same anchor view and board.
 */
package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.andromeda1957.chessnative.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SideToMoveTask implements Function0 {
    public final int variant;
    public final BoardView boardView;
    /**
     * Element 0 holds the popup to close. It is read at invoke time, so a popup stored after
     * construction is still dismissed.
     */
    public final PopupWindow[] popups;
    public final MainActivity activity;
    public final View anchor;

    public SideToMoveTask(BoardView boardView, PopupWindow[] popups, MainActivity activity, View anchor, int variant) {
        this.variant = variant;
        this.boardView = boardView;
        this.popups = popups;
        this.activity = activity;
        this.anchor = anchor;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0: {
                BoardView boardView = this.boardView;
                // The side is set first, so the castling dialog receives a board that already has
                // the new side to move.
                boardView.setEditorSideToMove(true);
                PopupWindow popupWindow = this.popups[0];
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                MainActivity activity = this.activity;
                View anchor = this.anchor;
                ScreenViews.showCastlingDialog(activity, anchor, boardView);
                return Unit.INSTANCE;
            }
            default: {
                BoardView boardView = this.boardView;
                boardView.setEditorSideToMove(false);
                PopupWindow popupWindow = this.popups[0];
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                MainActivity activity = this.activity;
                View anchor = this.anchor;
                ScreenViews.showCastlingDialog(activity, anchor, boardView);
                return Unit.INSTANCE;
            }
        }
    }
}
