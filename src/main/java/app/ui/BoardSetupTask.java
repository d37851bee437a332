/*
 * Loads a fixed position into the board: kind 0 sets the standard chess starting position in FEN,
 * and any other kind sets an empty board with White to move and no castling rights.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final public class BoardSetupTask implements Function0 {
    private  final int kind;
    private final BoardView board;

    public BoardSetupTask(final BoardView board, final int kind) {
        this.kind = kind;
        this.board = board;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.board.setFen("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
                break;
            default:
                this.board.setFen("8/8/8/8/8/8/8/8 w - - 0 1");
        }
        return Unit.INSTANCE;
    }
}
