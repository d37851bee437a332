/*
 * Handles drag-and-drop onto a BoardView. In edit mode, a dropped piece letter is written into the
 * board array at the square under the drop point, and the FEN is then resynced. Only the first
 * character of the first clip item is read.
 */
package app.ui;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;

import kotlin.text.StringsKt;

public final class BoardDropListener implements View.OnDragListener {
    public final BoardView boardView;

    public BoardDropListener(BoardView boardView) {
        this.boardView = boardView;
    }

    // Accepts every drag; on a drop, a piece letter is placed on the square under the pointer in edit mode.
    @Override
    public final boolean onDrag(View view, DragEvent dragEvent) {
        int action = dragEvent.getAction();
        // Action 3 is DragEvent.ACTION_DROP. Every other action, including ACTION_DRAG_STARTED
        // (1), returns true, so the view keeps receiving events for the drag.
        if (action != 1 && action == 3) {
            ClipData clipData = dragEvent.getClipData();
            Character piece = null;
            if (clipData != null) {
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null) {
                    CharSequence text = item.getText();
                    if (text != null && text.length() != 0) {
                        piece = Character.valueOf(text.charAt(0));
                    }
                }
            }
            if (piece != null) {
                float x = dragEvent.getX();
                float y = dragEvent.getY();
                char pieceChar = piece.charValue();
                BoardView boardView = this.boardView;
                // The letter must be one of the twelve FEN piece letters, and the match is
                // case-sensitive (ignoreCase is false), so white uppercase and black lowercase
                // stay distinct.
                if (boardView.mode == BoardMode.EDIT && StringsKt.contains("pnbrqkPNBRQK", pieceChar, false)) {
                    int square = boardView.squareAt(x, y);
                    if (square >= 0) {
                        char[][] squares = boardView.board;
                        // Square numbers put rank 0 at the bottom, while array rows start at the
                        // top. For example, square 12 maps to row 7 - 1 = 6, column 4. A negative
                        // square is ignored, and the drop then returns false.
                        squares[7 - (square / 8)][square % 8] = pieceChar;
                        boardView.syncFen();
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }
}
