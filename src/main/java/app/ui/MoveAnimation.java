/*
 * Value describing one piece moving between two squares, with a mutable progress that starts at 0.
 */
package app.ui;

public final class MoveAnimation {
    public final char piece;
    public final int from;
    public final int to;
    /**
     * Progress is mutable and part of equals and hashCode, so an animation's hash changes as it
     * advances.
     */
    public float progress;

    public MoveAnimation(char piece, int from, int to) {
        super();
        this.piece = piece;
        this.from = from;
        this.to = to;
        this.progress = 0.0F;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof MoveAnimation)) {
                return false;
            }

            MoveAnimation that = (MoveAnimation)other;
            if (this.piece != that.piece) {
                return false;
            }

            if (this.from != that.from) {
                return false;
            }

            if (this.to != that.to) {
                return false;
            }

            // Float.compare treats two NaN values as equal and 0.0 as different from -0.0.
            if (Float.compare(this.progress, that.progress) != 0) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in declaration order with multiplier 31.
        return ((Character.hashCode(this.piece) * 31 + Integer.hashCode(this.from)) * 31 + Integer.hashCode(this.to)) * 31 + Float.hashCode(this.progress);
    }

    @Override
    public final String toString() {
        return "MoveAnimation(piece=" + this.piece + ", from=" + this.from + ", to=" + this.to + ", progress=" + this.progress + ")";
    }
}
