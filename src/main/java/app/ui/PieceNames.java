/*
 * Maps uppercase piece letters to English piece names and formats square names for display. The
 * map holds five entries in the order King, Queen, Rook, Bishop, Knight. It has no entry for
 * pawns, so a lookup for 'P' returns null.
 */
package app.ui;

import java.util.LinkedHashMap;
import kotlin.Pair;

public abstract class PieceNames {
    public static final LinkedHashMap pieceNames;

    static {
        Pair[] pieceLabels = {new Pair('K', "King"), new Pair('Q', "Queen"), new Pair('R', "Rook"), new Pair('B', "Bishop"), new Pair('N', "Knight")};
        // The capacity is 5 / 0.75 + 1 = 7, so five entries fit under the default load factor
        // without a resize.
        LinkedHashMap map = new LinkedHashMap((int) (5 / 0.75F + 1.0F));
        int index = 0;
        while (index < 5) {
            Pair pieceLabel = pieceLabels[index];
            map.put(pieceLabel.getFirst(), pieceLabel.getSecond());
            index++;
        }
        pieceNames = map;
    }

    /**
     * Uppercases the file letter of a two-character square, turning "e4" into "E4"; strings of any
     * other length are returned unchanged.
     */
    public static final String capitalizeSquare(String square) {
        if (square.length() != 2) {
            return square;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(Character.toUpperCase(square.charAt(0)));
        sb.append(square.charAt(1));
        return sb.toString();
    }

}
