/*
 * Toggles one castling right on a board and refreshes the castling dialog. invoke reads the
 * board's castling string, flips the right named by the stored character, dismisses the popup held
 * in the shared holder and then opens the dialog again for the same view and board.
 */
package app.ui;

import kotlin.text.StringsKt;

import android.view.View;
import android.widget.PopupWindow;

import com.andromeda1957.chessnative.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final public class CastlingToggleTask implements Function0 {
    private final BoardView board;
    private final char square;
    private final PopupWindow [] windows;
    private final MainActivity activity;
    private final View view;
    private final int kind;

    public CastlingToggleTask(final BoardView board, final char square, final PopupWindow [] windows, final MainActivity activity, final View view, final  int kind) {
        this.kind =  kind;
        this.board = board;
        this.square = square;
        this.windows = windows;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
            default:
                final BoardView boardView = this.board;
                final String castling = boardView.currentCastling();
                final char key = this.square;
                // The check is case-sensitive. With castling "KQ" and key 'k', 'k' is absent, so
                // toggleCastling('k', true) enables it; with key 'K' the call passes false.
                boardView.toggleCastling(key, !StringsKt.contains(castling, key, false));
                final PopupWindow[] windowHolder = this.windows;
                // Slot 0 is read when the task runs, so it sees whichever popup was stored there
                // after construction; a null slot skips the dismiss.
                final PopupWindow popupWindow = windowHolder[0];
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                ScreenViews.showCastlingDialog((MainActivity) this.activity, this.view, this.board);
        }
        return Unit.INSTANCE;
    }

}
