package app.ui;

import android.view.View;

import app.core.Completion;
import app.functions.Callback;
import app.text.CallbackAdapter;

/**
 * Variant 0 arms the editor with no piece chosen, and any other variant disarms it. Both clear the
 * chosen piece before afterClick runs, so the callback sees the updated state.
 */
public final class EditModeClickAction implements Callback {
    public final int variant;
    public final BoardView boardView;
    public final CallbackAdapter afterClick;

    public EditModeClickAction(BoardView boardView, CallbackAdapter afterClick, int variant) {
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
                boardView.editorPieceArmed = true;
                boardView.editorPiece = null;
                this.afterClick.invoke(view);
                return Completion.INSTANCE;
            }
            default: {
                View view = (View) obj;
                BoardView boardView = this.boardView;
                boardView.editorPieceArmed = false;
                boardView.editorPiece = null;
                this.afterClick.invoke(view);
                return Completion.INSTANCE;
            }
        }
    }
}
