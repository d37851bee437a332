package app.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

/**
 * Move tree rooted at the starting position. The main line always follows each node's first child,
 * and later children are variations.
 */
public final class GameTree {
    public final MoveNode root;
    public MoveNode current;
    /** Child indices from the root to the most recently selected node. */
    public List selectedPath;
    /** Incremented when the tree is created and whenever a node is added. */
    public int revision;

    public GameTree(ChessPosition rootPosition) {
        // revision is 1 after construction.
        this.revision++;
        MoveNode moveNode = new MoveNode(null, null, "", rootPosition, 0);
        this.root = moveNode;
        this.current = moveNode;
        this.selectedPath = EmptyList.INSTANCE;
    }

    /** Child indices leading from the root to the node; empty if the node is detached. */
    public static List pathTo(MoveNode node) {
        ArrayList indices = new ArrayList();
        while (true) {
            MoveNode parent = node.parent;
            if (parent == null) {
                // Indices were gathered leaf to root, and reversing gives root-first order. A node
                // reached via root child 1, then its child 0, yields [1, 0]. The root yields an
                // empty list.
                return CollectionsKt.asReversed(indices);
            }
            int index = parent.children.indexOf(node);
            if (index < 0) {
                return EmptyList.INSTANCE;
            }
            indices.add(Integer.valueOf(index));
            node = parent;
        }
    }

    /** Path to the current node, continued along the selected line (or first children) to its end. */
    public final ArrayList fullPath() {
        List path = pathTo(this.current);
        ArrayList result = new ArrayList(path);
        MoveNode moveNode = this.current;
        while (true) {
            ArrayList children = moveNode.children;
            if (children.isEmpty()) {
                return result;
            }
            List nodePath = pathTo(moveNode);
            int childIndex = 0;
            // The selected index is used only when this node's path is a proper prefix of
            // selectedPath and the index is in range. Otherwise the first child is taken.
            if (nodePath.size() < this.selectedPath.size() && CollectionsKt.take(this.selectedPath, nodePath.size()).equals(nodePath) && ((Number) this.selectedPath.get(nodePath.size())).intValue() < children.size()) {
                childIndex = ((Number) this.selectedPath.get(nodePath.size())).intValue();
            }
            result.add(Integer.valueOf(childIndex));
            moveNode = (MoveNode) children.get(childIndex);
        }
    }

    /** Moves one node forward along the selected line; false at the end of the line. */
    public final boolean stepForward() {
        List path = pathTo(this.current);
        // Uses the same child choice as fullPath. With no children, next is null.
        MoveNode next = CollectionsKt.getOrNull(this.current.children, path.size() < this.selectedPath.size() && CollectionsKt.take(this.selectedPath, path.size()).equals(path) && ((Number) this.selectedPath.get(path.size())).intValue() < this.current.children.size() ? ((Number) this.selectedPath.get(path.size())).intValue() : 0);
        if (next == null) {
            return false;
        }
        this.current = next;
        return true;
    }

    /** Whether the current node lies off the main line. */
    public final boolean isInVariation() {
        List path = pathTo(this.current);
        if (!path.isEmpty()) {
            Iterator iterator = path.iterator();
            while (iterator.hasNext()) {
                // Any non-zero index means some step left the first-child line.
                if (((Number) iterator.next()).intValue() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Records the node's full path, so fullPath and stepForward follow this line afterwards.
     */
    public final void select(MoveNode node) {
        this.current = node;
        this.selectedPath = pathTo(node);
    }

    /** Plays the move from the current node, reusing an existing child when one matches. */
    public final MoveNode playMove(Move move) {
        Object found = null;
        Iterator iterator = this.current.children.iterator();
        while (true) {
            if (iterator.hasNext()) {
                Object next = iterator.next();
                Move childMove = ((MoveNode) next).sideInfo;
                if (childMove != null && childMove.from == move.from && childMove.to == move.to && Intrinsics.areEqual(childMove.promotion, move.promotion)) {
                    found = next;
                    break;
                }
            } else {
                break;
            }
        }
        MoveNode existing = (MoveNode) found;
        // Reusing a child changes neither revision nor selectedPath.
        if (existing != null) {
            this.current = existing;
            return existing;
        }
        // SAN is computed from the position before the move is applied.
        String san = this.current.position.toSan(move);
        this.revision++;
        MoveNode parent = this.current;
        ChessPosition position = parent.position.applyMove(move);
        int ply = this.current.ply + 1;
        MoveNode added = new MoveNode(parent, move, san, position, ply);
        // A new child is appended, so it joins the main line only when it is the first child.
        this.current.children.add(added);
        this.current = added;
        this.selectedPath = pathTo(added);
        return added;
    }

    /** Goes to the given ply along the main line, stopping early if the line ends. */
    public final void goToPly(int ply) {
        // Negative plies clamp to 0. A ply past the end of the line stops at its last node.
        if (ply < 0) {
            ply = 0;
        }
        MoveNode moveNode = this.root;
        while (moveNode.ply < ply) {
            ArrayList children = moveNode.children;
            if (children.isEmpty()) {
                break;
            } else {
                moveNode = (MoveNode) CollectionsKt.first(children);
            }
        }
        this.current = moveNode;
        this.selectedPath = pathTo(moveNode);
    }

    /** Follows the child indices from the root; false if any index is out of range. */
    public final boolean goToPath(List path) {
        Iterator iterator = path.iterator();
        MoveNode moveNode = this.root;
        while (iterator.hasNext()) {
            int index = ((Number) iterator.next()).intValue();
            // On a bad index neither current nor selectedPath changes.
            if (index < 0 || index >= moveNode.children.size()) {
                return false;
            }
            moveNode = (MoveNode) moveNode.children.get(index);
        }
        this.current = moveNode;
        // The list is stored as given, not copied.
        this.selectedPath = path;
        return true;
    }

    /** Nodes of the main line after the root. */
    public final ArrayList mainline() {
        ArrayList nodes = new ArrayList();
        MoveNode moveNode = this.root;
        while (!moveNode.children.isEmpty()) {
            moveNode = CollectionsKt.first(moveNode.children);
            nodes.add(moveNode);
        }
        return nodes;
    }
}
