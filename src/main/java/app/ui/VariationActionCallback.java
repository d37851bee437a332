/*
 * Runs one of two edits on the move tree for a chosen node, then redraws through updatePosition.
 * Kind 0 promotes the node's line: after selecting the node, it moves every node on the path from
 * the root to the front of its parent's children. Any other kind deletes the node and its subtree
 * and moves current to the parent. Both recompute selectedPath from the node left current.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

public final class VariationActionCallback implements Function0 {
    public final int kind;
    public final GameScreen controller;
    public final MoveNode node;

    public VariationActionCallback(GameScreen gameScreen, MoveNode moveNode, int i) {
        this.kind = i;
        this.controller = gameScreen;
        this.node = moveNode;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Promote: select first, so the walk up starts from the chosen node.
            case 0:
                GameScreen gameScreen = this.controller;
                gameScreen.game.select(this.node);
                GameTree gameTree = gameScreen.game;
                MoveNode moveNode2 = gameTree.current;
                // Move every node on the path to the current one to the front of its siblings.
                while (true) {
                    MoveNode moveNode3 = moveNode2.parent;
                    if (moveNode3 != null) {
                        ArrayList children = moveNode3.children;
                        int indexOf = children.indexOf(moveNode2);
                        // An index of 0 is already first, so nothing changes. For example, a node
                        // at index 2 among [a, b, x] becomes [x, a, b].
                        if (indexOf > 0) {
                            children.remove(indexOf);
                            children.add(0, moveNode2);
                        }
                        moveNode2 = moveNode3;
                    } else {
                        // selectedPath is rebuilt after the reordering, because the child indices
                        // along the path have changed.
                        gameTree.selectedPath = GameTree.pathTo(gameTree.current);
                        gameScreen.updatePosition((Move) null, (ChessPosition) null);
                        return Unit.INSTANCE;
                    }
                }
            // Delete: removing the node from its parent's children drops its whole subtree. At the
            // root there is no parent, so nothing is removed, but the view still refreshes.
            default:
                GameScreen gameScreen2 = this.controller;
                gameScreen2.game.select(this.node);
                GameTree gameTree2 = gameScreen2.game;
                MoveNode moveNode5 = gameTree2.current;
                MoveNode moveNode6 = moveNode5.parent;
                if (moveNode6 != null) {
                    moveNode6.children.remove(moveNode5);
                    gameTree2.current = moveNode6;
                    gameTree2.selectedPath = GameTree.pathTo(moveNode6);
                }
                gameScreen2.updatePosition((Move) null, (ChessPosition) null);
                return Unit.INSTANCE;
        }
    }
}
