/*
 * One node of a move tree. Each node keeps its parent, the move and SAN that led to it, the
 * resulting position and ply, and a list of child nodes; the root has no parent.
 */
package app.ui;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

final public class MoveNode {
    public final MoveNode parent;
    public final Move sideInfo;
    public final String san;
    public final ChessPosition position;
    public final int ply;
    public final ArrayList<MoveNode> children;
    public final ArrayList<String> variations;
    public Integer whiteEval;
    public Integer blackEval;

    public MoveNode(final MoveNode parent, final Move sideInfo, final String san, final ChessPosition position, final int ply) {
        Intrinsics.checkNotNullParameter(san, "san");
        Intrinsics.checkNotNullParameter(position, "position");
        this.parent = parent;
        this.sideInfo = sideInfo;
        this.san = san;
        this.position = position;
        this.ply = ply;
        this.children = new ArrayList<MoveNode>();
        this.variations = new ArrayList<String>();
    }


    public final boolean isRoot() {
        return this.parent == null;
    }

    public final String moveLabel() {
        // Example: ply 1 with White to move in the parent gives "1.", and ply 2 with Black to move
        // gives (2 + 1) / 2 = 1 and "1...". A node without a parent always gets the "..." form.
        final int num = (this.ply + 1) / 2;
        final MoveNode parent = this.parent;
        final ChessPosition position;
        final String s;
        if (parent != null && (position = parent.position) != null && position.whiteToMove) {
            s = "" + num + ".";
        } else {
            s = "" + num + "...";
        }
        return s;
    }

}
