package app.ui;

import android.view.View;

import app.core.Completion;
import app.functions.Callback;
import app.text.CallbackAdapter;

public final class EditorPieceClickAction implements Callback {
    public final BoardView boardView;
    public final char piece;
    public final CallbackAdapter afterClick;

    public EditorPieceClickAction(BoardView boardView, char piece, CallbackAdapter afterClick) {
        this.boardView = boardView;
        this.piece = piece;
        this.afterClick = afterClick;
    }

    @Override
    public final Object invoke(Object obj) {
        // The piece is set before afterClick runs, so the callback sees the new selection.
        View view = (View) obj;
        this.boardView.setEditorPiece(Character.valueOf(this.piece));
        this.afterClick.invoke(view);
        return Completion.INSTANCE;
    }
}
