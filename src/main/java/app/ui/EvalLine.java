/*
 * Immutable value for one engine line, with value equality: two lines are equal only when all six
 * fields match, and hashCode combines the same fields, so equal lines hash alike.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

final public class EvalLine {
    public final int multipv;
    /**
     * cp and mate may be null, while whiteScore and pvSan are checked in the constructor, which
     * throws when either is null.
     */
    public final Integer cp;
    public final Integer mate;
    public final int depth;
    public final String whiteScore;
    public final String pvSan;

    public EvalLine(final int multipv, final Integer cp, final Integer mate, final int depth, final String whiteScore, final String pvSan) {
        Intrinsics.checkNotNullParameter(whiteScore, "whiteScore");
        Intrinsics.checkNotNullParameter(pvSan, "pvSan");
        this.multipv = multipv;
        this.cp = cp;
        this.mate = mate;
        this.depth = depth;
        this.whiteScore = whiteScore;
        this.pvSan = pvSan;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EvalLine)) {
            return false;
        }
        final EvalLine line = (EvalLine) other;
        if (this.multipv != line.multipv) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cp, line.cp)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mate, line.mate)) {
            return false;
        }
        if (this.depth != line.depth) {
            return false;
        }
        if (!Intrinsics.areEqual(this.whiteScore, line.whiteScore)) {
            return false;
        }
        return Intrinsics.areEqual(this.pvSan, line.pvSan);
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 31 and adds the next field in declaration order, with 0 for a
        // null cp or mate. For example, multipv 1, null cp and mate 3 give 31, then 961, then
        // ((961 + 3) * 31 + depth) * 31.
        int result = this.multipv * 31;
        result = (result + (this.cp == null ? 0 : this.cp.hashCode())) * 31;
        result = ((result + (this.mate == null ? 0 : this.mate.hashCode())) * 31 + this.depth) * 31;
        result = (this.whiteScore.hashCode() + result) * 31;
        return this.pvSan.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "EvalLine(multipv=" + this.multipv + ", cp=" + this.cp + ", mate=" + this.mate + ", depth=" + this.depth
                + ", whiteScore=" + this.whiteScore + ", pvSan=" + this.pvSan + ")";
    }

}
