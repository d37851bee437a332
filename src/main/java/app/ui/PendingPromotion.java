/*
 * Immutable value recording the from square, the to square and the side of a pending promotion,
 * compared field by field.
 */
package app.ui;

public final class PendingPromotion {
    public final int from;
    public final int to;
    public final boolean isWhite;

    public PendingPromotion(int from, int to, boolean isWhite) {
        super();
        this.from = from;
        this.to = to;
        this.isWhite = isWhite;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof PendingPromotion)) {
                return false;
            }

            PendingPromotion that = (PendingPromotion)other;
            if (this.from != that.from) {
                return false;
            }

            if (this.to != that.to) {
                return false;
            }

            if (this.isWhite != that.isWhite) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Booleans hash to 1231 or 1237, the same values Boolean.hashCode uses.
        return (this.from * 31 + this.to) * 31 + (this.isWhite ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        // The text reads PendingPromo and white, which differ from the class and field names.
        return "PendingPromo(from=" + this.from + ", to=" + this.to + ", white=" + this.isWhite + ")";
    }
}
