/*
 * Click action bound to one piece letter: it makes that letter the board editor's current piece
 * through setEditorPiece, then passes the clicked view to afterClick.
 */
package app.ui;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EditorPieceClickAction implements Function1 {
    public final BoardView boardView;
    /**
     * Fixed at construction, so each instance always selects the same letter.
     */
    public final char piece;
    public final Function1 afterClick;

    public EditorPieceClickAction(BoardView boardView, char piece, Function1 afterClick) {
        this.boardView = boardView;
        this.piece = piece;
        this.afterClick = afterClick;
    }

    @Override
    public final Object invoke(Object obj) {
        View view = (View) obj;
        this.boardView.setEditorPiece(Character.valueOf(this.piece));
        this.afterClick.invoke(view);
        return Unit.INSTANCE;
    }
}
