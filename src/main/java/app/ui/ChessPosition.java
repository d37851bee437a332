/*
 * Represents a chess position and generates its legal moves, applies moves, and formats moves and
 * positions as SAN and FEN. The board is a flat array of 64 chars, and every method works on it
 * through the index rank * 8 + file. legalMoves first collects pseudo-legal moves per piece, using
 * the offset tables and addSlidingMoves, then adds castling. It then drops every move after which
 * applyMove leaves the mover's king attacked, as isInCheck reports. isLegalMove, movesFrom and
 * toSan all call legalMoves again, so each call redoes the full generation. Positions are never
 * modified in place, because applyMove returns a new position built on a copied board.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;

public final class ChessPosition {
    /**
     * The standard chess starting position, parsed once from its FEN string; checkNotNull makes
     * class loading fail if the parser returns null.
     */
    public static final ChessPosition STARTING_POSITION;
    /**
     * Each pair is {rowDelta, colDelta}, added to a square's row (from / 8) and column (from % 8).
     */
    public static final int[][] KNIGHT_OFFSETS;
    public static final int[][] DIAGONAL_OFFSETS;
    public static final int[][] ORTHOGONAL_OFFSETS;
    /**
     * Holds 64 entries where a1 = 0, h1 = 7, a8 = 56 and h8 = 63, with ' ' for empty squares,
     * uppercase for white and lowercase for black; the constructor keeps the caller's array, while
     * applyMove always builds a new one.
     */
    public final char[] squares;
    public final boolean whiteToMove;
    /**
     * Holds some of the letters K, Q, k, q, or "-" after applyMove strips every right; toFen
     * prints "-" when the string is blank.
     */
    public final String castlingRights;
    /**
     * Target square of a possible en passant capture, or -1 when there is none.
     */
    public final int enPassantSquare;
    public final int halfmoveClock;
    public final int fullmoveNumber;

    static {
        ChessPosition startingPosition = ScreenViews.parseFen("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
        Intrinsics.checkNotNull(startingPosition);
        STARTING_POSITION = startingPosition;
        KNIGHT_OFFSETS = new int[][]{{1, 2}, {2, 1}, {-1, 2}, {-2, 1}, {1, -2}, {2, -1}, {-1, -2}, {-2, -1}};
        DIAGONAL_OFFSETS = new int[][]{{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
        ORTHOGONAL_OFFSETS = new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    }

    public ChessPosition(char[] squares, boolean whiteToMove, String castlingRights, int enPassantSquare, int halfmoveClock, int fullmoveNumber) {
        Intrinsics.checkNotNullParameter(castlingRights, "castling");
        this.squares = squares;
        this.whiteToMove = whiteToMove;
        this.castlingRights = castlingRights;
        this.enPassantSquare = enPassantSquare;
        this.halfmoveClock = halfmoveClock;
        this.fullmoveNumber = fullmoveNumber;
    }

    /**
     * A promotion expands into four moves with uppercase letters Q, R, B, N; applyMove later
     * changes the letter's case to the mover's colour.
     */
    public static void addMoveWithPromotions(ArrayList moves, int from, int to, boolean isPromotion) {
        if (isPromotion) {
            for (char promotion : new char[]{'Q', 'R', 'B', 'N'}) {
                moves.add(new Move(from, to, Character.valueOf(promotion)));
            }
            return;
        }
        moves.add(new Move(from, to, null));
    }

    /**
     * The range 'A' up to but not including '[' is exactly 'A'..'Z', so any uppercase letter
     * counts as white; ' ' and lowercase count as not white.
     */
    public static boolean isWhitePiece(char piece) {
        return 'A' <= piece && piece < '[';
    }

    // A move from or onto a corner square (a1, h1, a8, h8) drops the matching castling right.
    public static String removeCastlingRight(String rights, int square) {
        if (square == 0) {
            return StringsKt.replace(rights, "Q", "", false);
        }
        if (square == 7) {
            return StringsKt.replace(rights, "K", "", false);
        }
        if (square == 56) {
            return StringsKt.replace(rights, "q", "", false);
        }
        if (square == 63) {
            return StringsKt.replace(rights, "k", "", false);
        }
        return rights;
    }

    /**
     * Builds the FEN piece field from rank 8 down to rank 1, joining ranks with '/', and then
     * appends side, castling, en passant square and both counters.
     */
    public final String toFen() {
        StringBuilder sb = new StringBuilder();
        for (int rank = 7; -1 < rank; rank--) {
            int emptyCount = 0;
            for (int file = 0; file < 8; file++) {
                char piece = this.squares[(rank * 8) + file];
                // Runs of empty squares are counted and written as one digit when a piece or the
                // end of the rank is reached; for example "r   k  r" becomes "r3k2r".
                if (piece == ' ') {
                    emptyCount++;
                } else {
                    if (emptyCount > 0) {
                        sb.append(emptyCount);
                        emptyCount = 0;
                    }
                    sb.append(piece);
                }
            }
            if (emptyCount > 0) {
                sb.append(emptyCount);
            }
            if (rank > 0) {
                sb.append('/');
            }
        }
        String side = this.whiteToMove ? "w" : "b";
        String castling = this.castlingRights;
        if (StringsKt.isBlank(castling)) {
            castling = "-";
        }
        String enPassant = this.enPassantSquare >= 0 ? ScreenViews.squareName(this.enPassantSquare) : "-";
        return sb + " " + side + " " + castling + " " + enPassant + " " + this.halfmoveClock + " " + this.fullmoveNumber;
    }

    /**
     * Finds the first square holding this side's king and asks whether the opposite colour attacks
     * it.
     */
    public final boolean isInCheck(boolean forWhite) {
        char king = forWhite ? 'K' : 'k';
        int kingSquare = -1;
        for (int square = 0; square < 64; square++) {
            if (this.squares[square] == king) {
                kingSquare = square;
                break;
            }
        }
        // A board without that king is reported as not in check, so the legal-move filter never
        // drops moves for it.
        if (kingSquare < 0) {
            return false;
        }
        return ScreenViews.isSquareAttacked(this.squares, kingSquare, !forWhite);
    }

    /**
     * Matches from, to and promotion against a freshly generated list; areEqual treats two null
     * promotions as equal.
     */
    public final boolean isLegalMove(Move move) {
        ArrayList legalMoves = legalMoves();
        if (!legalMoves.isEmpty()) {
            for (Object candidate : legalMoves) {
                Move legal = (Move) candidate;
                if (legal.from == move.from && legal.to == move.to && Intrinsics.areEqual(legal.promotion, move.promotion)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final ArrayList legalMoves() {
        ArrayList moves = new ArrayList<>(48);
        for (int from = 0; from < 64; from++) {
            char piece = this.squares[from];
            // Only pieces of the side to move are expanded; empty squares are skipped before the
            // colour test because ' ' would count as black.
            if (piece != ' ' && isWhitePiece(piece) == this.whiteToMove) {
                char upperCase = Character.toUpperCase(piece);
                boolean isWhite = isWhitePiece(piece);
                int row = from / 8;
                int col = from % 8;
                if (upperCase == 'P') {
                    // Direction, promotion row and start row are flipped for black, so a black
                    // pawn on row 6 moves to row 5 and promotes on row 0.
                    int direction = isWhite ? 1 : -1;
                    int promotionRow = isWhite ? 7 : 0;
                    int startRow = isWhite ? 1 : 6;
                    int nextRow = row + direction;
                    if (nextRow >= 0 && nextRow < 8) {
                        int ahead = (nextRow * 8) + col;
                        if (this.squares[ahead] == ' ') {
                            addMoveWithPromotions(moves, from, ahead, nextRow == promotionRow);
                            // The two-square push is only tried when the single-step square is
                            // empty, so a blocked pawn cannot jump.
                            if (row == startRow) {
                                int twoAhead = ((row + (direction * 2)) * 8) + col;
                                if (this.squares[twoAhead] == ' ') {
                                    moves.add(new Move(from, twoAhead, null));
                                }
                            }
                        }
                        for (int side : new int[]{-1, 1}) {
                            int captureCol = col + side;
                            if (captureCol >= 0 && captureCol < 8) {
                                int captureSquare = (nextRow * 8) + captureCol;
                                char target = this.squares[captureSquare];
                                // A diagonal step is a capture when it lands on an enemy piece, or
                                // when it lands on the recorded en passant square even though that
                                // square is empty.
                                if ((target != ' ' && isWhitePiece(target) != isWhite) || captureSquare == this.enPassantSquare) {
                                    addMoveWithPromotions(moves, from, captureSquare, nextRow == promotionRow);
                                }
                            }
                        }
                    }
                } else if (upperCase == 'N') {
                    for (int[] offset : KNIGHT_OFFSETS) {
                        int targetRow = row + offset[0];
                        int targetCol = col + offset[1];
                        if (targetRow >= 0 && targetRow < 8 && targetCol >= 0 && targetCol < 8) {
                            int target = (targetRow * 8) + targetCol;
                            char occupant = this.squares[target];
                            if (occupant == ' ' || isWhitePiece(occupant) != isWhite) {
                                moves.add(new Move(from, target, null));
                            }
                        }
                    }
                } else if (upperCase == 'B') {
                    addSlidingMoves(from, isWhite, DIAGONAL_OFFSETS, moves);
                } else if (upperCase == 'R') {
                    addSlidingMoves(from, isWhite, ORTHOGONAL_OFFSETS, moves);
                } else if (upperCase == 'Q') {
                    addSlidingMoves(from, isWhite, DIAGONAL_OFFSETS, moves);
                    addSlidingMoves(from, isWhite, ORTHOGONAL_OFFSETS, moves);
                } else if (upperCase == 'K') {
                    // All eight neighbours are tried, and the (0, 0) step is skipped.
                    for (int rowStep = -1; rowStep < 2; rowStep++) {
                        for (int colStep = -1; colStep < 2; colStep++) {
                            if (rowStep != 0 || colStep != 0) {
                                int targetRow = row + rowStep;
                                int targetCol = col + colStep;
                                if (targetRow >= 0 && targetRow < 8 && targetCol >= 0 && targetCol < 8) {
                                    int target = (targetRow * 8) + targetCol;
                                    char occupant = this.squares[target];
                                    if (occupant == ' ' || isWhitePiece(occupant) != isWhite) {
                                        moves.add(new Move(from, target, null));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Castling is added separately: the king must stand on e1 or e8 and must not be in check
        // now.
        boolean white = this.whiteToMove;
        char king = white ? 'K' : 'k';
        int homeRow = (white ? 0 : 7) * 8;
        int kingSquare = homeRow + 4;
        if (this.squares[kingSquare] == king && !isInCheck(white)) {
            char kingSideRight = white ? 'K' : 'k';
            char queenSideRight = white ? 'Q' : 'q';
            String rights = this.castlingRights;
            if (StringsKt.contains(rights, kingSideRight, false)) {
                int passSquare = homeRow + 5;
                if (this.squares[passSquare] == ' ') {
                    int targetSquare = homeRow + 6;
                    if (this.squares[targetSquare] == ' ') {
                        boolean byWhite = !white;
                        // The king may not pass through or land on an attacked square: f1 and g1
                        // for white's king side.
                        if (!ScreenViews.isSquareAttacked(this.squares, passSquare, byWhite) && !ScreenViews.isSquareAttacked(this.squares, targetSquare, byWhite)) {
                            moves.add(new Move(kingSquare, targetSquare, null));
                        }
                    }
                }
            }
            if (StringsKt.contains(rights, queenSideRight, false)) {
                int passSquare = homeRow + 3;
                if (this.squares[passSquare] == ' ') {
                    int targetSquare = homeRow + 2;
                    if (this.squares[targetSquare] == ' ') {
                        // On the queen side b1 or b8 must also be empty, although only d and c
                        // squares are tested for attack.
                        if (this.squares[homeRow + 1] == ' ') {
                            boolean byWhite = !white;
                            if (!ScreenViews.isSquareAttacked(this.squares, passSquare, byWhite) && !ScreenViews.isSquareAttacked(this.squares, targetSquare, byWhite)) {
                                moves.add(new Move(kingSquare, targetSquare, null));
                            }
                        }
                    }
                }
            }
        }
        // Keep only the moves that don't leave the mover's own king in check.
        ArrayList legal = new ArrayList<>();
        // Each candidate is played on a copy, and it is kept only if the side that moved is not in
        // check afterwards; this also rejects pinned-piece moves.
        for (Object candidate : moves) {
            if (!applyMove((Move) candidate).isInCheck(white)) {
                legal.add(candidate);
            }
        }
        return legal;
    }

    /**
     * Filters the full legal list by origin square, for example to list where a selected piece can
     * go.
     */
    public final ArrayList movesFrom(int from) {
        ArrayList legalMoves = legalMoves();
        ArrayList result = new ArrayList<>();
        for (Object candidate : legalMoves) {
            if (((Move) candidate).from == from) {
                result.add(candidate);
            }
        }
        return result;
    }

    /**
     * Returns a new position; callers should pass a move from legalMoves, since the board is
     * updated without further checks.
     */
    public final ChessPosition applyMove(Move move) {
        Intrinsics.checkNotNullParameter(move, "move");
        char[] board = Arrays.copyOf(this.squares, this.squares.length);
        Intrinsics.checkNotNullExpressionValue(board, "copyOf(...)");
        int from = move.from;
        char piece = board[from];
        char upperCase = Character.toUpperCase(piece);
        boolean isWhite = isWhitePiece(piece);
        boolean isPawn = upperCase == 'P';
        int to = move.to;
        char target = board[to];
        boolean isCapture = target != ' ';
        // A pawn that changes file onto an empty square is taken as en passant, and the pawn
        // behind the target is removed: white e5 (36) to d6 (43) clears d5 (35).
        if (isPawn && from % 8 != to % 8 && target == ' ') {
            board[to + (isWhite ? -8 : 8)] = ' ';
        }
        if (upperCase == 'K') {
            int toFile = to % 8;
            // A king moving two files is castling: to file 6 moves the rook from h to f, otherwise
            // it moves the rook from a to d on the same rank.
            if (Math.abs(toFile - (from % 8)) == 2) {
                int rowStart = (from / 8) * 8;
                if (toFile == 6) {
                    board[rowStart + 5] = board[rowStart + 7];
                    board[rowStart + 7] = ' ';
                } else {
                    board[rowStart + 3] = board[rowStart];
                    board[rowStart] = ' ';
                }
            }
        }
        Character promotion = move.promotion;
        if (promotion != null) {
            // The promotion letter is cased by the mover's colour, so 'Q' becomes 'q' for black.
            piece = isWhite ? Character.toUpperCase(promotion.charValue()) : Character.toLowerCase(promotion.charValue());
        }
        board[to] = piece;
        board[from] = ' ';
        String rights = this.castlingRights;
        // Any king move drops both castling rights of its own colour and keeps the other colour's
        // letters.
        if (upperCase == 'K') {
            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < rights.length(); index++) {
                char right = rights.charAt(index);
                if (isWhite ? right != 'K' && right != 'Q' : right != 'k' && right != 'q') {
                    sb.append(right);
                }
            }
            rights = sb.toString();
        }
        // Both the origin and the destination are checked, so moving a rook off a corner or
        // capturing one on it drops that right.
        String updatedRights = removeCastlingRight(removeCastlingRight(rights, from), to);
        String newRights = updatedRights.length() == 0 ? "-" : updatedRights;
        // After a two-rank pawn push the skipped square becomes the en passant target: e2 (12) to
        // e4 (28) gives (12 + 28) / 2 = 20, which is e3.
        int newEnPassant = isPawn && Math.abs((to / 8) - (from / 8)) == 2 ? (from + to) / 2 : -1;
        // Pawn moves and captures reset the fifty-move counter to 0, and every other move
        // increments it.
        int newHalfmoveClock = !isPawn && !isCapture ? this.halfmoveClock + 1 : 0;
        // The full move number increases only after black moves.
        int newFullmoveNumber = !isWhite ? this.fullmoveNumber + 1 : this.fullmoveNumber;
        return new ChessPosition(board, !isWhite, newRights, newEnPassant, newHalfmoveClock, newFullmoveNumber);
    }

    /**
     * Formats the move as SAN, which must be done on the position before the move; it finishes by
     * applying the move to add "+" or "#".
     */
    public final String toSan(Move move) {
        Intrinsics.checkNotNullParameter(move, "move");
        int from = move.from;
        char piece = this.squares[from];
        // With no piece on the origin square, the UCI form is returned instead.
        if (piece == ' ') {
            return move.toUci();
        }
        char upperCase = Character.toUpperCase(piece);
        int to = move.to;
        char target = this.squares[to];
        boolean isEnPassant = upperCase == 'P' && from % 8 != to % 8 && target == ' ';
        boolean isCapture = target != ' ' || isEnPassant;
        String str;
        int toFile;
        if (upperCase == 'K' && Math.abs((toFile = to % 8) - (from % 8)) == 2) {
            str = toFile == 6 ? "O-O" : "O-O-O";
        } else {
            StringBuilder sb = new StringBuilder();
            if (upperCase == 'P') {
                if (isCapture) {
                    // Adding 97 turns file index 0..7 into 'a'..'h', so a pawn capture from e4
                    // starts with "ex".
                    sb.append((char) ((from % 8) + 97));
                    sb.append('x');
                }
                sb.append(ScreenViews.squareName(to));
                Character promotion = move.promotion;
                if (promotion != null) {
                    sb.append('=');
                    sb.append(Character.toUpperCase(promotion.charValue()));
                }
            } else {
                sb.append(upperCase);
                // Other pieces of the same type that can also reach the target square.
                ArrayList<Integer> rivalSquares = new ArrayList<>();
                for (Object candidate : legalMoves()) {
                    Move other = (Move) candidate;
                    // Collects other legal moves by the same piece type to the same square, which
                    // decides whether disambiguation is needed.
                    if (other.to == to && other.from != from && Character.toUpperCase(this.squares[other.from]) == upperCase) {
                        rivalSquares.add(Integer.valueOf(other.from));
                    }
                }
                String disambiguation;
                if (rivalSquares.isEmpty()) {
                    disambiguation = "";
                } else {
                    boolean sameFile = false;
                    for (Integer square : rivalSquares) {
                        if (square.intValue() % 8 == from % 8) {
                            sameFile = true;
                            break;
                        }
                    }
                    boolean sameRank = false;
                    for (Integer square : rivalSquares) {
                        if (square.intValue() / 8 == from / 8) {
                            sameRank = true;
                            break;
                        }
                    }
                    // The file letter is used when no rival shares the file, otherwise the rank
                    // digit when no rival shares the rank, otherwise both: with rooks on a1 and
                    // h1, a1 to d1 gives "Rad1".
                    disambiguation = !sameFile ? String.valueOf((char) ((from % 8) + 97))
                            : !sameRank ? String.valueOf((from / 8) + 1) : "" + (char) ((from % 8) + 97) + ((from / 8) + 1);
                }
                sb.append(disambiguation);
                if (isCapture) {
                    sb.append('x');
                }
                sb.append(ScreenViews.squareName(to));
            }
            str = sb.toString();
            Intrinsics.checkNotNull(str);
        }
        ChessPosition positionAfterMove = applyMove(move);
        // The suffix is "#" when the side now to move is in check and has no legal moves, "+" when
        // it is only in check, and nothing otherwise.
        return str.concat(positionAfterMove.isInCheck(positionAfterMove.whiteToMove) ? positionAfterMove.legalMoves().isEmpty() ? "#" : "+" : "");
    }

    /**
     * Steps along each direction until the board edge; it adds empty squares, adds the first enemy
     * piece as a capture, and stops at any occupied square.
     */
    public final void addSlidingMoves(int from, boolean isWhite, int[][] dirs, ArrayList moves) {
        int row = from / 8;
        int col = from % 8;
        for (int[] dir : dirs) {
            int targetRow = row + dir[0];
            int targetCol = col + dir[1];
            while (targetRow >= 0 && targetRow < 8 && targetCol >= 0 && targetCol < 8) {
                int target = (targetRow * 8) + targetCol;
                char occupant = this.squares[target];
                if (occupant == ' ') {
                    moves.add(new Move(from, target, null));
                    targetRow += dir[0];
                    targetCol += dir[1];
                    continue;
                }
                if (isWhitePiece(occupant) != isWhite) {
                    moves.add(new Move(from, target, null));
                }
                break;
            }
        }
    }
}
