/*
 * Click action for the board editor: variant 0 arms piece placement with no piece chosen, and any
 * other variant disarms it. Both clear editorPiece and then pass the clicked view to afterClick.
 */
package app.ui;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EditModeClickAction implements Function1 {
    public final int variant;
    public final BoardView boardView;
    public final Function1 afterClick;

    public EditModeClickAction(BoardView boardView, Function1 afterClick, int variant) {
        this.variant = variant;
        this.boardView = boardView;
        this.afterClick = afterClick;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0: {
                View view = (View) obj;
                BoardView boardView = this.boardView;
                // Both fields are set before afterClick runs, so the follow-up already sees the
                // new editor state.
                boardView.editorPieceArmed = true;
                boardView.editorPiece = null;
                this.afterClick.invoke(view);
                return Unit.INSTANCE;
            }
            default: {
                View view = (View) obj;
                BoardView boardView = this.boardView;
                boardView.editorPieceArmed = false;
                boardView.editorPiece = null;
                this.afterClick.invoke(view);
                return Unit.INSTANCE;
            }
        }
    }
}
