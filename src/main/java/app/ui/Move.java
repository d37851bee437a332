/*
 * Holds an immutable move between two integer square indexes, with an optional promotion letter.
 * It formats itself as UCI text and compares by value.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Move {
    public final int from;
    public final Character promotion;
    public final int to;

    public Move(int from, int to, Character promotion) {
        this.from = from;
        this.to = to;
        this.promotion = promotion;
    }

    public final String toUci() {
        // The text joins the two square names and appends the promotion letter in lower case, so a
        // promotion of 'Q' ends the string with "q".
        String str = ScreenViews.squareName(this.from) + ScreenViews.squareName(this.to);
        Character ch = this.promotion;
        if (ch != null) {
            return str + Character.toLowerCase(ch.charValue());
        }
        return str;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Move)) {
            return false;
        }
        Move move = (Move) obj;
        if (this.from != move.from) {
            return false;
        }
        if (this.to != move.to) {
            return false;
        }
        // Promotions are compared with null-safe equality, so two moves without a promotion are
        // equal when their squares match.
        return Intrinsics.areEqual(this.promotion, move.promotion);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Combines from, to and promotion in base 31. A null promotion adds nothing, which keeps
        // equal moves on equal hashes.
        int i = ((this.from * 31) + this.to) * 31;
        Character ch = this.promotion;
        if (ch == null) {
            return i;
        }
        return ch.hashCode() + i;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Move(from=" + this.from + ", to=" + this.to + ", promo=" + this.promotion + ")";
    }
}
